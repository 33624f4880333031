/*
 * Supplies a Context obtained from the CPhoneApp instance. get() resolves the app provider and
 * passes the result through proxyProvideContext, which calls CPAppModule.provideContext and
 * rejects a null result.
 */
package com.bratabex.cphone.di.model;

import android.content.Context;

import com.bratabex.cphone.CPhoneApp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies the application {@link Context} through {@link CPAppModule#provideContext}.
 *
 * @see Factory
 */
public final class CPAppModule_ProvideContextFactory implements Factory<Context> {
  private final Provider<CPhoneApp> appProvider;

  public CPAppModule_ProvideContextFactory(Provider<CPhoneApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public Context get() {
    // A new call to provideContext is made on each get(), and no result is stored here.
    return provideInstance(appProvider);
  }

  public static Context provideInstance(Provider<CPhoneApp> appProvider) {
    return proxyProvideContext(appProvider.get());
  }

  public static CPAppModule_ProvideContextFactory create(Provider<CPhoneApp> appProvider) {
    return new CPAppModule_ProvideContextFactory(appProvider);
  }

  public static Context proxyProvideContext(CPhoneApp app) {
    // A null Context from the module fails here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        CPAppModule.provideContext(app),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
