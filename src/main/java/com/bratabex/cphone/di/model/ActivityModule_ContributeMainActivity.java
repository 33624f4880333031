/*
 * Registers MainActivity for injection. It declares a subcomponent and binds the subcomponent's
 * builder under MainActivity.class, this time into the map of Activity injector factories.
 */
package com.bratabex.cphone.di.model;

import android.app.Activity;

import com.bratabex.cphone.ui.MainActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeMainActivity.MainActivitySubcomponent.class)
public abstract class ActivityModule_ContributeMainActivity {
    @Subcomponent
    public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
    }

    private ActivityModule_ContributeMainActivity() {}

    /**
     * The return type picks the map: Factory<? extends Activity> puts this entry among the
     * activity injectors, apart from the fragment entries.
     */
    @Binds()
    @IntoMap()
    @ClassKey(MainActivity.class)
    abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(MainActivitySubcomponent.Builder builder);
}
