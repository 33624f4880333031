/*
 * Registers SearchContactsFragment for injection. The module declares a subcomponent and adds its
 * builder to the Fragment injector-factory map, keyed by that class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.contacts.SearchContactsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeSearchContactsFragment.SearchContactsFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeSearchContactsFragment {
    @Subcomponent
    public interface SearchContactsFragmentSubcomponent extends AndroidInjector<SearchContactsFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<SearchContactsFragment> {
        }
    }

    private ActivityModule_ContributeSearchContactsFragment() {
    }

    /**
     * Lookup uses the instance's runtime class. If this entry is missing, injecting a
     * SearchContactsFragment fails at run time, because no factory is found for it.
     */
    @Binds()
    @IntoMap()
    @ClassKey(SearchContactsFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment>
    bindAndroidInjectorFactory(SearchContactsFragmentSubcomponent.Builder builder);
}
