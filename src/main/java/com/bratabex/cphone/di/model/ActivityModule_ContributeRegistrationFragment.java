/*
 * Wires RegistrationFragment into Fragment injection. It declares a subcomponent and binds that
 * subcomponent's builder under RegistrationFragment.class in the map of Fragment injector
 * factories.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.registration.RegistrationFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeRegistrationFragment.RegistrationFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeRegistrationFragment {
    @Subcomponent
    public interface RegistrationFragmentSubcomponent extends AndroidInjector<RegistrationFragment> {
        /**
         * Left abstract because AndroidInjector.Builder supplies create(). That method seeds the
         * fragment and then calls build(), so only build() needs a generated body.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<RegistrationFragment> {}
    }

    private ActivityModule_ContributeRegistrationFragment() {}

    @Binds()
    @IntoMap()
    @ClassKey(RegistrationFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(RegistrationFragmentSubcomponent.Builder builder);
}
