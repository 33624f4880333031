/*
 * Injects an IncomingPhoneCallActivity through Dagger. Its base, handled by the
 * DaggerAppCompatActivity helper, needs two dispatchers: one for androidx Fragment children and
 * one for the older android.app.Fragment children. injectMembers sets both dispatchers in that
 * order, then assigns the activity's phone field from the Phone provider.
 */
package com.bratabex.cphone.ui.conversation;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.Phone;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class IncomingPhoneCallActivity_MembersInjector implements MembersInjector<IncomingPhoneCallActivity> {
  /**
   * Dispatcher for androidx support-library fragments hosted by this activity.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  /**
   * Dispatcher for framework android.app.Fragment children; the fully qualified name keeps it
   * apart from the imported androidx Fragment type.
   */
  private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

  private final Provider<Phone> phoneProvider;

  public IncomingPhoneCallActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<Phone> phoneProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.phoneProvider = phoneProvider;
  }

  public static MembersInjector<IncomingPhoneCallActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<Phone> phoneProvider) {
    return new IncomingPhoneCallActivity_MembersInjector(supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, phoneProvider);
  }

  @Override
  public void injectMembers(IncomingPhoneCallActivity instance) {
    // Both base-class dispatchers are set before phone, and each provider is read once per call.
    DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider.get());
    DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider.get());
    injectPhone(instance, phoneProvider.get());
  }

  /**
   * Direct field store, so phone must be a non-private field of IncomingPhoneCallActivity in this
   * package; no null check is made.
   */
  public static void injectPhone(IncomingPhoneCallActivity instance, Phone phone) {
    instance.phone = phone;
  }
}
