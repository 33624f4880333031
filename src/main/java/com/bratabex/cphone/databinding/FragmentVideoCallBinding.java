/*
 * Declares the abstract binding for the video-call layout. It holds final references to the
 * layout's eleven views, set once by the constructor, plus the bound VideoCallVM in mVm. The
 * static inflate and bind methods create or attach a binding for R.layout.fragment_video_call. The
 * subclass supplies setVm and keeps the views in step with the VM.
 */
package com.bratabex.cphone.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bratabex.cphone.R;
import com.bratabex.cphone.ui.conversation.VideoCallVM;

public abstract class FragmentVideoCallBinding extends ViewDataBinding {
  @NonNull
  public final SurfaceView cameraPreview;

  @NonNull
  public final TextView descr;

  @NonNull
  public final TextView fio;

  @NonNull
  public final ImageButton hangUp;

  @NonNull
  public final CheckBox mute;

  @NonNull
  public final CheckBox muteVideo;

  @NonNull
  public final CardView noVideo;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final CheckBox switchCamera;

  @NonNull
  public final ImageButton toAudioFormat;

  @NonNull
  public final LinearLayout videoTopLayout;

  @Bindable
  protected VideoCallVM mVm;

  protected FragmentVideoCallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SurfaceView cameraPreview, TextView descr, TextView fio, ImageButton hangUp, CheckBox mute,
      CheckBox muteVideo, CardView noVideo, SurfaceView surfaceView, CheckBox switchCamera,
      ImageButton toAudioFormat, LinearLayout videoTopLayout) {
    // _localFieldCount tells the base class how many observable slots the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraPreview = cameraPreview;
    this.descr = descr;
    this.fio = fio;
    this.hangUp = hangUp;
    this.mute = mute;
    this.muteVideo = muteVideo;
    this.noVideo = noVideo;
    this.surfaceView = surfaceView;
    this.switchCamera = switchCamera;
    this.toAudioFormat = toAudioFormat;
    this.videoTopLayout = videoTopLayout;
  }

  /**
   * The subclass stores the VM here and schedules a rebind.
   */
  public abstract void setVm(@Nullable VideoCallVM vm);

  @Nullable
  public VideoCallVM getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. root and attachToRoot behave as in a normal layout
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentVideoCallBinding>inflateInternal(inflater, R.layout.fragment_video_call, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the returned root
    // view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentVideoCallBinding>inflateInternal(inflater, R.layout.fragment_video_call, null, false, component);
  }

  @NonNull
  public static FragmentVideoCallBinding bind(@NonNull View view) {
    // Binds a view already inflated from fragment_video_call; the cast relies on that layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentVideoCallBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentVideoCallBinding)bind(component, view, R.layout.fragment_video_call);
  }
}
