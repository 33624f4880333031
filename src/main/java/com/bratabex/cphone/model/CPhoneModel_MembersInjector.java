/*
 * Fills the chatModel field of a CPhoneModel with a Lazy wrapper around the ChatModel provider, so
 * no ChatModel is requested until the field is first read.
 */
package com.bratabex.cphone.model;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class CPhoneModel_MembersInjector implements MembersInjector<CPhoneModel> {
  private final Provider<ChatModel> chatModelProvider;

  public CPhoneModel_MembersInjector(Provider<ChatModel> chatModelProvider) {
    this.chatModelProvider = chatModelProvider;
  }

  public static MembersInjector<CPhoneModel> create(Provider<ChatModel> chatModelProvider) {
    return new CPhoneModel_MembersInjector(chatModelProvider);
  }

  @Override
  public void injectMembers(CPhoneModel instance) {
    // DoubleCheck.lazy calls the provider at most once, on the first get, and returns that same
    // ChatModel on every later call.
    injectChatModel(instance, DoubleCheck.lazy(chatModelProvider));
  }

  public static void injectChatModel(CPhoneModel instance, Lazy<ChatModel> chatModel) {
    instance.chatModel = chatModel;
  }
}
