/*
 * Provides member injection for FileViewer: the nested subcomponent injects it, and its Builder is
 * the factory stored in the fragment injector map under FileViewer.class.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.viewer.FileViewer;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityModule_ContributeFileViewer.FileViewerSubcomponent.class)
public abstract class ActivityModule_ContributeFileViewer {
  private ActivityModule_ContributeFileViewer() {}

  /**
   * The Builder's type must fit AndroidInjector.Factory<? extends Fragment>, so FileViewer has to
   * extend Fragment for this binding to compile.
   */
  @Binds
  @IntoMap
  @ClassKey(FileViewer.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      FileViewerSubcomponent.Builder builder);

  @Subcomponent
  public interface FileViewerSubcomponent extends AndroidInjector<FileViewer> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<FileViewer> {}
  }
}
