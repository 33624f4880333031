/*
 * Sets the PhoneModel of a BootUpReceiver from a provider, asking the provider again on every
 * injectMembers call. injectModel lets other generated code set the field directly.
 */
package com.bratabex.cphone.utils;

import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the PhoneModel of the boot receiver.
 */
public final class BootUpReceiver_MembersInjector implements MembersInjector<BootUpReceiver> {
  /**
   * Asked for a model once for each receiver that is injected.
   */
  private final Provider<PhoneModel> modelProvider;

  public BootUpReceiver_MembersInjector(Provider<PhoneModel> modelProvider) {
    this.modelProvider = modelProvider;
  }

  public static MembersInjector<BootUpReceiver> create(Provider<PhoneModel> modelProvider) {
    return new BootUpReceiver_MembersInjector(modelProvider);
  }

  @Override
  public void injectMembers(BootUpReceiver instance) {
    injectModel(instance, modelProvider.get());
  }

  public static void injectModel(BootUpReceiver instance, PhoneModel model) {
    instance.model = model;
  }
}
