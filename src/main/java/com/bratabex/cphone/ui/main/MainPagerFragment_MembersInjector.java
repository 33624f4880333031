/*
 * Injects a MainPagerFragment's dependencies after the framework has created it. injectMembers()
 * runs four steps in a fixed order: the DaggerFragment base injector receives the child fragment
 * injector, then model, phone and chatModel are written directly into the fragment's fields.
 * Because these are plain field assignments from this class, the three fields must stay visible
 * within the package, and making one private would break compilation here.
 */
package com.bratabex.cphone.ui.main;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Holds one provider per injected value and reads them only inside injectMembers(), so any scoping
 * or reuse of the objects is decided by those providers, not here.
 */
public final class MainPagerFragment_MembersInjector implements MembersInjector<MainPagerFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  private final Provider<IChatModel> chatModelProvider;

  public MainPagerFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<Phone> phoneProvider,
      Provider<IChatModel> chatModelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
    this.chatModelProvider = chatModelProvider;
  }

  public static MembersInjector<MainPagerFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<Phone> phoneProvider,
      Provider<IChatModel> chatModelProvider) {
    return new MainPagerFragment_MembersInjector(childFragmentInjectorProvider, modelProvider, phoneProvider, chatModelProvider);
  }

  @Override
  public void injectMembers(MainPagerFragment instance) {
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectPhone(instance, phoneProvider.get());
    injectChatModel(instance, chatModelProvider.get());
  }

  public static void injectModel(MainPagerFragment instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectPhone(MainPagerFragment instance, Phone phone) {
    instance.phone = phone;
  }

  /**
   * Like the other setters, stores the argument as is, null included.
   */
  public static void injectChatModel(MainPagerFragment instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }
}
