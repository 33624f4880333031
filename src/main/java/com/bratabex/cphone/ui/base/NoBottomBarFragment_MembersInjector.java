/*
 * Injects into a NoBottomBarFragment only the child-fragment injector that
 * DaggerFragment_MembersInjector expects. This class has no other injected fields, so
 * injectMembers has that single step. The provider is kept from construction and queried on each
 * injectMembers call.
 */
package com.bratabex.cphone.ui.base;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class NoBottomBarFragment_MembersInjector implements MembersInjector<NoBottomBarFragment> {

  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  public NoBottomBarFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
  }

  public static MembersInjector<NoBottomBarFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider) {
    return new NoBottomBarFragment_MembersInjector(childFragmentInjectorProvider);}

  @Override
  public void injectMembers(NoBottomBarFragment instance) {
    // There are no static setters here because this class has no fields of its own to fill.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
  }
}
