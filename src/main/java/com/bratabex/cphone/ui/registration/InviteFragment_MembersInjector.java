/*
 * Completes an InviteFragment after construction by setting its injected members. injectMembers()
 * first passes the child fragment injector to the DaggerFragment base injector, then writes model
 * and chatModel into the fragment's fields directly, so those fields must remain non-private
 * within this package. Unlike the main-screen fragments, no Phone is supplied here.
 */
package com.bratabex.cphone.ui.registration;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class InviteFragment_MembersInjector implements MembersInjector<InviteFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<IChatModel> chatModelProvider;

  /**
   * Keeps providers rather than values, so each injectMembers() call obtains current objects from
   * them.
   */
  public InviteFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.chatModelProvider = chatModelProvider;
  }

  public static MembersInjector<InviteFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider) {
    return new InviteFragment_MembersInjector(childFragmentInjectorProvider, modelProvider, chatModelProvider);
  }

  @Override
  public void injectMembers(InviteFragment instance) {
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectChatModel(instance, chatModelProvider.get());
  }

  public static void injectModel(InviteFragment instance, PhoneModel model) {
    instance.model = model;
  }

  /**
   * The static form lets a caller set the chat model with a value already in hand, bypassing the
   * provider; there is no null check.
   */
  public static void injectChatModel(InviteFragment instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }
}
