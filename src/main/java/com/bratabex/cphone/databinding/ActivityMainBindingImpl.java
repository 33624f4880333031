/*
 * Fills ActivityMainBinding from the inflated layout and keeps the accountNumber TextView in step
 * with the view model's accountNumber field. The views are collected into a 42-slot array by
 * mapBindings, then cast and passed up by index. A three-bit mDirtyFlags mask records what
 * changed. setVm, invalidateAll and field-change callbacks set bits and request a rebind.
 * executeBindings takes and clears the mask under the object lock, then re-registers a listener on
 * vm.getAccountNumber() in local slot 0 and writes its current value into the TextView. For
 * example, setVm(vm) sets 0x2 and the next pass shows the number; a later set() on that field sets
 * 0x1 and the text is applied again.
 */
package com.bratabex.cphone.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.messenger.strim.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    /**
     * Null because the layout has no included sub-layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the view ids of views with no binding expression to their slots. Slots 0–2 are absent
     * because mapBindings finds those three views through their binding tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_pin_view, 3);
        sViewsWithIds.put(com.bratabex.cphone.R.id.main_activity_view, 4);
        sViewsWithIds.put(com.bratabex.cphone.R.id.toolbar, 5);
        sViewsWithIds.put(R.id.toolbar_close, 6);
        sViewsWithIds.put(R.id.toolbar_filter, 7);
        sViewsWithIds.put(R.id.toolbar_filter_input, 8);
        sViewsWithIds.put(R.id.toolbar_main, 9);
        sViewsWithIds.put(R.id.custom_toolbar_title, 10);
        sViewsWithIds.put(R.id.toolbar_search_button_click, 11);
        sViewsWithIds.put(com.bratabex.cphone.R.id.toolbar_search_button, 12);
        sViewsWithIds.put(R.id.toolbar_controls, 13);
        sViewsWithIds.put(R.id.key_status_layout_click, 14);
        sViewsWithIds.put(com.bratabex.cphone.R.id.key_status, 15);
        sViewsWithIds.put(com.bratabex.cphone.R.id.net_level_layout_click, 16);
        sViewsWithIds.put(R.id.net_level, 17);
        sViewsWithIds.put(R.id.right_menu_click, 18);
        sViewsWithIds.put(com.bratabex.cphone.R.id.right_menu, 19);
        sViewsWithIds.put(R.id.chat_toolbar, 20);
        sViewsWithIds.put(R.id.contact_number, 21);
        sViewsWithIds.put(R.id.loadChatProgress, 22);
        sViewsWithIds.put(R.id.select_layout, 23);
        sViewsWithIds.put(R.id.button_select_close, 24);
        sViewsWithIds.put(R.id.button_select_all, 25);
        sViewsWithIds.put(R.id.button_delete, 26);
        sViewsWithIds.put(com.bratabex.cphone.R.id.fragment_container, 27);
        sViewsWithIds.put(com.bratabex.cphone.R.id.dial_panel_container, 28);
        sViewsWithIds.put(R.id.floating_add, 29);
        sViewsWithIds.put(R.id.floating_chat, 30);
        sViewsWithIds.put(R.id.floating_call, 31);
        sViewsWithIds.put(R.id.floating_dial, 32);
        sViewsWithIds.put(com.bratabex.cphone.R.id.lockIcon, 33);
        sViewsWithIds.put(R.id.dialog_pin_view_title, 34);
        sViewsWithIds.put(R.id.password_layout, 35);
        sViewsWithIds.put(R.id.password_number_title, 36);
        sViewsWithIds.put(R.id.password_number, 37);
        sViewsWithIds.put(R.id.password_enter, 38);
        sViewsWithIds.put(R.id.lock_forgot, 39);
        sViewsWithIds.put(R.id.lock_error, 40);
        sViewsWithIds.put(R.id.nav_view, 41);
    }

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 is the slot count, indices 0–41, and must exceed the largest index used in
        // sViewsWithIds (41).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves one observable slot, index 0, for vm.accountNumber.
        // Casts follow the base constructor's parameter order, for example bindings[1] for
        // accountNumber and bindings[0] for the root DrawerLayout.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[26]
            , (android.widget.Button) bindings[25]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[10]
            , (android.widget.FrameLayout) bindings[28]
            , (android.widget.TextView) bindings[34]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.ImageButton) bindings[29]
            , (android.widget.ImageButton) bindings[31]
            , (android.widget.ImageButton) bindings[30]
            , (android.widget.ImageButton) bindings[32]
            , (android.widget.FrameLayout) bindings[27]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.ProgressBar) bindings[22]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[39]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.view.View) bindings[3]
            , (com.google.android.material.navigation.NavigationView) bindings[41]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.Button) bindings[38]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.EditText) bindings[37]
            , (android.widget.TextView) bindings[36]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[23]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.bratabex.cphone.ui.view.SingleWatcherEditText) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.FrameLayout) bindings[11]
            );
        // Clears the tags mapBindings used to locate the three expression-bound views, so they do
        // not stay on the views.
        this.accountNumber.setTag(null);
        this.drawerLayout.setTag(null);
        this.lockScreen.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Schedules the first binding pass, so accountNumber is filled even if setVm is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough, because executeBindings tests 0x7 and any single bit
                // forces the full pass. It also replaces the all-ones initial value.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for unknown ids, so a caller can tell the variable was not accepted.
        boolean variableSet = true;
        // variable id 1 is vm
        if (1 == variableId) {
            setVm((com.bratabex.cphone.ui.MainActivityVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.bratabex.cphone.ui.MainActivityVM Vm) {
        // The field is written before the flag is set, so the pass triggered below reads the new
        // model.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // 1 is the id of the @Bindable vm property, the same id setVariable dispatches on.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registration this binding makes, in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeVmAccountNumber((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmAccountNumber(androidx.databinding.ObservableField<java.lang.String> VmAccountNumber, int fieldId) {
        // field id 0 means the whole object changed
        if (fieldId == 0) {
            // Returning true tells the base class to schedule a rebind for bit 0x1.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and zeroed while the lock is held, so changes that arrive during
            // this pass set fresh bits for the next one instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vmAccountNumberGet = null;
        androidx.databinding.ObservableField<java.lang.String> vmAccountNumber = null;
        com.bratabex.cphone.ui.MainActivityVM vm = mVm;

        // 0x7 covers all three flags, so a new model, a field change or a full invalidation all
        // re-read the field.
        if ((dirtyFlags & 0x7L) != 0) {



                if (vm != null) {
                    // read vm.accountNumber
                    vmAccountNumber = vm.getAccountNumber();
                }
                // Re-registers slot 0 on each pass. A null field, for example when vm is null,
                // removes the listener from a previous model.
                updateRegistration(0, vmAccountNumber);


                if (vmAccountNumber != null) {
                    // read vm.accountNumber.get()
                    vmAccountNumberGet = vmAccountNumber.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // When vm or its field is null, vmAccountNumberGet stays null and null is passed as
            // the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountNumber, vmAccountNumberGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.accountNumber
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
    flag mapping end*/
}
