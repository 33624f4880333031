/*
 * Supplies a PhoneModel to the Dagger graph from five providers. get() passes the stored providers
 * to provideInstance, which resolves each one. proxyProvideCPhoneModel then calls
 * CPAppModule.provideCPhoneModel with the values and rejects a null result.
 */
package com.bratabex.cphone.di.model;

import com.bratabex.cphone.CPhoneApp;
import com.bratabex.cphone.data.CPhoneSettings;
import com.bratabex.cphone.data.Repository;
import com.bratabex.cphone.model.PhoneModel;
import com.bratabex.cphone.transport.Transport;
import com.bratabex.cphone.ui.conversation.CPRingtone;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies {@link PhoneModel} through {@link CPAppModule#provideCPhoneModel}.
 */
public final class CPAppModule_ProvideCPhoneModelFactory implements Factory<PhoneModel> {
  /**
   * The five provider fields are final and set once in the constructor. Beyond them, the factory
   * holds no state.
   */
  private final Provider<CPhoneApp> appProvider;

  private final Provider<CPhoneSettings> settingsProvider;

  private final Provider<Repository> repositoryProvider;

  private final Provider<CPRingtone> ringtoneProvider;

  private final Provider<Transport> transportProvider;

  public CPAppModule_ProvideCPhoneModelFactory(Provider<CPhoneApp> appProvider,
                                               Provider<CPhoneSettings> settingsProvider,
                                               Provider<Repository> repositoryProvider,
                                               Provider<CPRingtone> ringtoneProvider,
                                               Provider<Transport> transportProvider) {
    this.appProvider = appProvider;
    this.settingsProvider = settingsProvider;
    this.repositoryProvider = repositoryProvider;
    this.ringtoneProvider = ringtoneProvider;
    this.transportProvider = transportProvider;
  }

  @Override
  public PhoneModel get() {
    // Each call produces a new PhoneModel from the module method, and any reuse must come from a
    // wrapper around this factory.
    return provideInstance(appProvider, settingsProvider, repositoryProvider, ringtoneProvider, transportProvider);
  }

  public static PhoneModel provideInstance(Provider<CPhoneApp> appProvider, Provider<CPhoneSettings> settingsProvider, Provider<Repository> repositoryProvider, Provider<CPRingtone> ringtoneProvider, Provider<Transport> transportProvider) {
    // The providers are resolved in the order app, settings, repository, ringtone, transport.
    // Transport comes last here, whereas in the CPhone factory it comes second.
    return proxyProvideCPhoneModel(appProvider.get(), settingsProvider.get(), repositoryProvider.get(), ringtoneProvider.get(), transportProvider.get());
  }

  public static CPAppModule_ProvideCPhoneModelFactory create(Provider<CPhoneApp> appProvider, Provider<CPhoneSettings> settingsProvider, Provider<Repository> repositoryProvider, Provider<CPRingtone> ringtoneProvider, Provider<Transport> transportProvider) {
    // Equivalent to the constructor, and nothing is resolved yet.
    return new CPAppModule_ProvideCPhoneModelFactory(appProvider, settingsProvider, repositoryProvider, ringtoneProvider, transportProvider);
  }

  public static PhoneModel proxyProvideCPhoneModel(CPhoneApp app, CPhoneSettings settings, Repository repository, CPRingtone ringtone, Transport transport) {
    // A null from provideCPhoneModel becomes a NullPointerException carrying this message, so it
    // never travels on into the graph.
    return Preconditions.checkNotNull(
        CPAppModule.provideCPhoneModel(app, settings, repository, ringtone, transport),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
