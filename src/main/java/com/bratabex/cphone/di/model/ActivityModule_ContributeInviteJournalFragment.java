/*
 * Registers InviteJournalFragment for injection. A subcomponent is declared here, and its builder
 * goes into the Fragment injector-factory map, keyed by the fragment's class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.registration.InviteJournalFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeInviteJournalFragment.InviteJournalFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeInviteJournalFragment {
    @Subcomponent
    public interface InviteJournalFragmentSubcomponent extends AndroidInjector<InviteJournalFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<InviteJournalFragment> {
        }
    }

    private ActivityModule_ContributeInviteJournalFragment() {
    }

    /**
     * The key is the exact class, and lookup goes by the instance's runtime class. This entry
     * therefore matches only InviteJournalFragment itself, and a subclass would need its own
     * entry.
     */
    @Binds()
    @IntoMap()
    @ClassKey(InviteJournalFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(InviteJournalFragmentSubcomponent.Builder builder);
}
