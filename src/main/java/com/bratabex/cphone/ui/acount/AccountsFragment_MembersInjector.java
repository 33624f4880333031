/*
 * Supplies an AccountsFragment with its child-fragment injector, PhoneModel and CPhoneSettings for
 * Dagger. The three providers are fixed at construction. injectMembers resolves each of them and
 * hands the results first to DaggerFragment_MembersInjector and then to the two static setters.
 */
package com.bratabex.cphone.ui.acount;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.data.CPhoneSettings;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class AccountsFragment_MembersInjector implements MembersInjector<AccountsFragment> {

  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<CPhoneSettings> settingsProvider;

  public AccountsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<CPhoneSettings> settingsProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<AccountsFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<CPhoneSettings> settingsProvider) {
    return new AccountsFragment_MembersInjector(
        childFragmentInjectorProvider, modelProvider, settingsProvider);}

  @Override
  public void injectMembers(AccountsFragment instance) {
    // The base-class injector is filled before this fragment's own fields, so the child-fragment
    // injector is already in place when model and settings are assigned.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectModel(AccountsFragment instance, PhoneModel model) {
    instance.model = model;
  }

  /**
   * Assigns the value as given, null included. injectMembers passes whatever
   * settingsProvider.get() returns.
   */
  public static void injectSettings(AccountsFragment instance, CPhoneSettings settings) {
    instance.settings = settings;
  }
}
