/*
 * Makes ShareFragment injectable. It declares a subcomponent whose builder is bound into the
 * Fragment injector-factory map under ShareFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.chat.ShareFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeShareFragment.ShareFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeShareFragment {
    @Subcomponent
    public interface ShareFragmentSubcomponent extends AndroidInjector<ShareFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ShareFragment> {}
    }

    /**
     * Private because the module is only a holder for abstract bindings.
     */
    private ActivityModule_ContributeShareFragment() {}

    @Binds()
    @IntoMap()
    @ClassKey(ShareFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(ShareFragmentSubcomponent.Builder builder);
}
