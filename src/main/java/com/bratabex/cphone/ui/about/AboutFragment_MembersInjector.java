/*
 * Populates an AboutFragment with its child-fragment injector and a PhoneModel. injectMembers
 * fetches both immediately from the stored providers; the child injector goes in through
 * DaggerFragment_MembersInjector for the base class, then the PhoneModel is assigned to the
 * fragment's model field.
 */
package com.bratabex.cphone.ui.about;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class AboutFragment_MembersInjector implements MembersInjector<AboutFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  public AboutFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
  }

  public static MembersInjector<AboutFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider) {
    return new AboutFragment_MembersInjector(childFragmentInjectorProvider, modelProvider);
  }

  @Override
  public void injectMembers(AboutFragment instance) {
    // The base-class field is filled before model, matching the activity injector's order, so a
    // throwing PhoneModel provider still leaves the child injector set.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
  }

  public static void injectModel(AboutFragment instance, PhoneModel model) {
    instance.model = model;
  }
}
