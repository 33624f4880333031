/*
 * Provides member injection for ChatListFragment: the nested subcomponent injects it, and its
 * Builder is placed in the fragment injector map under ChatListFragment.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.chat.ChatListFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeChatListFragment.ChatListFragmentSubcomponent.class
)
public abstract class ActivityModule_ContributeChatListFragment {
  private ActivityModule_ContributeChatListFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ChatListFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      ChatListFragmentSubcomponent.Builder builder);

  /**
   * Through AndroidInjector.Builder, the Builder receives the ChatListFragment instance itself, so
   * that instance can be bound inside the subcomponent.
   */
  @Subcomponent
  public interface ChatListFragmentSubcomponent extends AndroidInjector<ChatListFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ChatListFragment> {}
  }
}
