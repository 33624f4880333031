/*
 * Supplies a CPTransport with its model, chat handler and phone handler, each as a Lazy over the
 * matching provider. injectMembers wraps the three providers in DoubleCheck.lazy and assigns them
 * through the static inject methods, so none of the three objects is requested until the transport
 * first calls get on it.
 */
package com.bratabex.cphone.transport;

import com.bratabex.cphone.model.PhoneModel;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class CPTransport_MembersInjector implements MembersInjector<CPTransport> {
  private final Provider<PhoneModel> modelProvider;

  private final Provider<ChatRepo> chatHandlerProvider;

  private final Provider<PhoneHandler> phoneHandlerProvider;

  public CPTransport_MembersInjector(Provider<PhoneModel> modelProvider,
      Provider<ChatRepo> chatHandlerProvider, Provider<PhoneHandler> phoneHandlerProvider) {
    this.modelProvider = modelProvider;
    this.chatHandlerProvider = chatHandlerProvider;
    this.phoneHandlerProvider = phoneHandlerProvider;
  }

  public static MembersInjector<CPTransport> create(Provider<PhoneModel> modelProvider,
      Provider<ChatRepo> chatHandlerProvider, Provider<PhoneHandler> phoneHandlerProvider) {
    return new CPTransport_MembersInjector(modelProvider, chatHandlerProvider, phoneHandlerProvider);
  }

  @Override
  public void injectMembers(CPTransport instance) {
    // Deferring all three lookups lets a CPTransport be injected before its PhoneModel, ChatRepo
    // or PhoneHandler is built; each is created at most once per transport.
    injectModel(instance, DoubleCheck.lazy(modelProvider));
    injectChatHandler(instance, DoubleCheck.lazy(chatHandlerProvider));
    injectPhoneHandler(instance, DoubleCheck.lazy(phoneHandlerProvider));
  }

  public static void injectModel(CPTransport instance, Lazy<PhoneModel> model) {
    instance.model = model;
  }

  /**
   * The wildcard accepts a Lazy over ChatRepo or any subtype, and likewise for PhoneHandler below.
   */
  public static void injectChatHandler(CPTransport instance, Lazy<? extends ChatRepo> chatHandler) {
    instance.chatHandler = chatHandler;
  }

  public static void injectPhoneHandler(CPTransport instance, Lazy<? extends PhoneHandler> phoneHandler) {
    instance.phoneHandler = phoneHandler;
  }
}
