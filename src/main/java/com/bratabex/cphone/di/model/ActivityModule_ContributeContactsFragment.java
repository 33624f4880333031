/*
 * Provides injection for ContactsFragment: a subcomponent injects its members, and its Builder is
 * added to the fragment injector map with ContactsFragment.class as the key.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.contacts.ContactsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeContactsFragment.ContactsFragmentSubcomponent.class
)
public abstract class ActivityModule_ContributeContactsFragment {
  /**
   * Private constructor, because the module holds only abstract declarations and is never created.
   */
  private ActivityModule_ContributeContactsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ContactsFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      ContactsFragmentSubcomponent.Builder builder);

  /**
   * Extending AndroidInjector<ContactsFragment> supplies the inject method.
   */
  @Subcomponent
  public interface ContactsFragmentSubcomponent extends AndroidInjector<ContactsFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ContactsFragment> {}
  }
}
