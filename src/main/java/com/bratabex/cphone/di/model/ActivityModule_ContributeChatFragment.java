/*
 * Provides member injection for ChatFragment by declaring a subcomponent for it and binding the
 * subcomponent's Builder as the fragment injector factory for ChatFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.chat.ChatFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeChatFragment.ChatFragmentSubcomponent.class
)
public abstract class ActivityModule_ContributeChatFragment {
  private ActivityModule_ContributeChatFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ChatFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      ChatFragmentSubcomponent.Builder builder);

  /**
   * Inherits inject(ChatFragment) from AndroidInjector; the abstract Builder lets Dagger create a
   * subcomponent for each instance it injects.
   */
  @Subcomponent
  public interface ChatFragmentSubcomponent extends AndroidInjector<ChatFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ChatFragment> {}
  }
}
