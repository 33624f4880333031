/*
 * Lets MainPagerFragment be field-injected. The module declares a subcomponent for it and adds the
 * subcomponent's builder to the Fragment injector-factory map, keyed by MainPagerFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.main.MainPagerFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeMainPagerFragment.MainPagerFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeMainPagerFragment {
    @Subcomponent
    public interface MainPagerFragmentSubcomponent extends AndroidInjector<MainPagerFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<MainPagerFragment> {}
    }

    private ActivityModule_ContributeMainPagerFragment() {}

    @Binds()
    @IntoMap()
    @ClassKey(MainPagerFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(MainPagerFragmentSubcomponent.Builder builder);
}
