/*
 * Wires member injection for AccountSettingsFragment by declaring a subcomponent for it and
 * contributing that subcomponent's Builder to the map of fragment injector factories under
 * AccountSettingsFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.acount.AccountSettingsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents =
      ActivityModule_ContributeAccountSettingsFragment
          .AccountSettingsFragmentSubcomponent.class
)
public abstract class ActivityModule_ContributeAccountSettingsFragment {
  private ActivityModule_ContributeAccountSettingsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(AccountSettingsFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      AccountSettingsFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface AccountSettingsFragmentSubcomponent
      extends AndroidInjector<AccountSettingsFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AccountSettingsFragment> {}
  }
}
