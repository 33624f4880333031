/*
 * Wires injection for CPhoneService: a subcomponent injects its members, and its Builder is
 * contributed under CPhoneService.class.
 */
package com.bratabex.cphone.di.model;

import android.app.Service;

import com.bratabex.cphone.CPhoneService;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityModule_ContributeCPhoneService.CPhoneServiceSubcomponent.class)
public abstract class ActivityModule_ContributeCPhoneService {
  private ActivityModule_ContributeCPhoneService() {}

  /**
   * The ClassKey names the class being injected, and this entry sits in the map of Service
   * factories rather than the fragment map.
   */
  @Binds
  @IntoMap
  @ClassKey(CPhoneService.class)
  abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(
      CPhoneServiceSubcomponent.Builder builder);

  @Subcomponent
  public interface CPhoneServiceSubcomponent extends AndroidInjector<CPhoneService> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<CPhoneService> {}
  }
}
