/*
 * Sets the injected members of an InviteJournalFragment once the framework has created it. The
 * sequence matches InviteFragment's: the DaggerFragment base injector receives the child fragment
 * injector first, then model and chatModel are assigned straight to the fragment's fields. Those
 * assignments require both fields to be reachable from this package.
 */
package com.bratabex.cphone.ui.registration;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class InviteJournalFragment_MembersInjector implements MembersInjector<InviteJournalFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<IChatModel> chatModelProvider;

  public InviteJournalFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.chatModelProvider = chatModelProvider;
  }

  public static MembersInjector<InviteJournalFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider) {
    return new InviteJournalFragment_MembersInjector(childFragmentInjectorProvider, modelProvider, chatModelProvider);
  }

  /**
   * The base-class step runs first, so the child fragment injector is already set by the time the
   * model fields are written.
   */
  @Override
  public void injectMembers(InviteJournalFragment instance) {
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectChatModel(instance, chatModelProvider.get());
  }

  /**
   * Writes the given PhoneModel as is; null is not rejected.
   */
  public static void injectModel(InviteJournalFragment instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectChatModel(InviteJournalFragment instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }
}
