/*
 * Wires injection for BootUpReceiver: its subcomponent injects the receiver's members, and the
 * Builder is bound under BootUpReceiver.class.
 */
package com.bratabex.cphone.di.model;

import android.content.BroadcastReceiver;

import com.bratabex.cphone.utils.BootUpReceiver;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeBootUpReceiver.BootUpReceiverSubcomponent.class
)
public abstract class ActivityModule_ContributeBootUpReceiver {
  private ActivityModule_ContributeBootUpReceiver() {}

  /**
   * The value type is a BroadcastReceiver factory, so this entry goes into the receiver map,
   * separate from the fragment, activity and service maps bound by the sibling modules.
   */
  @Binds
  @IntoMap
  @ClassKey(BootUpReceiver.class)
  abstract AndroidInjector.Factory<? extends BroadcastReceiver> bindAndroidInjectorFactory(
      BootUpReceiverSubcomponent.Builder builder);

  @Subcomponent
  public interface BootUpReceiverSubcomponent extends AndroidInjector<BootUpReceiver> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<BootUpReceiver> {}
  }
}
