/*
 * Injects a RegistrationFragment with the same two dependencies as LoginFragment: the child
 * fragment injector, stored through the DaggerFragment base injector, and a PhoneModel written
 * directly into the fragment's model field. That direct write ties the field to package-level or
 * wider visibility.
 */
package com.bratabex.cphone.ui.registration;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Holds only providers; no objects are obtained until injectMembers() runs.
 */
public final class RegistrationFragment_MembersInjector implements MembersInjector<RegistrationFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  public RegistrationFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
  }

  public static MembersInjector<RegistrationFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider) {
    return new RegistrationFragment_MembersInjector(childFragmentInjectorProvider, modelProvider);
  }

  @Override
  public void injectMembers(RegistrationFragment instance) {
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
  }

  /**
   * Overwrites any model already present, with no null check.
   */
  public static void injectModel(RegistrationFragment instance, PhoneModel model) {
    instance.model = model;
  }
}
