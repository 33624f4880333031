/*
 * Holds typed references to the views of the header_phone_call layout together with the CallVM
 * they display. Instances come from the static inflate and bind methods, each of which resolves
 * the layout through ViewDataBinding using R.layout.header_phone_call. The concrete subclass
 * supplies setVm and the code that pushes CallVM values into these views.
 */
package com.bratabex.cphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bratabex.cphone.R;
import com.bratabex.cphone.ui.conversation.CallVM;

public abstract class HeaderPhoneCallBinding extends ViewDataBinding {
  @NonNull
  public final TextView callState;

  @NonNull
  public final TextView descr;

  @NonNull
  public final TextView fio;

  @NonNull
  public final ImageView incomingBackground;

  @NonNull
  public final ImageView incomingIc;

  @NonNull
  public final TextView number;

  @NonNull
  public final RelativeLayout pickUp;

  /**
   * Null until setVm runs; it is protected so the subclass can assign it, while getVm only reads
   * it.
   */
  @Bindable
  protected CallVM mVm;

  /**
   * The subclass passes views it has already located; _localFieldCount tells the base class how
   * many observable fields it may register.
   */
  protected HeaderPhoneCallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView callState, TextView descr, TextView fio, ImageView incomingBackground,
      ImageView incomingIc, TextView number, RelativeLayout pickUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callState = callState;
    this.descr = descr;
    this.fio = fio;
    this.incomingBackground = incomingBackground;
    this.incomingIc = incomingIc;
    this.number = number;
    this.pickUp = pickUp;
  }

  public abstract void setVm(@Nullable CallVM vm);

  @Nullable
  public CallVM getVm() {
    return mVm;
  }

  @NonNull
  public static HeaderPhoneCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component fall back to DataBindingUtil's default component and end in
    // the same inflateInternal call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HeaderPhoneCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HeaderPhoneCallBinding>inflateInternal(inflater, R.layout.header_phone_call, root, attachToRoot, component);
  }

  @NonNull
  public static HeaderPhoneCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HeaderPhoneCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the header is inflated detached, and the caller
    // must add it to a container itself.
    return ViewDataBinding.<HeaderPhoneCallBinding>inflateInternal(inflater, R.layout.header_phone_call, null, false, component);
  }

  public static HeaderPhoneCallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HeaderPhoneCallBinding bind(@NonNull View view, @Nullable Object component) {
    return (HeaderPhoneCallBinding)bind(component, view, R.layout.header_phone_call);
  }
}
