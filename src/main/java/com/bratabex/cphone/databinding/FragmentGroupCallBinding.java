/*
 * Holds typed references to the group-call screen's views and a bindable GroupCallVM variable. The
 * views are a camera preview surface, four subscriber views, a hang-up button, and check boxes for
 * muting audio, muting video, noise handling and camera switching. All inflate and bind overloads
 * resolve to R.layout.fragment_group_call through ViewDataBinding, with the default component
 * unless one is given.
 */
package com.bratabex.cphone.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bratabex.cphone.R;
import com.bratabex.cphone.ui.conversation.GroupCallVM;

public abstract class FragmentGroupCallBinding extends ViewDataBinding {
  /**
   * A SurfaceView, so drawing into it goes through its SurfaceHolder rather than the normal view
   * draw pass.
   */
  @NonNull
  public final SurfaceView cameraPreview;

  /**
   * The four subscriber views are typed as plain View, so callers must cast them to use anything
   * more specific.
   */
  @NonNull
  public final View firstSubscriber;

  @NonNull
  public final View fourthSubscriber;

  @NonNull
  public final ImageButton hangUp;

  /**
   * The toggles are CheckBoxes, so each keeps its own checked state, which can be read with
   * isChecked().
   */
  @NonNull
  public final CheckBox mute;

  @NonNull
  public final CheckBox muteVideo;

  @NonNull
  public final CheckBox noise;

  @NonNull
  public final View secondSubscriber;

  @NonNull
  public final CheckBox switchCamera;

  @NonNull
  public final View thirdSubscriber;

  /**
   * Written by the subclass's setVm and returned by getVm. It is null until a model is set.
   */
  @Bindable
  protected GroupCallVM mVm;

  /**
   * The view parameters are in alphabetical order of field name, and several share the same type,
   * so a subclass must pass them in exactly this order.
   */
  protected FragmentGroupCallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SurfaceView cameraPreview, View firstSubscriber, View fourthSubscriber, ImageButton hangUp,
      CheckBox mute, CheckBox muteVideo, CheckBox noise, View secondSubscriber,
      CheckBox switchCamera, View thirdSubscriber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraPreview = cameraPreview;
    this.firstSubscriber = firstSubscriber;
    this.fourthSubscriber = fourthSubscriber;
    this.hangUp = hangUp;
    this.mute = mute;
    this.muteVideo = muteVideo;
    this.noise = noise;
    this.secondSubscriber = secondSubscriber;
    this.switchCamera = switchCamera;
    this.thirdSubscriber = thirdSubscriber;
  }

  public abstract void setVm(@Nullable GroupCallVM vm);

  @Nullable
  public GroupCallVM getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentGroupCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGroupCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGroupCallBinding>inflateInternal(inflater, R.layout.fragment_group_call, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGroupCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGroupCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root element's layout_* attributes are not
    // applied.
    return ViewDataBinding.<FragmentGroupCallBinding>inflateInternal(inflater, R.layout.fragment_group_call, null, false, component);
  }

  public static FragmentGroupCallBinding bind(@NonNull View view) {
    // Wraps an already inflated fragment_group_call view instead of creating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGroupCallBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentGroupCallBinding)bind(component, view, R.layout.fragment_group_call);
  }
}
