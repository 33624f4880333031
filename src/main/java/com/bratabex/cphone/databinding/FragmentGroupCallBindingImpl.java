/*
 * Binds a group-call view model to its screen. It puts the view model's click and checked-change
 * handlers on the hang-up button and four check boxes, and mirrors three ObservableBoolean values
 * onto the noise and mute boxes. setVm, invalidateAll and onFieldChange each record what changed
 * as bits in mDirtyFlags. executeBindings later takes and clears those bits and updates only the
 * views whose bits are set.
 */
package com.bratabex.cphone.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bratabex.cphone.R;

public class FragmentGroupCallBindingImpl extends FragmentGroupCallBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found only by id get fixed slots 8 to 12 in the 13-slot array that mapBindings
        // fills. Slots 0 to 7 hold the root and the seven other views whose tags the constructor
        // clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.first_subscriber, 8);
        sViewsWithIds.put(R.id.second_subscriber, 9);
        sViewsWithIds.put(R.id.third_subscriber, 10);
        sViewsWithIds.put(R.id.fourth_subscriber, 11);
        sViewsWithIds.put(com.messenger.strim.R.id.camera_preview, 12);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    private final android.widget.LinearLayout firstLayout;
    @NonNull
    private final android.widget.LinearLayout secondLayout;
    // listeners
    private OnCheckedChangeListenerImpl onCheckedChangeListener;
    private OnClickListenerImpl onClickListener;

    public FragmentGroupCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the slot count: eight tagged views plus the five id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentGroupCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable local fields, ids 0 to 2, that updateRegistration and
        // onFieldChange use for noise, mute and isActiveCall.
        super(bindingComponent, root, 3
            , (android.view.SurfaceView) bindings[12]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[11]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.CheckBox) bindings[4]
            , (android.view.View) bindings[9]
            , (android.widget.CheckBox) bindings[7]
            , (android.view.View) bindings[10]
            );
        // Clearing the tags removes the binding markers that mapBindings used to locate these
        // views.
        this.hangUp.setTag(null);
        this.noise.setTag(null);
        this.mute.setTag(null);
        this.muteVideo.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstLayout = (android.widget.LinearLayout) bindings[1];
        this.firstLayout.setTag(null);
        this.secondLayout = (android.widget.LinearLayout) bindings[2];
        this.secondLayout.setTag(null);
        this.switchCamera.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with the full-refresh bit and
        // schedules the first bind, so every view is set once even before a view model arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning rather than OR-ing is enough: 0x10 is inside every mask executeBindings tests,
        // so the next pass rebinds everything whatever else was set.
        synchronized(this) {
                mDirtyFlags = 0x10L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only variable this binding accepts; any other id leaves it untouched and
        // returns false.
        if (1 == variableId) {
            setVm((com.bratabex.cphone.ui.conversation.GroupCallVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.bratabex.cphone.ui.conversation.GroupCallVM Vm) {
        this.mVm = Vm;
        // Bit 0x8 is in every mask, so the next pass rereads all three observables from the new
        // view model and rewires all listeners.
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id is the slot passed to updateRegistration in executeBindings; ids
        // other than 0 to 2 report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeVmNoise((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeVmMute((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeVmIsActiveCall((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 is what an ObservableBoolean reports when its value changes; only then is the
     * matching bit set and true returned, which lets the library schedule a rebind. Other ids
     * return false and leave the flags alone.
     */
    private boolean onChangeVmNoise(androidx.databinding.ObservableBoolean VmNoise, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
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

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a change landing during this pass sets
        // fresh bits and gets its own pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // When the view model or an observable is null, these defaults reach the views: noise and
        // mute unchecked, mute disabled, and null handlers.
        boolean vmIsActiveCallGet = false;
        boolean vmMuteGet = false;
        boolean vmNoiseGet = false;
        com.bratabex.cphone.ui.conversation.GroupCallVM vm = mVm;
        androidx.databinding.ObservableBoolean vmNoise = null;
        androidx.databinding.ObservableBoolean vmMute = null;
        OnCheckedChangeListenerImpl vmOnCheckedChangeVmMuteAndroidWidgetCompoundButtonBoolean = null;
        OnClickListenerImpl vmOnPhoneClickAndroidViewView = null;
        androidx.databinding.ObservableBoolean vmIsActiveCall = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Each mask is one observable's bit plus 0x8 (vm) and 0x10 (full refresh): 0x19 noise,
            // 0x1a mute, 0x1c isActiveCall, and 0x18 for listeners alone. Example: toggling mute
            // sets only 0x2, so only the 0x1a branches run and only the mute box's checked state
            // is reset.
            if ((dirtyFlags & 0x19L) != 0) {
                    if (vm != null) {
                        // read vm.noise
                        vmNoise = vm.getNoise();
                    }
                    // Moves slot 0's change listener to the current noise observable and drops any
                    // earlier one, so a replaced view model stops driving this binding; null
                    // leaves nothing observed.
                    updateRegistration(0, vmNoise);


                    if (vmNoise != null) {
                        // read vm.noise.get()
                        vmNoiseGet = vmNoise.get();
                    }
            }
            if ((dirtyFlags & 0x18L) != 0) {
                    // Here vm is non-null, so setValue returns the cached listener; when vm is
                    // null both variables stay null and the handlers are cleared below.
                    if (vm != null) {
                        // read vm::onCheckedChanged
                        vmOnCheckedChangeVmMuteAndroidWidgetCompoundButtonBoolean = (((onCheckedChangeListener == null) ? (onCheckedChangeListener = new OnCheckedChangeListenerImpl()) : onCheckedChangeListener).setValue(vm));
                        // read vm::onPhoneClick
                        vmOnPhoneClickAndroidViewView = (((onClickListener == null) ? (onClickListener = new OnClickListenerImpl()) : onClickListener).setValue(vm));
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                    if (vm != null) {
                        // read vm.mute
                        vmMute = vm.getMute();
                    }
                    updateRegistration(1, vmMute);


                    if (vmMute != null) {
                        // read vm.mute.get()
                        vmMuteGet = vmMute.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                    if (vm != null) {
                        // read vm.isActiveCall
                        vmIsActiveCall = vm.isActiveCall();
                    }
                    updateRegistration(2, vmIsActiveCall);


                    if (vmIsActiveCall != null) {
                        // read vm.isActiveCall.get()
                        vmIsActiveCallGet = vmIsActiveCall.get();
                    }
            }
        }
        // One checked-change listener goes on all four compound buttons, so the view model's
        // onCheckedChanged gets the button that changed as its only clue to the source. The null
        // inverse listener means no checked state is written back through the binding.
        if ((dirtyFlags & 0x18L) != 0) {

            this.hangUp.setOnClickListener(vmOnPhoneClickAndroidViewView);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mute, vmOnCheckedChangeVmMuteAndroidWidgetCompoundButtonBoolean, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.muteVideo, vmOnCheckedChangeVmMuteAndroidWidgetCompoundButtonBoolean, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.noise, vmOnCheckedChangeVmMuteAndroidWidgetCompoundButtonBoolean, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchCamera, vmOnCheckedChangeVmMuteAndroidWidgetCompoundButtonBoolean, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mute, vmMuteGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The mute box is usable only while isActiveCall is true.
            this.mute.setEnabled(vmIsActiveCallGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.noise, vmNoiseGet);
        }
    }
    // Listener Stub Implementations
    public static class OnCheckedChangeListenerImpl implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.bratabex.cphone.ui.conversation.GroupCallVM value;
        /**
         * Returning null for a null view model lets the caller hand the result straight to a view
         * to clear its handler.
         */
        public OnCheckedChangeListenerImpl setValue(com.bratabex.cphone.ui.conversation.GroupCallVM value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onCheckedChanged(android.widget.CompoundButton arg0,boolean arg1) {
            // value is set only through setValue, which executeBindings calls only with a non-null
            // view model.
            this.value.onCheckedChanged(arg0, arg1);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.bratabex.cphone.ui.conversation.GroupCallVM value;
        public OnClickListenerImpl setValue(com.bratabex.cphone.ui.conversation.GroupCallVM value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPhoneClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.noise
        flag 1 (0x2L): vm.mute
        flag 2 (0x4L): vm.isActiveCall
        flag 3 (0x8L): vm
        flag 4 (0x10L): null
    flag mapping end*/
}
