/*
 * Wires member injection for ContactsSelectFragment through a nested subcomponent whose Builder is
 * bound as the fragment injector factory for ContactsSelectFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.contacts.ContactsSelectFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents =
      ActivityModule_ContributeContactsSelectFragment.ContactsSelectFragmentSubcomponent.class
)
public abstract class ActivityModule_ContributeContactsSelectFragment {
  private ActivityModule_ContributeContactsSelectFragment() {}

  /**
   * The key is the concrete class, so this entry serves ContactsSelectFragment only and not
   * ContactsFragment, which is bound by its own module.
   */
  @Binds
  @IntoMap
  @ClassKey(ContactsSelectFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      ContactsSelectFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface ContactsSelectFragmentSubcomponent
      extends AndroidInjector<ContactsSelectFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ContactsSelectFragment> {}
  }
}
