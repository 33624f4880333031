/*
 * Builds PhoneCallVM instances for Dagger from a PhoneModel provider and a Phone provider. get()
 * delegates to provideInstance, which pulls one value from each provider and passes them to the
 * constructor in model-then-phone order.
 */
package com.bratabex.cphone.ui.conversation;

import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhoneCallVM_Factory implements Factory<PhoneCallVM> {
  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  public PhoneCallVM_Factory(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
  }

  @Override
  public PhoneCallVM get() {
    return provideInstance(modelProvider, phoneProvider);
  }

  /**
   * Both providers are called on each invocation, so every get() builds a new PhoneCallVM.
   */
  public static PhoneCallVM provideInstance(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new PhoneCallVM(modelProvider.get(), phoneProvider.get());
  }

  public static PhoneCallVM_Factory create(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new PhoneCallVM_Factory(modelProvider, phoneProvider);
  }

  /**
   * Constructor shortcut for callers that already hold a model and a phone.
   */
  public static PhoneCallVM newPhoneCallVM(PhoneModel model, Phone phone) {
    return new PhoneCallVM(model, phone);
  }
}
