package com.bratabex.cphone.ui.main;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class MainPager_MembersInjector<I, VH extends RecyclerView.ViewHolder> implements MembersInjector<MainPager<I, VH>> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  public MainPager_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
  }

  public static <I, VH extends RecyclerView.ViewHolder> MembersInjector<MainPager<I, VH>> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider) {
    return new MainPager_MembersInjector<I, VH>(childFragmentInjectorProvider);
  }

  /**
   * Calls the provider on every injection rather than keeping the first result.
   */
  @Override
  public void injectMembers(MainPager<I, VH> instance) {
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
  }
}
