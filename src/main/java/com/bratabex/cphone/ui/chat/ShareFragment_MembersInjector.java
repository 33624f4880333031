/*
 * Sets up a ShareFragment with its child-fragment injector, a PhoneModel and an IChatModel.
 * injectMembers pulls one value from each stored provider. It applies the child-fragment injector
 * first, then model, then chatModel.
 */
package com.bratabex.cphone.ui.chat;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ShareFragment_MembersInjector implements MembersInjector<ShareFragment> {

  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<IChatModel> chatModelProvider;

  private final Provider<PhoneModel> modelProvider;

  /**
   * The constructor takes the PhoneModel provider before the IChatModel provider, the reverse of
   * the field declaration order. create forwards them in the same order, so callers must pass the
   * model provider first.
   */
  public ShareFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.chatModelProvider = chatModelProvider;
    this.modelProvider = modelProvider;
  }

  public static MembersInjector<ShareFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider) {
    return new ShareFragment_MembersInjector(
        childFragmentInjectorProvider, modelProvider, chatModelProvider);}

  @Override
  public void injectMembers(ShareFragment instance) {
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectChatModel(instance, chatModelProvider.get());
  }

  /**
   * Assigns without checks. injectMembers calls this after injectModel, but the two setters are
   * independent and either can be used alone.
   */
  public static void injectChatModel(ShareFragment instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }

  public static void injectModel(ShareFragment instance, PhoneModel model) {
    instance.model = model;
  }
}
