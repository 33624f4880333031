/*
 * Injects an IncomingPhoneCallFragment through Dagger with four providers: the child-fragment
 * dispatcher, a PhoneModel, a Phone and an androidx ViewModelProvider.Factory. Each injectMembers
 * call reads every provider once and stores the results in order: first the dispatcher through the
 * DaggerFragment helper, then model, phone and viewModelFactory. The static inject methods do the
 * same single field stores for callers with values already in hand.
 */
package com.bratabex.cphone.ui.conversation;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class IncomingPhoneCallFragment_MembersInjector implements MembersInjector<IncomingPhoneCallFragment> {
  /**
   * Handed to the DaggerFragment base so that fragments nested in this one can be injected.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  /**
   * The factory the fragment receives alongside the raw PhoneModel and Phone; this injector does
   * not create a view model itself.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  /**
   * The parameter order dispatcher, model, phone, factory is shared with create and must be kept
   * by any caller.
   */
  public IncomingPhoneCallFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<Phone> phoneProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<IncomingPhoneCallFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<Phone> phoneProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new IncomingPhoneCallFragment_MembersInjector(childFragmentInjectorProvider, modelProvider, phoneProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(IncomingPhoneCallFragment instance) {
    // Base-class state is set first; the three fields follow in declaration order, each from a
    // fresh get() on its provider.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectPhone(instance, phoneProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Like the two setters below, a direct assignment with no null check, so the target field must
   * be non-private and in this package.
   */
  public static void injectModel(IncomingPhoneCallFragment instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectPhone(IncomingPhoneCallFragment instance, Phone phone) {
    instance.phone = phone;
  }

  /**
   * Stores the factory exactly as given; a null argument leaves viewModelFactory null.
   */
  public static void injectViewModelFactory(IncomingPhoneCallFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
