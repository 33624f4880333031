/*
 * Makes InviteFragment injectable. It declares a per-fragment subcomponent and adds that
 * subcomponent's builder to the Fragment injector-factory map, keyed by InviteFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.registration.InviteFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeInviteFragment.InviteFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeInviteFragment {
    @Subcomponent
    public interface InviteFragmentSubcomponent extends AndroidInjector<InviteFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<InviteFragment> {}
    }

    private ActivityModule_ContributeInviteFragment() {}

    @Binds()
    @IntoMap()
    @ClassKey(InviteFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(InviteFragmentSubcomponent.Builder builder);
}
