/*
 * Provides a ChatListFragment with its child-fragment injector, a ChatModel and a PhoneModel.
 * injectMembers fetches each value from the providers captured in the constructor. It hands the
 * child-fragment injector to DaggerFragment_MembersInjector first, then stores chatModel and model
 * through the static setters, in that order.
 */
package com.bratabex.cphone.ui.chat;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.ChatModel;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ChatListFragment_MembersInjector implements MembersInjector<ChatListFragment> {

  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  /**
   * ChatFragment and ShareFragment take the IChatModel interface, but this fragment needs the
   * concrete ChatModel, so a binding for ChatModel itself has to exist.
   */
  private final Provider<ChatModel> chatModelProvider;

  private final Provider<PhoneModel> modelProvider;

  public ChatListFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<ChatModel> chatModelProvider, Provider<PhoneModel> modelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.chatModelProvider = chatModelProvider;
    this.modelProvider = modelProvider;
  }

  public static MembersInjector<ChatListFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<ChatModel> chatModelProvider, Provider<PhoneModel> modelProvider) {
    return new ChatListFragment_MembersInjector(
        childFragmentInjectorProvider, chatModelProvider, modelProvider);}

  @Override
  public void injectMembers(ChatListFragment instance) {
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectChatModel(instance, chatModelProvider.get());
    injectModel(instance, modelProvider.get());
  }

  /**
   * This is a direct assignment, so the fragment's chatModel field has to be non-private and of a
   * type that a ChatModel can be assigned to.
   */
  public static void injectChatModel(ChatListFragment instance, ChatModel chatModel) {
    instance.chatModel = chatModel;
  }

  public static void injectModel(ChatListFragment instance, PhoneModel model) {
    instance.model = model;
  }
}
