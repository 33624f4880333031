/*
 * Makes RecordDialog injectable. Its subcomponent builder is keyed into the Fragment
 * injector-factory map, so the dialog is injected through the fragment path.
 */
package com.bratabex.cphone.di.model;

import androidx.fragment.app.Fragment;

import com.bratabex.cphone.ui.conversation.RecordDialog;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Dagger Module to add new subcomponent to the ActivityModule.
 */
@dagger.Module(subcomponents = ActivityModule_ContributeRecordDialog.RecordDialogSubcomponent.class)
public abstract class ActivityModule_ContributeRecordDialog {
    @Subcomponent
    public interface RecordDialogSubcomponent extends AndroidInjector<RecordDialog> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<RecordDialog> {}
    }

    private ActivityModule_ContributeRecordDialog() {}

    /**
     * The wildcard Factory<? extends Fragment> only compiles because RecordDialog is a Fragment
     * subtype.
     */
    @Binds()
    @IntoMap()
    @ClassKey(RecordDialog.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(RecordDialogSubcomponent.Builder builder);
}
