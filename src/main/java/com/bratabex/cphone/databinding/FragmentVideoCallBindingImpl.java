/*
 * Binds a video-call screen to a VideoCallVM. Two text views show the VM's descr and fio strings,
 * and a mute checkbox follows its mute flag and is enabled by isActiveCall. Two buttons and three
 * checkboxes forward events to the VM. setVm, invalidateAll and observable callbacks only OR bits
 * into mDirtyFlags under the lock and request a rebind. executeBindings then takes and clears the
 * bits and updates only the views whose bits are set. Four more views are located by id and
 * exposed as fields but are not touched by the bindings.
 */
package com.bratabex.cphone.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.messenger.strim.R;

@SuppressWarnings("unchecked")
public class FragmentVideoCallBindingImpl extends FragmentVideoCallBinding {

    /**
     * There are no included layouts. sViewsWithIds lets mapBindings place four views by their ids
     * into slots 8 to 11 of the twelve-slot array.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.camera_preview, 8);
        sViewsWithIds.put(R.id.surface_view, 9);
        sViewsWithIds.put(com.bratabex.cphone.R.id.video_top_layout, 10);
        sViewsWithIds.put(R.id.no_video, 11);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @Nullable
    private com.bratabex.cphone.databinding.FragmentVideoCallBindingImpl.OnClickListenerImpl mVmOnPhoneClickAndroidViewViewOnClickListener;
    /**
     * One instance is shared by mute, muteVideo and switchCamera. Each call passes the VM the
     * changed button and its new checked state.
     */
    @Nullable
    private com.bratabex.cphone.databinding.FragmentVideoCallBindingImpl.OnCheckedChangeListenerImpl mVmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListener;

    public FragmentVideoCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentVideoCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 7 hold the views bound below, and slots 8 to 11 hold the views found by id.
        // The 4 is the count of observable slots: descr, mute, isActiveCall and fio.
        super(bindingComponent, root, 4
            , (android.view.SurfaceView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.CheckBox) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[11]
            , (android.view.SurfaceView) bindings[9]
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            );
        // Tags are cleared only on the bound views. The views found by id in slots 8 to 11 are
        // skipped.
        this.descr.setTag(null);
        this.fio.setTag(null);
        this.hangUp.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mute.setTag(null);
        this.muteVideo.setTag(null);
        this.switchCamera.setTag(null);
        this.toAudioFormat.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 lies in every mask used by executeBindings, so the next pass rebinds every
                // bound view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts only variable id 1, which goes to setVm; other ids return false.
        boolean variableSet = true;
        if (1 == variableId) {
            setVm((com.bratabex.cphone.ui.conversation.VideoCallVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.bratabex.cphone.ui.conversation.VideoCallVM Vm) {
        // Bit 0x10 is in every mask. A new or null VM rebinds both texts, the mute state and all
        // listeners, and moves the observers to the new VM's fields.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow the updateRegistration calls: 0 is descr, 1 is mute, 2 is isActiveCall and
        // 3 is fio. Unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeVmDescr((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVmMute((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeVmIsActiveCall((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeVmFio((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmDescr(androidx.databinding.ObservableField<java.lang.String> VmDescr, int fieldId) {
        // A whole-value change (field id 0) sets 0x1, which only the 0x31 masks read. Returning
        // true tells the base class to schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 feeds only the 0x32 masks, so only the mute checked state is refreshed.
     */
    private boolean onChangeVmMute(androidx.databinding.ObservableBoolean VmMute, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmIsActiveCall(androidx.databinding.ObservableBoolean VmIsActiveCall, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmFio(androidx.databinding.ObservableField<java.lang.String> VmFio, int fieldId) {
        // Bit 0x8 reaches only the 0x38 masks, so a fio change rewrites just the fio text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are taken and cleared in one locked step. A change during the pass leaves new
        // bits for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean vmIsActiveCallGet = false;
        java.lang.String vmDescrGet = null;
        com.bratabex.cphone.ui.conversation.VideoCallVM vm = mVm;
        boolean vmMuteGet = false;
        java.lang.String vmFioGet = null;
        com.bratabex.cphone.databinding.FragmentVideoCallBindingImpl.OnCheckedChangeListenerImpl vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener = null;
        com.bratabex.cphone.databinding.FragmentVideoCallBindingImpl.OnClickListenerImpl vmOnPhoneClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3fL) != 0) {


                // Listeners are fetched only on the VM or invalidate bit and with a non-null VM.
                // With a null VM both locals stay null, and the views below are left with no
                // listener.
                if ((dirtyFlags & 0x30L) != 0 && vm != null) {
                    // read Vm.onPhoneClick(view)
                    vmOnPhoneClickAndroidViewViewOnClickListener = (((mVmOnPhoneClickAndroidViewViewOnClickListener == null) ? (mVmOnPhoneClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mVmOnPhoneClickAndroidViewViewOnClickListener).setValue(vm));
                    // read Vm.onCheckedChanged(buttonView, isChecked)
                    vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener = (((mVmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListener == null) ? (mVmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListener = new OnCheckedChangeListenerImpl()) : mVmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListener).setValue(vm));
                }
        }
        // A null VM or a null field leaves vmDescrGet null, so setText below receives null for
        // descr.
        if ((dirtyFlags & 0x31L) != 0) {

                androidx.databinding.ObservableField<java.lang.String> vmDescr = null;
                if (vm != null) {
                    // read Vm.descr
                    vmDescr = vm.getDescr();
                }
                updateRegistration(0, vmDescr);
                if (vmDescr != null) {
                    vmDescrGet = vmDescr.get();
                }
        }
        if ((dirtyFlags & 0x38L) != 0) {
                androidx.databinding.ObservableField<java.lang.String> vmFio = null;
                if (vm != null) {
                    // read Vm.fio
                    vmFio = vm.getFio();
                }
                updateRegistration(3, vmFio);
                if (vmFio != null) {
                    vmFioGet = vmFio.get();
                }
        }
        // Example: a descr change sets 0x1. Since 0x1 & 0x31 is nonzero, the descr text is
        // rewritten. Since 0x1 & 0x38 is zero, fio keeps its text.
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descr, vmDescrGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fio, vmFioGet);
        }
        // hangUp and toAudioFormat share one click listener, which calls vm.onPhoneClick with the
        // clicked view. The three checkboxes share one checked listener.
        if ((dirtyFlags & 0x30L) != 0) {

            this.hangUp.setOnClickListener(vmOnPhoneClickAndroidViewViewOnClickListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mute, vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.muteVideo, vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchCamera, vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener, (androidx.databinding.InverseBindingListener)null);
            this.toAudioFormat.setOnClickListener(vmOnPhoneClickAndroidViewViewOnClickListener);

        }
        if ((dirtyFlags & 0x32L) != 0) {
                androidx.databinding.ObservableBoolean vmMute = null;
                if (vm != null) {
                    // read Vm.mute
                    vmMute = vm.getMute();
                }
                updateRegistration(1, vmMute);
                if (vmMute != null) {
                    vmMuteGet = vmMute.get();
                }
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mute, vmMuteGet);
        }
        // isActiveCall only sets whether the mute checkbox is enabled. It reads false when there
        // is no VM or no field.
        if ((dirtyFlags & 0x34L) != 0) {
                androidx.databinding.ObservableBoolean vmIsActiveCall = null;
                if (vm != null) {
                    // read Vm.isActiveCall
                    vmIsActiveCall = vm.isActiveCall();
                }
                updateRegistration(2, vmIsActiveCall);
                if (vmIsActiveCall != null) {
                    vmIsActiveCallGet = vmIsActiveCall.get();
                }

                this.mute.setEnabled(vmIsActiveCallGet);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.bratabex.cphone.ui.conversation.VideoCallVM value;
        /**
         * Returns null for a null VM, which is how the bindings above clear the listener.
         * Otherwise it returns this instance for reuse.
         */
        public OnClickListenerImpl setValue(com.bratabex.cphone.ui.conversation.VideoCallVM value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPhoneClick(arg0);
        }
    }
    public static class OnCheckedChangeListenerImpl implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.bratabex.cphone.ui.conversation.VideoCallVM value;
        public OnCheckedChangeListenerImpl setValue(com.bratabex.cphone.ui.conversation.VideoCallVM value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
            this.value.onCheckedChanged(arg0, arg1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.descr
        flag 1 (0x2L): vm.mute
        flag 2 (0x4L): vm.isActiveCall
        flag 3 (0x8L): vm.fio
        flag 4 (0x10L): vm
        flag 5 (0x20L): null
    flag mapping end*/
}
