/*
 * Wires member injection for GroupCallFragment: a subcomponent injects it, and its Builder is
 * contributed to the fragment injector map under GroupCallFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.conversation.GroupCallFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeGroupCallFragment.GroupCallFragmentSubcomponent.class
)
public abstract class ActivityModule_ContributeGroupCallFragment {
  private ActivityModule_ContributeGroupCallFragment() {}

  /**
   * Same shape as the other fragment modules here; only the key and the subcomponent type differ,
   * and Dagger rejects a key bound twice into the same map.
   */
  @Binds
  @IntoMap
  @ClassKey(GroupCallFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      GroupCallFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface GroupCallFragmentSubcomponent extends AndroidInjector<GroupCallFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<GroupCallFragment> {}
  }
}
