/*
 * Fills the injectable fields of a LastCallsFragment after the framework has created it, since
 * fragments are not built through an injected constructor. injectMembers() first hands the child
 * fragment injector to the DaggerFragment base-class injector, then writes model and phone
 * straight into the fragment's fields. Because those writes happen from this class, both fields
 * must stay non-private and in this package.
 */
package com.bratabex.cphone.ui.main;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class LastCallsFragment_MembersInjector implements MembersInjector<LastCallsFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  public LastCallsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<Phone> phoneProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
  }

  public static MembersInjector<LastCallsFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<Phone> phoneProvider) {
    return new LastCallsFragment_MembersInjector(childFragmentInjectorProvider, modelProvider, phoneProvider);
  }

  /**
   * Each call pulls fresh values from all three providers; nothing is cached between injections.
   */
  @Override
  public void injectMembers(LastCallsFragment instance) {
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectPhone(instance, phoneProvider.get());
  }

  /**
   * Stores the value as given, with no null check; being static, it can be called with a value
   * obtained without a provider.
   */
  public static void injectModel(LastCallsFragment instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectPhone(LastCallsFragment instance, Phone phone) {
    instance.phone = phone;
  }
}
