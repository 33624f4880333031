/*
 * Injects a ContactsFragment's fields through Dagger. create captures three providers, and each
 * injectMembers call reads each provider once in a fixed order: the child-fragment injector
 * through the DaggerFragment helper, then the PhoneModel, then the Phone. The static setters write
 * the package-visible fields directly.
 */
package com.bratabex.cphone.ui.contacts;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ContactsFragment_MembersInjector implements MembersInjector<ContactsFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  /**
   * Source of the Phone written into the fragment's phone field.
   */
  private final Provider<Phone> phoneProvider;

  public ContactsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<Phone> phoneProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
  }

  public static MembersInjector<ContactsFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<Phone> phoneProvider) {
    return new ContactsFragment_MembersInjector(childFragmentInjectorProvider, modelProvider, phoneProvider);
  }

  @Override
  public void injectMembers(ContactsFragment instance) {
    // get() runs again on every injectMembers call; whether it yields a new object or a shared one
    // depends on the binding behind the provider.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectPhone(instance, phoneProvider.get());
  }

  /**
   * Static so a caller with a ready PhoneModel can assign it without going through a provider; a
   * plain field store with no null check.
   */
  public static void injectModel(ContactsFragment instance, PhoneModel model) {
    instance.model = model;
  }

  /**
   * Same pattern as injectModel: a direct store into the fragment's phone field, so that field has
   * to stay reachable from this package.
   */
  public static void injectPhone(ContactsFragment instance, Phone phone) {
    instance.phone = phone;
  }
}
