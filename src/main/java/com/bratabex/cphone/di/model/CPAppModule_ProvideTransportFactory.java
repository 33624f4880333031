/*
 * Supplies a Transport to the dependency graph: each get takes a CPhoneApp from the provider and
 * calls CPAppModule.provideTransport with it, then null-checks the result. create builds the
 * factory, and the static methods expose the same chain for callers that hold only a provider or
 * an app.
 */
package com.bratabex.cphone.di.model;

import com.bratabex.cphone.CPhoneApp;
import com.bratabex.cphone.transport.Transport;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CPAppModule_ProvideTransportFactory implements Factory<Transport> {
  private final Provider<CPhoneApp> appProvider;

  public CPAppModule_ProvideTransportFactory(Provider<CPhoneApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public Transport get() {
    return provideInstance(appProvider);
  }

  public static Transport provideInstance(Provider<CPhoneApp> appProvider) {
    return proxyProvideTransport(appProvider.get());
  }

  public static CPAppModule_ProvideTransportFactory create(Provider<CPhoneApp> appProvider) {
    return new CPAppModule_ProvideTransportFactory(appProvider);
  }

  public static Transport proxyProvideTransport(CPhoneApp app) {
    // checkNotNull fails with a NullPointerException and this message if provideTransport yields
    // null.
    return Preconditions.checkNotNull(CPAppModule.provideTransport(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
