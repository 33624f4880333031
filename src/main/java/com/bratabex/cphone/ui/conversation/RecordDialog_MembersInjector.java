/*
 * Injects a RecordDialog through Dagger. Each injectMembers call first passes the child-fragment
 * dispatcher to the DaggerAppCompatDialogFragment helper, then sets the dialog's chatModel field
 * from the IChatModel provider. The dialog therefore receives only a chat model, with no phone
 * model or phone.
 */
package com.bratabex.cphone.ui.conversation;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.model.IChatModel;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatDialogFragment_MembersInjector;

import javax.inject.Provider;

public final class RecordDialog_MembersInjector implements MembersInjector<RecordDialog> {
  /**
   * Dispatcher the dialog's DaggerAppCompatDialogFragment base uses to inject fragments nested
   * inside it.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<IChatModel> chatModelProvider;

  public RecordDialog_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<IChatModel> chatModelProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.chatModelProvider = chatModelProvider;
  }

  public static MembersInjector<RecordDialog> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<IChatModel> chatModelProvider) {
    return new RecordDialog_MembersInjector(childFragmentInjectorProvider, chatModelProvider);
  }

  @Override
  public void injectMembers(RecordDialog instance) {
    // Uses the dialog-fragment helper rather than the DaggerFragment one because the dialog's base
    // class differs from the other fragments'.
    DaggerAppCompatDialogFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
    injectChatModel(instance, chatModelProvider.get());
  }

  /**
   * Direct field store, so chatModel must be non-private in RecordDialog and in this package; a
   * null argument is stored as is.
   */
  public static void injectChatModel(RecordDialog instance, IChatModel chatModel) {
    instance.chatModel = chatModel;
  }
}
