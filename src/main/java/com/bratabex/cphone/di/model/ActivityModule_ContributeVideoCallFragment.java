/*
 * Lets VideoCallFragment receive field injection. The module declares a subcomponent and binds the
 * subcomponent's builder into the class-keyed map of Fragment injector factories.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.conversation.VideoCallFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeVideoCallFragment.VideoCallFragmentSubcomponent.class)
public abstract class ActivityModule_ContributeVideoCallFragment {
    @Subcomponent
    public interface VideoCallFragmentSubcomponent extends AndroidInjector<VideoCallFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VideoCallFragment> {
        }
    }

    private ActivityModule_ContributeVideoCallFragment() {
    }

    /**
     * The builder is stored in the map, not a finished injector, so a new subcomponent is built
     * for each fragment instance that is injected.
     */
    @Binds()
    @IntoMap()
    @ClassKey(VideoCallFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(VideoCallFragmentSubcomponent.Builder builder);
}
