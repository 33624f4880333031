/*
 * Declares typed handles for the phone-call layout's hang-up button and its mute, noise and record
 * check boxes, together with the view-model variable. Static inflate and bind methods pass the
 * layout's resource id to ViewDataBinding and cast the result to this type. The overloads without
 * a component use DataBindingUtil's default one.
 */
package com.bratabex.cphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bratabex.cphone.ui.conversation.PhoneCallVM;

public abstract class FragmentPhoneCallBinding extends ViewDataBinding {
  // views
  @NonNull
  public final android.widget.ImageButton hangUp;
  @NonNull
  public final android.widget.CheckBox mute;
  @NonNull
  public final android.widget.CheckBox noise;
  @NonNull
  public final android.widget.CheckBox record;
  // variables
  @Bindable
  protected PhoneCallVM mVm;

  /**
   * The four view references are final and set once from what the subclass maps out of the layout.
   */
  protected FragmentPhoneCallBinding(Object _bindingComponent, View _root, int _localFieldCount
     , android.widget.ImageButton hangUp, android.widget.CheckBox mute
     , android.widget.CheckBox noise, android.widget.CheckBox record
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.hangUp = hangUp;
        this.mute = mute;
        this.noise = noise;
        this.record = record;
    }

   /**
   * This field element stores a PhoneCallVM object, and its properties
   * are ready for the binder to consume.
   */
  public abstract void setVm(@Nullable PhoneCallVM Vm);
  /**
   * Null until setVm is called, or after it is called with null.
   */
  @Nullable
  public PhoneCallVM getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentPhoneCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentPhoneCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (FragmentPhoneCallBinding)ViewDataBinding.inflateInternal(inflater, com.bratabex.cphone.R.layout.fragment_phone_call, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentPhoneCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent view, so the result is unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentPhoneCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    return (FragmentPhoneCallBinding)ViewDataBinding.inflateInternal(inflater, com.bratabex.cphone.R.layout.fragment_phone_call, null, false, bindingComponent);
  }
  @NonNull
  public static FragmentPhoneCallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentPhoneCallBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Looks the binding up by this layout's resource id, so the view passed should be the root of
    // that layout.
    return (FragmentPhoneCallBinding)bind(bindingComponent, view, com.bratabex.cphone.R.layout.fragment_phone_call);
  }


}
