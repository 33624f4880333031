/*
 * Lets IncomingPhoneCallFragment receive field injection. The module lists its own subcomponent,
 * and it binds that subcomponent's builder into the map of Fragment injector factories under
 * IncomingPhoneCallFragment.class. A dispatching injector can then look up the fragment's class,
 * build a subcomponent and inject the fragment.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.conversation.IncomingPhoneCallFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeIncomingPhoneCallFragment.IncomingPhoneCallFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeIncomingPhoneCallFragment {
    @Subcomponent
    public interface IncomingPhoneCallFragmentSubcomponent extends AndroidInjector<IncomingPhoneCallFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<IncomingPhoneCallFragment> {}
    }

    /**
     * Private because the module holds only abstract bindings and is never instantiated.
     */
    private ActivityModule_ContributeIncomingPhoneCallFragment() {}

    @Binds()
    @IntoMap()
    @ClassKey(IncomingPhoneCallFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(IncomingPhoneCallFragmentSubcomponent.Builder builder);
}
