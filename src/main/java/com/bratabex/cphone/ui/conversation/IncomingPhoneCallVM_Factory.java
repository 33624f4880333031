/*
 * Builds IncomingPhoneCallVM instances for Dagger from a PhoneModel provider and a Phone provider.
 * get() delegates to provideInstance, which queries both providers and calls the constructor with
 * the model first and the phone second.
 */
package com.bratabex.cphone.ui.conversation;

import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IncomingPhoneCallVM_Factory implements Factory<IncomingPhoneCallVM> {
  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  public IncomingPhoneCallVM_Factory(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
  }

  @Override
  public IncomingPhoneCallVM get() {
    return provideInstance(modelProvider, phoneProvider);
  }

  /**
   * Reads each provider on every call, so two get() calls produce two separate view models.
   */
  public static IncomingPhoneCallVM provideInstance(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new IncomingPhoneCallVM(modelProvider.get(), phoneProvider.get());
  }

  public static IncomingPhoneCallVM_Factory create(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new IncomingPhoneCallVM_Factory(modelProvider, phoneProvider);
  }

  /**
   * Same construction with ready values and no providers; the argument order matches the
   * constructor, model then phone.
   */
  public static IncomingPhoneCallVM newIncomingPhoneCallVM(PhoneModel model, Phone phone) {
    return new IncomingPhoneCallVM(model, phone);
  }
}
