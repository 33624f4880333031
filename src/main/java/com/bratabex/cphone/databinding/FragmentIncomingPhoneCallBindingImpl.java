/*
 * Binds an incoming-call view model to its screen. One click handler that forwards to the view
 * model's onPhoneClick goes on the hang-up, primary and secondary call buttons. The view model is
 * also handed to a nested header binding. Nothing is observed, so only setVm and invalidateAll
 * mark work. The header is kept in step for invalidation, pending checks, lifecycle owner and
 * execution.
 */
package com.bratabex.cphone.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentIncomingPhoneCallBindingImpl extends FragmentIncomingPhoneCallBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots: view slot 1 contains an included header whose binding takes slot 5, and four
        // id-only views take slots 6 to 9.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, 
            new String[] {"header_phone_call"},
            new int[] {5},
            new int[] {com.bratabex.cphone.R.layout.header_phone_call});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.messenger.strim.R.id.primary_call_layout, 6);
        sViewsWithIds.put(com.messenger.strim.R.id.call_third_up, 7);
        sViewsWithIds.put(com.messenger.strim.R.id.call_second_up, 8);
        sViewsWithIds.put(com.messenger.strim.R.id.call_first_up, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.LinearLayout contentLayout;
    @NonNull
    private final com.bratabex.cphone.databinding.HeaderPhoneCallBinding headerBinding;
    // listeners
    private OnClickListenerImpl onClickListener;

    public FragmentIncomingPhoneCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings puts the header's own binding object in slot 5 rather than a view, hence the
        // cast to HeaderPhoneCallBinding below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentIncomingPhoneCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing here is observed, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageButton) bindings[4]
            );
        this.hangUp.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.headerBinding = (com.bratabex.cphone.databinding.HeaderPhoneCallBinding) bindings[5];
        // Registers the header as a child binding, so its rebind requests go through this binding.
        setContainedBinding(this.headerBinding);
        this.primaryCall.setTag(null);
        this.secondaryCall.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 falls inside the 0x3 mask, so the next pass rewires the click handlers
                // and resends the view model; the header is invalidated too, so its own views
                // refresh in that pass.
                mDirtyFlags = 0x2L;
        }
        headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the header counts here, because this binding's pass is what runs the
        // header's.
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setVm((com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x1 alone triggers both the listener update and headerBinding.setVm, since both
            // test mask 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the header binding uses the same lifecycle owner as this one.
        this.headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM vm = mVm;
        OnClickListenerImpl vmOnPhoneClickAndroidViewView = null;

        // With a null vm the listener stays null and the three buttons lose their click handler;
        // otherwise the cached listener is reused with its target swapped.
        if ((dirtyFlags & 0x3L) != 0) {

                if (vm != null) {
                    // read vm::onPhoneClick
                    vmOnPhoneClickAndroidViewView = (((onClickListener == null) ? (onClickListener = new OnClickListenerImpl()) : onClickListener).setValue(vm));
                }
        }
        // callFirstUp, callSecondUp, callThirdUp and primaryCallLayout receive no binding in this
        // pass.
        if ((dirtyFlags & 0x3L) != 0) {

            this.hangUp.setOnClickListener(vmOnPhoneClickAndroidViewView);
            this.headerBinding.setVm(vm);
            this.primaryCall.setOnClickListener(vmOnPhoneClickAndroidViewView);
            this.secondaryCall.setOnClickListener(vmOnPhoneClickAndroidViewView);
        }
        // Outside the mask, so the header's pending changes are applied even on a pass where this
        // binding had no bits set.
        executeBindingsOn(headerBinding);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM value;
        public OnClickListenerImpl setValue(com.bratabex.cphone.ui.conversation.IncomingPhoneCallVM value) {
            this.value = value;
            // Null for a null view model lets the caller clear a view's handler directly with the
            // result.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is set only through setValue, which executeBindings calls only with a non-null
            // view model.
            this.value.onPhoneClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): null
    flag mapping end*/
}
