/*
 * Wires member injection for ContactSettingsScreenFragment: a subcomponent injects it, and its
 * Builder is bound as the fragment injector factory keyed by ContactSettingsScreenFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.contacts.ContactSettingsScreenFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeContactSettingsScreenFragment
      .ContactSettingsScreenFragmentSubcomponent.class
)
public abstract class ActivityModule_ContributeContactSettingsScreenFragment {
  private ActivityModule_ContributeContactSettingsScreenFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ContactSettingsScreenFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      ContactSettingsScreenFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface ContactSettingsScreenFragmentSubcomponent
      extends AndroidInjector<ContactSettingsScreenFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ContactSettingsScreenFragment> {}
  }
}
