package androidx.databinding;

/**
 * The data-binding compiler generates this interface in the app with one getter per binding
 * adapter that is an instance method. This app's layouts use only static adapters, so it has none.
 */
public interface DataBindingComponent {
}
