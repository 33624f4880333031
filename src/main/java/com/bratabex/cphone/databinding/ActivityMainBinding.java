/*
 * Holds typed references to the main activity layout's views and a bindable MainActivityVM
 * variable. The views include the drawer, toolbar variants, a selection bar, floating action
 * buttons, a lock and password panel, and the navigation view. Every static inflate overload ends
 * in ViewDataBinding.inflateInternal with R.layout.activity_main. The bind overloads wrap a view
 * that is already inflated. The subclass supplies the views through the constructor and implements
 * setVm to push view-model values into them.
 */
package com.bratabex.cphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.bratabex.cphone.R;
import com.bratabex.cphone.ui.MainActivityVM;
import com.bratabex.cphone.ui.view.SingleWatcherEditText;

/**
 * Abstract so that a concrete subclass can own the dirty-flag tracking and the expression
 * evaluation. This class only exposes the views and the variable.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountNumber;

  @NonNull
  public final Button buttonDelete;

  @NonNull
  public final Button buttonSelectAll;

  @NonNull
  public final ImageView buttonSelectClose;

  @NonNull
  public final LinearLayout chatToolbar;

  @NonNull
  public final TextView contactNumber;

  @NonNull
  public final TextView customToolbarTitle;

  @NonNull
  public final FrameLayout dialPanelContainer;

  @NonNull
  public final TextView dialogPinViewTitle;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageButton floatingAdd;

  @NonNull
  public final ImageButton floatingCall;

  @NonNull
  public final ImageButton floatingChat;

  @NonNull
  public final ImageButton floatingDial;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView keyStatus;

  @NonNull
  public final FrameLayout keyStatusLayoutClick;

  @NonNull
  public final ProgressBar loadChatProgress;

  @NonNull
  public final TextView lockError;

  @NonNull
  public final TextView lockForgot;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final LinearLayout lockScreen;

  @NonNull
  public final ConstraintLayout mainActivityView;

  /**
   * Typed as a plain View, so callers need a cast to use anything more specific.
   */
  @NonNull
  public final View mainPinView;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final ImageView netLevel;

  @NonNull
  public final FrameLayout netLevelLayoutClick;

  @NonNull
  public final Button passwordEnter;

  @NonNull
  public final LinearLayout passwordLayout;

  @NonNull
  public final EditText passwordNumber;

  @NonNull
  public final TextView passwordNumberTitle;

  @NonNull
  public final ImageView rightMenu;

  @NonNull
  public final FrameLayout rightMenuClick;

  @NonNull
  public final LinearLayout selectLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarClose;

  @NonNull
  public final LinearLayout toolbarControls;

  @NonNull
  public final RelativeLayout toolbarFilter;

  /**
   * Declared with the app's own EditText subclass rather than a platform widget.
   */
  @NonNull
  public final SingleWatcherEditText toolbarFilterInput;

  @NonNull
  public final LinearLayout toolbarMain;

  @NonNull
  public final ImageView toolbarSearchButton;

  @NonNull
  public final FrameLayout toolbarSearchButtonClick;

  @Bindable
  protected MainActivityVM mVm;

  /**
   * The view parameters are in alphabetical order of field name. The subclass must pass its casted
   * views in exactly this order, because neighbouring parameters share types and a swap would
   * compile silently. _localFieldCount is the number of observable slots the subclass tracks.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountNumber, Button buttonDelete, Button buttonSelectAll,
      ImageView buttonSelectClose, LinearLayout chatToolbar, TextView contactNumber,
      TextView customToolbarTitle, FrameLayout dialPanelContainer, TextView dialogPinViewTitle,
      DrawerLayout drawerLayout, ImageButton floatingAdd, ImageButton floatingCall,
      ImageButton floatingChat, ImageButton floatingDial, FrameLayout fragmentContainer,
      ImageView keyStatus, FrameLayout keyStatusLayoutClick, ProgressBar loadChatProgress,
      TextView lockError, TextView lockForgot, ImageView lockIcon, LinearLayout lockScreen,
      ConstraintLayout mainActivityView, View mainPinView, NavigationView navView,
      ImageView netLevel, FrameLayout netLevelLayoutClick, Button passwordEnter,
      LinearLayout passwordLayout, EditText passwordNumber, TextView passwordNumberTitle,
      ImageView rightMenu, FrameLayout rightMenuClick, LinearLayout selectLayout, Toolbar toolbar,
      ImageView toolbarClose, LinearLayout toolbarControls, RelativeLayout toolbarFilter,
      SingleWatcherEditText toolbarFilterInput, LinearLayout toolbarMain,
      ImageView toolbarSearchButton, FrameLayout toolbarSearchButtonClick) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountNumber = accountNumber;
    this.buttonDelete = buttonDelete;
    this.buttonSelectAll = buttonSelectAll;
    this.buttonSelectClose = buttonSelectClose;
    this.chatToolbar = chatToolbar;
    this.contactNumber = contactNumber;
    this.customToolbarTitle = customToolbarTitle;
    this.dialPanelContainer = dialPanelContainer;
    this.dialogPinViewTitle = dialogPinViewTitle;
    this.drawerLayout = drawerLayout;
    this.floatingAdd = floatingAdd;
    this.floatingCall = floatingCall;
    this.floatingChat = floatingChat;
    this.floatingDial = floatingDial;
    this.fragmentContainer = fragmentContainer;
    this.keyStatus = keyStatus;
    this.keyStatusLayoutClick = keyStatusLayoutClick;
    this.loadChatProgress = loadChatProgress;
    this.lockError = lockError;
    this.lockForgot = lockForgot;
    this.lockIcon = lockIcon;
    this.lockScreen = lockScreen;
    this.mainActivityView = mainActivityView;
    this.mainPinView = mainPinView;
    this.navView = navView;
    this.netLevel = netLevel;
    this.netLevelLayoutClick = netLevelLayoutClick;
    this.passwordEnter = passwordEnter;
    this.passwordLayout = passwordLayout;
    this.passwordNumber = passwordNumber;
    this.passwordNumberTitle = passwordNumberTitle;
    this.rightMenu = rightMenu;
    this.rightMenuClick = rightMenuClick;
    this.selectLayout = selectLayout;
    this.toolbar = toolbar;
    this.toolbarClose = toolbarClose;
    this.toolbarControls = toolbarControls;
    this.toolbarFilter = toolbarFilter;
    this.toolbarFilterInput = toolbarFilterInput;
    this.toolbarMain = toolbarMain;
    this.toolbarSearchButton = toolbarSearchButton;
    this.toolbarSearchButtonClick = toolbarSearchButtonClick;
  }

  /**
   * The implementation stores the model, marks it dirty and schedules a rebind. Passing null is
   * allowed.
   */
  public abstract void setVm(@Nullable MainActivityVM vm);

  @Nullable
  public MainActivityVM getVm() {
    // Returns the last model given to setVm, or null if none has been set.
    return mVm;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component. That is null unless the app has installed
    // one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated hierarchy is added to root. With false, root only
    // supplies layout parameters for the inflated root view.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. Per LayoutInflater, the root element's layout_* attributes are then
    // not applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attachToRoot, so nothing is attached.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    // Wraps a view already inflated from activity_main instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the binding returned for R.layout.activity_main being an
    // ActivityMainBinding.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
