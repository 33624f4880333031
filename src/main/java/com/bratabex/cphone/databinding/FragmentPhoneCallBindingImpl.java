/*
 * Binds a phone-call screen to a PhoneCallVM. It locates a hang-up button, three checkboxes and an
 * included header binding in the inflated layout, then keeps them in step with the VM's observable
 * booleans. setVm, invalidateAll and observable callbacks routed through onFieldChange only OR a
 * bit into mDirtyFlags under the object's lock and ask for a rebind. executeBindings later takes
 * and clears those bits, re-reads only the VM values whose bits are set, re-registers observers on
 * them and updates the views. It finishes by running the header's bindings, which share this
 * binding's VM, lifecycle owner and invalidation.
 */
package com.bratabex.cphone.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

public class FragmentPhoneCallBindingImpl extends FragmentPhoneCallBinding {

    /**
     * Tells mapBindings that the root in slot 0 contains the header_phone_call include, and that
     * its binding goes into slot 5 of the six-slot array.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"header_phone_call"},
            new int[] {5},
            new int[] {com.bratabex.cphone.R.layout.header_phone_call});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView01;
    @Nullable
    private com.bratabex.cphone.databinding.FragmentPhoneCallBindingImpl.OnClickListenerImpl mVmOnPhoneClickAndroidViewViewOnClickListener;
    /**
     * One instance is shared by the mute, noise and record checkboxes. Each call hands the VM the
     * button that changed and its new checked state.
     */
    @Nullable
    private com.bratabex.cphone.databinding.FragmentPhoneCallBindingImpl.OnCheckedChangeListenerImpl mVmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListener;
    /**
     * Binding of the included header, taken from slot 5. Its pending work counts toward
     * hasPendingBindings here.
     */
    @Nullable
    private final com.bratabex.cphone.databinding.HeaderPhoneCallBinding mboundView0;

    public FragmentPhoneCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the root into six slots: slot 0 is the root LinearLayout, slots 1 to 4 are the
        // views passed to the superclass, and slot 5 is the header binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentPhoneCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable slots used with updateRegistration, ids 0 to 3, which
        // match the cases in onFieldChange.
        super(bindingComponent, root, 4
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[1]
            );
        // Clears the tags that mapping used to find each bound view.
        this.hangUp.setTag(null);
        this.mboundView0 = (com.bratabex.cphone.databinding.HeaderPhoneCallBinding) bindings[5];
        setContainedBinding(this.mboundView0);
        this.mboundView01 = (android.widget.LinearLayout) bindings[0];
        this.mboundView01.setTag(null);
        this.mute.setTag(null);
        this.noise.setTag(null);
        this.record.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces the all-ones initial value with the single bit 0x20. That bit is in every mask
        // in executeBindings (0x30, 0x31, 0x32, 0x34, 0x38), so the next pass rebinds every view.
        // The header is invalidated as well.
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Id 1 is the only variable this layout accepts, and it goes to setVm. Any other id
        // returns false so the caller knows it was not set.
        boolean variableSet = true;
        if (1 == variableId) {
            setVm((com.bratabex.cphone.ui.conversation.PhoneCallVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.bratabex.cphone.ui.conversation.PhoneCallVM Vm) {
        // Bit 0x10 is in every executeBindings mask. A new or null VM therefore rebinds the
        // listeners, the header and all four booleans, and moves the observers to the new VM's
        // fields.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is mute, 1 is noise, 2 is
        // isActiveCall and 3 is record. An unknown slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeVmMute((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeVmNoise((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeVmIsActiveCall((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeVmRecord((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmMute(androidx.databinding.ObservableBoolean VmMute, int fieldId) {
        // Only a whole-value change (field id 0) sets bit 0x1. Returning true lets the base class
        // schedule the rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 is read only by the 0x32 masks, so only the noise checkbox is refreshed.
     */
    private boolean onChangeVmNoise(androidx.databinding.ObservableBoolean VmNoise, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 reaches only the 0x34 masks, which set whether mute and record are enabled.
     */
    private boolean onChangeVmIsActiveCall(androidx.databinding.ObservableBoolean VmIsActiveCall, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmRecord(androidx.databinding.ObservableBoolean VmRecord, int fieldId) {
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
        // The bits are copied and cleared in one locked step. A change arriving mid-pass then sets
        // fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean vmIsActiveCallGet = false;
        boolean vmMuteGet = false;
        com.bratabex.cphone.databinding.FragmentPhoneCallBindingImpl.OnCheckedChangeListenerImpl vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener = null;
        com.bratabex.cphone.ui.conversation.PhoneCallVM vm = mVm;
        com.bratabex.cphone.databinding.FragmentPhoneCallBindingImpl.OnClickListenerImpl vmOnPhoneClickAndroidViewViewOnClickListener = null;
        boolean vmRecordGet = false;
        boolean vmNoiseGet = false;

        // 0x3f covers all six bits. Listeners are fetched only when the VM or invalidate bit
        // (0x30) is set and a VM exists. With a null VM both listener locals stay null, and the
        // views below get no listener. Example: a mute change alone gives 0x1, which skips this
        // inner block and the 0x30 block.
        if ((dirtyFlags & 0x3fL) != 0) {



                if ((dirtyFlags & 0x30L) != 0 && vm != null) {
                    // read Vm.onPhoneClick(view)
                    vmOnPhoneClickAndroidViewViewOnClickListener = (((mVmOnPhoneClickAndroidViewViewOnClickListener == null) ? (mVmOnPhoneClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mVmOnPhoneClickAndroidViewViewOnClickListener).setValue(vm));
                    // read Vm.onCheckedChanged(buttonView, isChecked)
                    vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener = (((mVmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListener == null) ? (mVmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListener = new OnCheckedChangeListenerImpl()) : mVmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListener).setValue(vm));
                }
        }
        // The header receives the same VM here, so executeBindingsOn at the end binds it with that
        // VM.
        if ((dirtyFlags & 0x30L) != 0) {

            this.hangUp.setOnClickListener(vmOnPhoneClickAndroidViewViewOnClickListener);
            this.mboundView0.setVm(vm);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mute, vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.noise, vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.record, vmOnCheckedChangedAndroidWidgetCompoundButtonOnCheckedChangeListenerAndroidVmOnCheckedChangeListener, (androidx.databinding.InverseBindingListener)null);
        }
        // Moves the slot-2 observer to the current VM's isActiveCall, or drops it when the VM or
        // field is null. A missing value reads as false.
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
        }
        if ((dirtyFlags & 0x31L) != 0) {
                androidx.databinding.ObservableBoolean vmMute = null;
                if (vm != null) {
                    // read Vm.mute
                    vmMute = vm.getMute();
                }
                updateRegistration(0, vmMute);
                if (vmMute != null) {
                    vmMuteGet = vmMute.get();
                }
        }
        // isActiveCall controls whether mute and record are enabled; it leaves noise as it is.
        if ((dirtyFlags & 0x34L) != 0) {

                this.mute.setEnabled(vmIsActiveCallGet);
                this.record.setEnabled(vmIsActiveCallGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mute, vmMuteGet);
        }
        // Example: a record toggle sets 0x8. Since 0x8 & 0x38 is nonzero, record is re-read and
        // its checkbox is updated. Since 0x8 & 0x31, 0x32 and 0x34 are all zero, the other
        // checkboxes stay untouched.
        if ((dirtyFlags & 0x38L) != 0) {
                androidx.databinding.ObservableBoolean vmRecord = null;
                if (vm != null) {
                    // read Vm.record
                    vmRecord = vm.getRecord();
                }
                updateRegistration(3, vmRecord);
                if (vmRecord != null) {
                    vmRecordGet = vmRecord.get();
                }
        }
        if ((dirtyFlags & 0x32L) != 0) {
                androidx.databinding.ObservableBoolean vmNoise = null;
                if (vm != null) {
                    // read Vm.noise
                    vmNoise = vm.getNoise();
                }
                updateRegistration(1, vmNoise);
                if (vmNoise != null) {
                    vmNoiseGet = vmNoise.get();
                }
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.noise, vmNoiseGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.record, vmRecordGet);
        }
        // Runs the header's pending bindings after its VM was set above.
        executeBindingsOn(mboundView0);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.bratabex.cphone.ui.conversation.PhoneCallVM value;
        /**
         * Returns null for a null VM so no listener is installed. Otherwise it returns this same
         * instance, ready for reuse.
         */
        public OnClickListenerImpl setValue(com.bratabex.cphone.ui.conversation.PhoneCallVM value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPhoneClick(arg0);
        }
    }
    public static class OnCheckedChangeListenerImpl implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.bratabex.cphone.ui.conversation.PhoneCallVM value;
        public OnCheckedChangeListenerImpl setValue(com.bratabex.cphone.ui.conversation.PhoneCallVM value) {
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
        flag 0 (0x1L): vm.mute
        flag 1 (0x2L): vm.noise
        flag 2 (0x4L): vm.isActiveCall
        flag 3 (0x8L): vm.record
        flag 4 (0x10L): vm
        flag 5 (0x20L): null
    flag mapping end*/
}
