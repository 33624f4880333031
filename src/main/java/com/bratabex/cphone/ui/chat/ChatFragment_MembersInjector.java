/*
 * Fills a ChatFragment for Dagger with four dependencies: the child-fragment injector, an
 * IChatModel, a PhoneModel and a Phone. The constructor stores one provider per dependency.
 * injectMembers asks each provider for a value and passes the first to
 * DaggerFragment_MembersInjector. It passes the rest to this class's static setters in the order
 * chat model, model, phone. The setters can also be called on their own to put test or replacement
 * values into a fragment.
 */
package com.bratabex.cphone.ui.chat;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {

  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  /**
   * Typed to the IChatModel interface, so any binding for that interface can back the fragment's
   * chatModel field.
   */
  private final Provider<IChatModel> chatModelProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  public ChatFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<IChatModel> chatModelProvider, Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.chatModelProvider = chatModelProvider;
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
  }

  public static MembersInjector<ChatFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<IChatModel> chatModelProvider, Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new ChatFragment_MembersInjector(
        childFragmentInjectorProvider, chatModelProvider, modelProvider, phoneProvider);}

  @Override
  public void injectMembers(ChatFragment instance) {
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectChatModel(instance, chatModelProvider.get());
    injectModel(instance, modelProvider.get());
    injectPhone(instance, phoneProvider.get());
  }

  public static void injectChatModel(ChatFragment instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }

  public static void injectModel(ChatFragment instance, PhoneModel model) {
    instance.model = model;
  }

  /**
   * A plain field write with no check, so a null from phoneProvider leaves phone null.
   */
  public static void injectPhone(ChatFragment instance, Phone phone) {
    instance.phone = phone;
  }
}
