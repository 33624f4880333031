/*
 * Fills the injected fields of a FileViewer from providers given at construction. injectMembers
 * first sets the child-fragment injector that the fragment's Dagger base class needs, then the
 * model, then the phone. Each provider's get() is called once per injection, so the scope of each
 * binding decides whether instances are shared. The static inject methods let other generated code
 * set a single field.
 */
package com.bratabex.cphone.ui.viewer;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.Phone;
import com.bratabex.cphone.model.PhoneModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

/**
 * Injects the base DaggerFragment field, the PhoneModel and the Phone of the file viewer.
 */
public final class FileViewer_MembersInjector implements MembersInjector<FileViewer> {
  /**
   * Providers of the three injected values. Each is asked again on every injectMembers call.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<PhoneModel> modelProvider;

  private final Provider<Phone> phoneProvider;

  public FileViewer_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.modelProvider = modelProvider;
    this.phoneProvider = phoneProvider;
  }

  public static MembersInjector<FileViewer> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<PhoneModel> modelProvider,
      Provider<Phone> phoneProvider) {
    return new FileViewer_MembersInjector(childFragmentInjectorProvider, modelProvider, phoneProvider);
  }

  @Override
  public void injectMembers(FileViewer instance) {
    // The base-class field is set first, through the base class's own injector.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectModel(instance, modelProvider.get());
    injectPhone(instance, phoneProvider.get());
  }

  /**
   * A Kotlin lateinit property exposes its backing field to Java, so the assignment goes straight
   * to the field without a setter.
   */
  public static void injectModel(FileViewer instance, PhoneModel model) {
    instance.model = model;
  }

  public static void injectPhone(FileViewer instance, Phone phone) {
    instance.phone = phone;
  }
}
