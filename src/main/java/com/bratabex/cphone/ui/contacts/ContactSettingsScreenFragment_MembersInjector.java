/*
 * Fills the injectable fields of a ContactSettingsScreenFragment through Dagger. create stores two
 * providers. Each injectMembers call takes one value from each provider and writes it into the
 * fragment, with the child-fragment injector set through the DaggerFragment helper before the
 * PhoneModel.
 */
package com.bratabex.cphone.ui.contacts;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ContactSettingsScreenFragment_MembersInjector implements MembersInjector<ContactSettingsScreenFragment> {
  /**
   * Supplies the dispatcher that the fragment's DaggerFragment base uses when its own child
   * fragments ask to be injected.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  public ContactSettingsScreenFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
  }

  public static MembersInjector<ContactSettingsScreenFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider) {
    return new ContactSettingsScreenFragment_MembersInjector(childFragmentInjectorProvider, modelProvider);
  }

  @Override
  public void injectMembers(ContactSettingsScreenFragment instance) {
    // Base-class state is set first, so the fragment's DaggerFragment part is complete before its
    // own fields are assigned.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
  }

  /**
   * Writes the field directly, so model must not be private in the fragment; static so a caller
   * already holding a PhoneModel can set it without a provider.
   */
  public static void injectModel(ContactSettingsScreenFragment instance, PhoneModel model) {
    instance.model = model;
  }
}
