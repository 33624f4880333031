/*
 * Injects a GroupCallFragment through Dagger. It keeps providers for the child-fragment
 * dispatcher, a PhoneModel and an androidx ViewModelProvider.Factory. injectMembers reads each
 * once per call, setting the dispatcher through the DaggerFragment helper before assigning model
 * and viewModelFactory. The fragment receives a factory rather than a ready view model.
 */
package com.bratabex.cphone.ui.conversation;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class GroupCallFragment_MembersInjector implements MembersInjector<GroupCallFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  /**
   * Supplies the androidx ViewModelProvider.Factory that the fragment can pass to a
   * ViewModelProvider to construct view models.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public GroupCallFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<GroupCallFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new GroupCallFragment_MembersInjector(childFragmentInjectorProvider, modelProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(GroupCallFragment instance) {
    // Base-class field first, then model, then the view-model factory; all three providers are
    // read on each call.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Plain field store; model must be visible to this package because the assignment is made from
   * outside GroupCallFragment.
   */
  public static void injectModel(GroupCallFragment instance, PhoneModel model) {
    instance.model = model;
  }

  /**
   * Static so a caller can hand in a factory directly; no null check, so a null factory is stored
   * as is.
   */
  public static void injectViewModelFactory(GroupCallFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
