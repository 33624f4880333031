/*
 * Supplies a CPhone to the Dagger graph from four providers. The constructor or create() only
 * stores the providers. get() passes them to provideInstance, which resolves each provider and
 * hands the values to proxyProvideCPhone, and that method calls CPAppModule.provideCPhone and
 * rejects a null result.
 */
package com.bratabex.cphone.di.model;

import com.bratabex.cphone.CPhoneApp;
import com.bratabex.cphone.data.Repository;
import com.bratabex.cphone.model.CPhone;
import com.bratabex.cphone.transport.Transport;
import com.bratabex.cphone.ui.conversation.CPRingtone;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies {@link CPhone} through {@link CPAppModule#provideCPhone}.
 */
public final class CPAppModule_ProvideCPhoneFactory implements Factory<CPhone> {
  private final Provider<CPhoneApp> appProvider;

  private final Provider<Transport> transportProvider;

  private final Provider<Repository> repositoryProvider;

  private final Provider<CPRingtone> ringtoneProvider;

  public CPAppModule_ProvideCPhoneFactory(Provider<CPhoneApp> appProvider,
                                          Provider<Transport> transportProvider,
                                          Provider<Repository> repositoryProvider,
                                          Provider<CPRingtone> ringtoneProvider) {
    this.appProvider = appProvider;
    this.transportProvider = transportProvider;
    this.repositoryProvider = repositoryProvider;
    this.ringtoneProvider = ringtoneProvider;
  }

  @Override
  public CPhone get() {
    // No instance is kept here. Every call resolves all four providers and runs the module method
    // again, so sharing one CPhone depends on whatever wraps this factory.
    return provideInstance(appProvider, transportProvider, repositoryProvider, ringtoneProvider);
  }

  public static CPhone provideInstance(Provider<CPhoneApp> appProvider,
                                       Provider<Transport> transportProvider,
                                       Provider<Repository> repositoryProvider,
                                       Provider<CPRingtone> ringtoneProvider) {
    // Java evaluates arguments left to right, so the providers are resolved in the order app,
    // transport, repository, ringtone. Each of these calls may first build that provider's own
    // dependencies.
    return proxyProvideCPhone(
        appProvider.get(), transportProvider.get(), repositoryProvider.get(), ringtoneProvider.get());
  }

  public static CPAppModule_ProvideCPhoneFactory create(Provider<CPhoneApp> appProvider,
                                                        Provider<Transport> transportProvider,
                                                        Provider<Repository> repositoryProvider,
                                                        Provider<CPRingtone> ringtoneProvider) {
    // Gives the same result as the constructor: the providers are stored, and none is called until
    // get().
    return new CPAppModule_ProvideCPhoneFactory(
        appProvider, transportProvider, repositoryProvider, ringtoneProvider);
  }

  public static CPhone proxyProvideCPhone(CPhoneApp app, Transport transport, Repository repository, CPRingtone ringtone) {
    // If provideCPhone returns null, this throws a NullPointerException with the message below, so
    // the null never reaches the classes that depend on CPhone.
    return Preconditions.checkNotNull(
        CPAppModule.provideCPhone(app, transport, repository, ringtone),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
