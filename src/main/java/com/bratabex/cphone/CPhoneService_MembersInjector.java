/*
 * Sets the five dependency fields of a CPhoneService from Dagger providers and serves as its
 * MembersInjector. The constructor and create only store the providers. injectMembers calls each
 * provider's get() once and assigns the results in a fixed order: model, phone, chat model,
 * settings, then ringtone. Unlike the application injector, it sets no dagger.android injectors.
 * Each static inject method writes one field and can be used on its own.
 */
package com.bratabex.cphone;

import com.bratabex.cphone.data.CPhoneSettings;
import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;
import com.bratabex.cphone.ui.conversation.CPRingtone;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CPhoneService_MembersInjector implements MembersInjector<CPhoneService> {
  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  private final Provider<IChatModel> chatModelProvider;

  private final Provider<CPhoneSettings> settingsProvider;

  private final Provider<CPRingtone> ringtoneProvider;

  public CPhoneService_MembersInjector(
      Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider,
      Provider<IChatModel> chatModelProvider,
      Provider<CPhoneSettings> settingsProvider,
      Provider<CPRingtone> ringtoneProvider) {
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
    this.chatModelProvider = chatModelProvider;
    this.settingsProvider = settingsProvider;
    this.ringtoneProvider = ringtoneProvider;
  }

  public static MembersInjector<CPhoneService> create(
      Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider,
      Provider<IChatModel> chatModelProvider,
      Provider<CPhoneSettings> settingsProvider,
      Provider<CPRingtone> ringtoneProvider) {
    return new CPhoneService_MembersInjector(modelProvider, phoneProvider, chatModelProvider, settingsProvider, ringtoneProvider);
  }

  /**
   * No provider is read before this call, so nothing is built until a service instance is
   * injected; a second call asks every provider again.
   */
  @Override
  public void injectMembers(CPhoneService instance) {
    injectModel(instance, modelProvider.get());
    injectPhone(instance, phoneProvider.get());
    injectChatModel(instance, chatModelProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectRingtone(instance, ringtoneProvider.get());
  }

  /**
   * Assigns the field directly, so it must remain visible to classes in this package.
   */
  public static void injectModel(CPhoneService instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectPhone(CPhoneService instance, Phone phone) {
    instance.phone = phone;
  }

  public static void injectChatModel(CPhoneService instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }

  public static void injectSettings(CPhoneService instance, CPhoneSettings settings) {
    instance.settings = settings;
  }

  public static void injectRingtone(CPhoneService instance, CPRingtone ringtone) {
    instance.ringtone = ringtone;
  }
}
