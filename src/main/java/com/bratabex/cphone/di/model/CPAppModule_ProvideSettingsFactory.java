/*
 * Supplies CPhoneSettings to the dependency graph: get fetches the CPhoneApp from its provider and
 * passes it to CPAppModule.provideSettings, then checks the result. The static provideInstance and
 * proxyProvideSettings methods repeat that chain without needing a factory object, and create
 * builds one.
 */
package com.bratabex.cphone.di.model;

import com.bratabex.cphone.CPhoneApp;
import com.bratabex.cphone.data.CPhoneSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CPAppModule_ProvideSettingsFactory implements Factory<CPhoneSettings> {
  private final Provider<CPhoneApp> appProvider;

  public CPAppModule_ProvideSettingsFactory(Provider<CPhoneApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public CPhoneSettings get() {
    return provideInstance(appProvider);
  }

  public static CPhoneSettings provideInstance(Provider<CPhoneApp> appProvider) {
    return proxyProvideSettings(appProvider.get());
  }

  public static CPAppModule_ProvideSettingsFactory create(Provider<CPhoneApp> appProvider) {
    return new CPAppModule_ProvideSettingsFactory(appProvider);
  }

  public static CPhoneSettings proxyProvideSettings(CPhoneApp app) {
    // A null from provideSettings raises a NullPointerException carrying this message instead of
    // being returned to callers.
    return Preconditions.checkNotNull(CPAppModule.provideSettings(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
