/*
 * Injects a SearchContactsFragment through Dagger with three providers. On each injectMembers call
 * the DaggerFragment helper first receives the child-fragment dispatcher, then the fragment's
 * model and chatModel fields are set from the PhoneModel and IChatModel providers. The static
 * injectModel and injectChatModel perform the same stores for callers that already hold the
 * values.
 */
package com.bratabex.cphone.ui.contacts;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.IChatModel;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class SearchContactsFragment_MembersInjector implements MembersInjector<SearchContactsFragment> {
  /**
   * Dispatcher handed to the DaggerFragment base so that fragments nested inside this one can be
   * injected.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  /**
   * Note that, unlike ContactsSelectFragment_MembersInjector, no Phone provider is held here; the
   * fragment gets only the two models.
   */
  private final Provider<IChatModel> chatModelProvider;

  public SearchContactsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.chatModelProvider = chatModelProvider;
  }

  public static MembersInjector<SearchContactsFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider, Provider<IChatModel> chatModelProvider) {
    return new SearchContactsFragment_MembersInjector(childFragmentInjectorProvider, modelProvider, chatModelProvider);
  }

  @Override
  public void injectMembers(SearchContactsFragment instance) {
    // Order is base class first, then model, then chatModel; each provider is queried on every
    // call.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectChatModel(instance, chatModelProvider.get());
  }

  public static void injectModel(SearchContactsFragment instance, PhoneModel model) {
    instance.model = model;
  }

  /**
   * Direct assignment from outside the class, so chatModel must stay non-private and in this
   * package.
   */
  public static void injectChatModel(SearchContactsFragment instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }
}
