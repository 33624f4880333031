/*
 * Makes LoginFragment injectable. It registers a subcomponent whose builder is bound into the
 * Fragment injector-factory map under LoginFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.registration.LoginFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeLoginFragment.LoginFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeLoginFragment {
    @Subcomponent
    public interface LoginFragmentSubcomponent extends AndroidInjector<LoginFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<LoginFragment> {}
    }

    private ActivityModule_ContributeLoginFragment() {}

    /**
     * If two modules bind the same class key into this map, the Dagger graph fails to compile, so
     * LoginFragment must be registered in one place only.
     */
    @Binds()
    @IntoMap()
    @ClassKey(LoginFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(LoginFragmentSubcomponent.Builder builder);
}
