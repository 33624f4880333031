/*
 * Injects a LoginFragment, which needs only the child fragment injector and a PhoneModel.
 * injectMembers() hands the child injector to the DaggerFragment base injector, then assigns model
 * directly to the fragment's field, so that field must not be private.
 */
package com.bratabex.cphone.ui.registration;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  public LoginFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider) {
    return new LoginFragment_MembersInjector(childFragmentInjectorProvider, modelProvider);
  }

  /**
   * Both providers are queried on every call; injecting the same fragment twice replaces the
   * earlier values.
   */
  @Override
  public void injectMembers(LoginFragment instance) {
    dagger.android.support.DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
  }

  /**
   * Static so a PhoneModel can be set without going through a provider.
   */
  public static void injectModel(LoginFragment instance, PhoneModel model) {
    instance.model = model;
  }
}
