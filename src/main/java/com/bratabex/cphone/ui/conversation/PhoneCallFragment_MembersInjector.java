/*
 * Injects a PhoneCallFragment through Dagger using two providers. On each injectMembers call the
 * DaggerFragment helper receives the child-fragment dispatcher, then the fragment's
 * viewModelFactory field is set. Unlike the incoming-call injector, it holds no PhoneModel or
 * Phone provider, so the fragment gets only the dispatcher and the factory here.
 */
package com.bratabex.cphone.ui.conversation;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class PhoneCallFragment_MembersInjector implements MembersInjector<PhoneCallFragment> {
  /**
   * Dispatcher for injecting this fragment's child fragments through its DaggerFragment base.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  /**
   * The only fragment-specific dependency; a fresh get() is made each time injectMembers runs.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public PhoneCallFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PhoneCallFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new PhoneCallFragment_MembersInjector(childFragmentInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PhoneCallFragment instance) {
    // Base-class dispatcher first, then the factory; each provider is called once per injection.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Direct field store without a null check, so viewModelFactory must be reachable from this
   * package.
   */
  public static void injectViewModelFactory(PhoneCallFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
