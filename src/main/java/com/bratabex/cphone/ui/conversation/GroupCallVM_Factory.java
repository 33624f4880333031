/*
 * Builds GroupCallVM instances for Dagger from a PhoneModel provider and a Phone provider. get()
 * delegates to provideInstance, which reads each provider once per call and passes model first and
 * phone second to the constructor.
 */
package com.bratabex.cphone.ui.conversation;

import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupCallVM_Factory implements Factory<GroupCallVM> {
  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  public GroupCallVM_Factory(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
  }

  @Override
  public GroupCallVM get() {
    return provideInstance(modelProvider, phoneProvider);
  }

  /**
   * Calls both providers on each invocation, so every get() builds a new GroupCallVM.
   */
  public static GroupCallVM provideInstance(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new GroupCallVM(modelProvider.get(), phoneProvider.get());
  }

  public static GroupCallVM_Factory create(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new GroupCallVM_Factory(modelProvider, phoneProvider);
  }

  /**
   * Skips providers entirely for callers that already hold both values.
   */
  public static GroupCallVM newGroupCallVM(PhoneModel model, Phone phone) {
    return new GroupCallVM(model, phone);
  }
}
