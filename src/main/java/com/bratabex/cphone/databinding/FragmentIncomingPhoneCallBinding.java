/*
 * Declares typed view handles and the view-model variable for the incoming-call layout, plus
 * static inflate and bind entry points. Each entry point passes this layout's resource id to
 * ViewDataBinding and casts the returned binding to this type. setVm is left to the concrete
 * subclass, which stores mVm and schedules a rebind.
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

import com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM;

public abstract class FragmentIncomingPhoneCallBinding extends ViewDataBinding {
  // views
  @NonNull
  public final android.widget.ImageButton callFirstUp;
  @NonNull
  public final android.widget.ImageButton callSecondUp;
  @NonNull
  public final android.widget.ImageButton callThirdUp;
  @NonNull
  public final android.widget.ImageButton hangUp;
  @NonNull
  public final android.widget.ImageButton primaryCall;
  @NonNull
  public final android.widget.RelativeLayout primaryCallLayout;
  @NonNull
  public final android.widget.ImageButton secondaryCall;
  // variables
  @Bindable
  protected IncomingPhoneCallVM mVm;

  /**
   * _localFieldCount is how many observables the subclass registers. The view references are
   * final, fixed once the subclass has mapped the layout.
   */
  protected FragmentIncomingPhoneCallBinding(Object _bindingComponent, View _root, int _localFieldCount
     , android.widget.ImageButton callFirstUp, android.widget.ImageButton callSecondUp
     , android.widget.ImageButton callThirdUp, android.widget.ImageButton hangUp
     , android.widget.ImageButton primaryCall, android.widget.RelativeLayout primaryCallLayout
     , android.widget.ImageButton secondaryCall
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.callFirstUp = callFirstUp;
        this.callSecondUp = callSecondUp;
        this.callThirdUp = callThirdUp;
        this.hangUp = hangUp;
        this.primaryCall = primaryCall;
        this.primaryCallLayout = primaryCallLayout;
        this.secondaryCall = secondaryCall;
    }

   /**
   * This field element stores an IncomingPhoneCallVM object, and its properties
   * are ready for the binder to consume.
   */
  public abstract void setVm(@Nullable IncomingPhoneCallVM Vm);
  /**
   * Null until setVm is called, or after it is called with null.
   */
  @Nullable
  public IncomingPhoneCallVM getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentIncomingPhoneCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component held by DataBindingUtil; with attachToRoot false, root only
    // supplies layout parameters to the inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentIncomingPhoneCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (FragmentIncomingPhoneCallBinding)ViewDataBinding.inflateInternal(inflater, com.bratabex.cphone.R.layout.fragment_incoming_phone_call, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentIncomingPhoneCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new root view is neither attached nor given parent layout
    // parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentIncomingPhoneCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    return (FragmentIncomingPhoneCallBinding)ViewDataBinding.inflateInternal(inflater, com.bratabex.cphone.R.layout.fragment_incoming_phone_call, null, false, bindingComponent);
  }
  @NonNull
  public static FragmentIncomingPhoneCallBinding bind(@NonNull View view) {
    // Wraps an already inflated view instead of inflating; the lookup uses this layout's resource
    // id, so the view should be this layout's root.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentIncomingPhoneCallBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (FragmentIncomingPhoneCallBinding)bind(bindingComponent, view, com.bratabex.cphone.R.layout.fragment_incoming_phone_call);
  }


}
