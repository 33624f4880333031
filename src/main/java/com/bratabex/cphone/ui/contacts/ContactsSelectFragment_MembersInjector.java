/*
 * Injects a ContactsSelectFragment through Dagger. It holds four providers, one for the
 * child-fragment dispatcher and one each for Phone, PhoneModel and IChatModel. injectMembers reads
 * each provider once, sets the dispatcher through the DaggerFragment helper first, then assigns
 * phone, model and chatModel in that order. The static inject methods let the same field writes
 * happen with values already in hand.
 */
package com.bratabex.cphone.ui.contacts;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

/**
 * The constructor parameters and create share one argument order: dispatcher, phone, model, chat
 * model. Swapping two providers of different types would not compile, but the order must match
 * when calling create.
 */
public final class ContactsSelectFragment_MembersInjector implements MembersInjector<ContactsSelectFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<Phone> phoneProvider;

  private final Provider<PhoneModel> modelProvider;

  /**
   * Provider for the IChatModel that, besides the phone models, reaches this fragment.
   */
  private final Provider<IChatModel> chatModelProvider;

  public ContactsSelectFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<Phone> phoneProvider, Provider<PhoneModel> modelProvider,
      Provider<IChatModel> chatModelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.phoneProvider = phoneProvider;
    this.modelProvider = modelProvider;
    this.chatModelProvider = chatModelProvider;
  }

  public static MembersInjector<ContactsSelectFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<Phone> phoneProvider, Provider<PhoneModel> modelProvider,
      Provider<IChatModel> chatModelProvider) {
    return new ContactsSelectFragment_MembersInjector(childFragmentInjectorProvider, phoneProvider, modelProvider, chatModelProvider);
  }

  @Override
  public void injectMembers(ContactsSelectFragment instance) {
    // Every provider is read on each call, so injecting twice asks each binding again rather than
    // reusing the first values.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectPhone(instance, phoneProvider.get());
    injectModel(instance, modelProvider.get());
    injectChatModel(instance, chatModelProvider.get());
  }

  /**
   * Each of the three static setters below is a single field store with no null check, so a null
   * value simply leaves the field null.
   */
  public static void injectPhone(ContactsSelectFragment instance, Phone phone) {
    instance.phone = phone;
  }

  public static void injectModel(ContactsSelectFragment instance, PhoneModel model) {
    instance.model = model;
  }

  /**
   * Requires chatModel to be a non-private field of ContactsSelectFragment in this package, since
   * it is assigned from outside the class.
   */
  public static void injectChatModel(ContactsSelectFragment instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }
}
