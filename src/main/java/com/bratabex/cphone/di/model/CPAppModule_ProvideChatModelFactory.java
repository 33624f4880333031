/*
 * Supplies a ChatModel to the Dagger graph. It resolves providers for the app, repository,
 * transport and PhoneModel, then calls CPAppModule.provideChatModel through proxyProvideChatModel,
 * which rejects a null result. Because one of the inputs is a PhoneModel provider, building a
 * ChatModel can also trigger building a PhoneModel.
 */
package com.bratabex.cphone.di.model;

import com.bratabex.cphone.CPhoneApp;
import com.bratabex.cphone.data.Repository;
import com.bratabex.cphone.model.ChatModel;
import com.bratabex.cphone.model.PhoneModel;
import com.bratabex.cphone.transport.Transport;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies {@link ChatModel} through {@link CPAppModule#provideChatModel}.
 */
public final class CPAppModule_ProvideChatModelFactory implements Factory<ChatModel> {
  private final Provider<CPhoneApp> appProvider;

  private final Provider<Repository> repositoryProvider;

  private final Provider<Transport> transportProvider;

  /**
   * Resolving this provider may run the whole PhoneModel path with its five dependencies, unless
   * the provider hands back an instance it already holds.
   */
  private final Provider<PhoneModel> phoneModelProvider;

  public CPAppModule_ProvideChatModelFactory(Provider<CPhoneApp> appProvider,
                                             Provider<Repository> repositoryProvider,
                                             Provider<Transport> transportProvider,
                                             Provider<PhoneModel> phoneModelProvider) {
    this.appProvider = appProvider;
    this.repositoryProvider = repositoryProvider;
    this.transportProvider = transportProvider;
    this.phoneModelProvider = phoneModelProvider;
  }

  @Override
  public ChatModel get() {
    // No caching takes place: every call resolves all four providers and calls the module method
    // again.
    return provideInstance(appProvider, repositoryProvider, transportProvider, phoneModelProvider);
  }

  public static ChatModel provideInstance(Provider<CPhoneApp> appProvider,
                                          Provider<Repository> repositoryProvider,
                                          Provider<Transport> transportProvider,
                                          Provider<PhoneModel> phoneModelProvider) {
    // Arguments are resolved left to right, in the order app, repository, transport, phoneModel.
    // The PhoneModel is therefore obtained last, after the transport.
    return proxyProvideChatModel(
        appProvider.get(), repositoryProvider.get(), transportProvider.get(), phoneModelProvider.get());
  }

  public static CPAppModule_ProvideChatModelFactory create(Provider<CPhoneApp> appProvider,
                                                           Provider<Repository> repositoryProvider,
                                                           Provider<Transport> transportProvider,
                                                           Provider<PhoneModel> phoneModelProvider) {
    // Stores the providers only; none of them is called until get().
    return new CPAppModule_ProvideChatModelFactory(
        appProvider, repositoryProvider, transportProvider, phoneModelProvider);
  }

  public static ChatModel proxyProvideChatModel(CPhoneApp app, Repository repository, Transport transport, PhoneModel phoneModel) {
    // If provideChatModel returns null, a NullPointerException with this message is thrown instead
    // of the null being handed to dependents.
    return Preconditions.checkNotNull(
        CPAppModule.provideChatModel(app, repository, transport, phoneModel),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
