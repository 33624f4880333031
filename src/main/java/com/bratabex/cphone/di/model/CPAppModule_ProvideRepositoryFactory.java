/*
 * Supplies a Repository built from the CPhoneApp instance. get() resolves the app provider, and
 * proxyProvideRepository then calls CPAppModule.provideRepository and rejects a null result.
 */
package com.bratabex.cphone.di.model;

import com.bratabex.cphone.CPhoneApp;
import com.bratabex.cphone.data.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies {@link Repository} through {@link CPAppModule#provideRepository}.
 */
public final class CPAppModule_ProvideRepositoryFactory implements Factory<Repository> {
  private final Provider<CPhoneApp> appProvider;

  public CPAppModule_ProvideRepositoryFactory(Provider<CPhoneApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public Repository get() {
    // Nothing is cached, so each call runs provideRepository again. Sharing one Repository depends
    // on whatever wraps this factory.
    return provideInstance(appProvider);
  }

  public static Repository provideInstance(Provider<CPhoneApp> appProvider) {
    return proxyProvideRepository(appProvider.get());
  }

  public static CPAppModule_ProvideRepositoryFactory create(Provider<CPhoneApp> appProvider) {
    return new CPAppModule_ProvideRepositoryFactory(appProvider);
  }

  public static Repository proxyProvideRepository(CPhoneApp app) {
    // A null Repository from the module fails here with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(
        CPAppModule.provideRepository(app),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
