/*
 * Wires LastCallsFragment into Fragment injection. The module declares a subcomponent for it and
 * binds that subcomponent's builder into the class-keyed map of Fragment injector factories.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.main.LastCallsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeLastCallsFragment.LastCallsFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeLastCallsFragment {
    /**
     * Each injection builds a fresh instance of this subcomponent from the builder. The builder
     * seeds the instance with the fragment, and the new instance then injects that same fragment.
     */
    @Subcomponent
    public interface LastCallsFragmentSubcomponent extends AndroidInjector<LastCallsFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<LastCallsFragment> {
        }
    }

    private ActivityModule_ContributeLastCallsFragment() {
    }

    @Binds()
    @IntoMap()
    @ClassKey(LastCallsFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment>
    bindAndroidInjectorFactory(LastCallsFragmentSubcomponent.Builder builder);
}
