/*
 * Registers PhoneCallFragment for injection. A subcomponent is declared for it, and the
 * subcomponent's builder is bound into the class-keyed map of Fragment injector factories.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.conversation.PhoneCallFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributePhoneCallFragment.PhoneCallFragmentSubcomponent.class)
public abstract class ActivityModule_ContributePhoneCallFragment {
    /**
     * This subcomponent declares no modules or scope of its own. The fragment can therefore
     * receive only what the parent graph provides, plus the seeded fragment itself.
     */
    @Subcomponent
    public interface PhoneCallFragmentSubcomponent extends AndroidInjector<PhoneCallFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<PhoneCallFragment> {
        }
    }

    private ActivityModule_ContributePhoneCallFragment() {
    }

    @Binds()
    @IntoMap()
    @ClassKey(PhoneCallFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(PhoneCallFragmentSubcomponent.Builder builder);
}
