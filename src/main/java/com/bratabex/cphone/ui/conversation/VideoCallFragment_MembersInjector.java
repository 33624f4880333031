/*
 * Injects a VideoCallFragment through Dagger. Its two providers supply the child-fragment
 * dispatcher, which is set through the DaggerFragment helper, and an androidx
 * ViewModelProvider.Factory, which is assigned afterwards. Each injectMembers call reads both
 * providers once.
 */
package com.bratabex.cphone.ui.conversation;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class VideoCallFragment_MembersInjector implements MembersInjector<VideoCallFragment> {
  /**
   * Dispatcher handed to the DaggerFragment base so that this fragment's children can be injected.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  /**
   * The fragment's only own dependency here is the factory; no model or phone provider is held.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public VideoCallFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<VideoCallFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new VideoCallFragment_MembersInjector(childFragmentInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(VideoCallFragment instance) {
    // The base-class field is set before viewModelFactory; both get() calls repeat on every
    // injection.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so a caller can set a factory without a provider; it assigns the field directly, with
   * no null check.
   */
  public static void injectViewModelFactory(VideoCallFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
