/*
 * Binds the AccountsFragment subcomponent's builder, as an AndroidInjector.Factory, into the map
 * keyed by fragment class. The Dagger Android dispatching injector finds that factory for
 * AccountsFragment and builds a subcomponent that injects the fragment.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.acount.AccountsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Registers AccountsFragment with the Dagger Android injector map.
 */
@Module(
  subcomponents =
      ActivityModule_ContributeAccountsFragment
          .AccountsFragmentSubcomponent.class
)
public abstract class ActivityModule_ContributeAccountsFragment {
  /**
   * This module is only a holder for annotations and is never instantiated.
   */
  private ActivityModule_ContributeAccountsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(AccountsFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      AccountsFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface AccountsFragmentSubcomponent
      extends AndroidInjector<AccountsFragment> {
    /**
     * This builder is the factory bound above, and the fragment being injected is its seed
     * instance.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AccountsFragment> {}
  }
}
