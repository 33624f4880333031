/*
 * Sets the phone field of a ChatModel from a Phone provider, calling the provider right away
 * during injectMembers rather than deferring it.
 */
package com.bratabex.cphone.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatModel_MembersInjector implements MembersInjector<ChatModel> {
  private final Provider<Phone> phoneProvider;

  public ChatModel_MembersInjector(Provider<Phone> phoneProvider) {
    this.phoneProvider = phoneProvider;
  }

  public static MembersInjector<ChatModel> create(Provider<Phone> phoneProvider) {
    return new ChatModel_MembersInjector(phoneProvider);
  }

  @Override
  public void injectMembers(ChatModel instance) {
    // Unlike the Lazy-based injectors, the Phone is fetched eagerly here, so any failure in its
    // provider surfaces at injection time.
    injectPhone(instance, phoneProvider.get());
  }

  public static void injectPhone(ChatModel instance, Phone phone) {
    instance.phone = phone;
  }
}
