/*
 * Wires member injection for IncomingPhoneCallActivity: a subcomponent injects it, and its Builder
 * is bound as the injector factory keyed by IncomingPhoneCallActivity.class.
 */
package com.bratabex.cphone.di.model;

import android.app.Activity;

import com.bratabex.cphone.ui.conversation.IncomingPhoneCallActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents =
      ActivityModule_ContributeIncomingPhoneCallActivity
          .IncomingPhoneCallActivitySubcomponent.class
)
public abstract class ActivityModule_ContributeIncomingPhoneCallActivity {
  private ActivityModule_ContributeIncomingPhoneCallActivity() {}

  /**
   * The value type is an Activity factory, so this entry lands in the activity map rather than the
   * fragment map used by most sibling modules.
   */
  @Binds
  @IntoMap
  @ClassKey(IncomingPhoneCallActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      IncomingPhoneCallActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface IncomingPhoneCallActivitySubcomponent
      extends AndroidInjector<IncomingPhoneCallActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<IncomingPhoneCallActivity> {}
  }
}
