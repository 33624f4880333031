/*
 * Sets the phoneModel and chatModel fields of a CPhone, each to a Lazy that defers calling its
 * provider until first use. injectMembers wraps both providers and assigns them in that order, and
 * the static inject methods let either field be set on its own.
 */
package com.bratabex.cphone.model;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class CPhone_MembersInjector implements MembersInjector<CPhone> {
  private final Provider<PhoneModel> phoneModelProvider;

  private final Provider<IChatModel> chatModelProvider;

  public CPhone_MembersInjector(Provider<PhoneModel> phoneModelProvider,
      Provider<IChatModel> chatModelProvider) {
    this.phoneModelProvider = phoneModelProvider;
    this.chatModelProvider = chatModelProvider;
  }

  public static MembersInjector<CPhone> create(Provider<PhoneModel> phoneModelProvider,
      Provider<IChatModel> chatModelProvider) {
    return new CPhone_MembersInjector(phoneModelProvider, chatModelProvider);
  }

  @Override
  public void injectMembers(CPhone instance) {
    injectPhoneModel(instance, DoubleCheck.lazy(phoneModelProvider));
    // Each injectMembers call builds fresh Lazy wrappers, so the cache inside one CPhone's Lazy is
    // not shared with another instance.
    injectChatModel(instance, DoubleCheck.lazy(chatModelProvider));
  }

  public static void injectPhoneModel(CPhone instance, Lazy<PhoneModel> phoneModel) {
    instance.phoneModel = phoneModel;
  }

  /**
   * The wildcard type accepts a Lazy over IChatModel or any of its subtypes.
   */
  public static void injectChatModel(CPhone instance, Lazy<? extends IChatModel> chatModel) {
    instance.chatModel = chatModel;
  }
}
