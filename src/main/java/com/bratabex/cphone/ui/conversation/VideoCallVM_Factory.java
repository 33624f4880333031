/*
 * Builds VideoCallVM instances for Dagger from two providers, one for PhoneModel and one for
 * Phone. get() and provideInstance() call both providers on every request, so each call constructs
 * a new view model. newVideoCallVM() skips the providers for callers that already hold both
 * values.
 */
package com.bratabex.cphone.ui.conversation;

import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoCallVM_Factory implements Factory<VideoCallVM> {
  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  public VideoCallVM_Factory(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
  }

  @Override
  public VideoCallVM get() {
    return provideInstance(modelProvider, phoneProvider);
  }

  /**
   * Asks modelProvider before phoneProvider, matching the constructor's argument order.
   */
  public static VideoCallVM provideInstance(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new VideoCallVM(modelProvider.get(), phoneProvider.get());
  }

  public static VideoCallVM_Factory create(Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new VideoCallVM_Factory(modelProvider, phoneProvider);
  }

  public static VideoCallVM newVideoCallVM(PhoneModel model, Phone phone) {
    return new VideoCallVM(model, phone);
  }
}
