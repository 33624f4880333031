/*
 * Supplies a CPRingtone to the dependency graph: get pulls the CPhoneApp from the stored provider
 * and hands it to CPAppModule.provideRingtone, which must not return null. The static create,
 * provideInstance and proxyProvideRingtone methods let the same path run with or without a factory
 * instance.
 */
package com.bratabex.cphone.di.model;

import com.bratabex.cphone.CPhoneApp;
import com.bratabex.cphone.ui.conversation.CPRingtone;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CPAppModule_ProvideRingtoneFactory implements Factory<CPRingtone> {
  private final Provider<CPhoneApp> appProvider;

  public CPAppModule_ProvideRingtoneFactory(Provider<CPhoneApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public CPRingtone get() {
    return provideInstance(appProvider);
  }

  public static CPRingtone provideInstance(Provider<CPhoneApp> appProvider) {
    return proxyProvideRingtone(appProvider.get());
  }

  public static CPAppModule_ProvideRingtoneFactory create(Provider<CPhoneApp> appProvider) {
    return new CPAppModule_ProvideRingtoneFactory(appProvider);
  }

  public static CPRingtone proxyProvideRingtone(CPhoneApp app) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when
    // provideRingtone returns null, so callers of get never receive null.
    return Preconditions.checkNotNull(CPAppModule.provideRingtone(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
