/*
 * Keeps the header views in step with a CallVM by recording what changed in the bit set
 * mDirtyFlags and copying only those parts into the views when executeBindings runs. setVm and
 * invalidateAll set bits and request a rebind. onFieldChange sets one bit per observable when a
 * registered ObservableField or ObservableBoolean reports a change. executeBindings takes and
 * clears the flags, re-registers listeners on the observables it reads, then updates the texts,
 * the number's visibility and the background drawable.
 */
package com.bratabex.cphone.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bratabex.cphone.R;
import com.bratabex.cphone.ui.conversation.CallVM;

public class HeaderPhoneCallBindingImpl extends HeaderPhoneCallBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps two view ids to slots of the array that mapBindings fills: pick_up goes to slot 6 and
    // incoming_ic to slot 7, matching the casts in the private constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.pick_up, 6);
    sViewsWithIds.put(com.messenger.strim.R.id.incoming_ic, 7);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  // dirty flag
  private  long mDirtyFlags = -1L;

  public HeaderPhoneCallBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 8 is the size of the bindings array, one slot for each index from 0 to 7 read by the private
    // constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private HeaderPhoneCallBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 5 is the number of observables this binding can watch, which are local field ids 0 to 4 in
    // onFieldChange and executeBindings.
    super(bindingComponent, root, 5
        , (TextView) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (ImageView) bindings[2]
        , (ImageView) bindings[7]
        , (TextView) bindings[5]
        , (RelativeLayout) bindings[6]
        );
    // Tags are cleared on the views taken from slots 0 to 5, and setRootTag then attaches this
    // binding to the root view.
    this.callState.setTag(null);
    this.descr.setTag(null);
    this.fio.setTag(null);
    this.incomingBackground.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.number.setTag(null);
    setRootTag(root);
    // Runs the first pass with everything dirty, even if setVm is never called. With mVm null,
    // every text becomes null, number stays VISIBLE and incomingBackground shows ic_green_circle.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x40 is set only here and is part of every mask in executeBindings, so all views
        // refresh; assigning the value also replaces the initial -1.
        mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit counts, including field changes whose rebind has not run yet.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only id 1 is handled, the same id that setVm passes to notifyPropertyChanged. Other ids
    // return false, and a value for id 1 that is not a CallVM throws ClassCastException at the
    // cast.
    if (1 == variableId) {
      setVm((com.bratabex.cphone.ui.conversation.CallVM) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVm(@Nullable CallVM Vm) {
    this.mVm = Vm;
    synchronized(this) {
      // 0x20 marks the model as replaced; because every field mask includes it, the next pass
      // reads and registers all five observables from the new model.
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field ids are the slots passed to updateRegistration: 0 callState, 1 descr, 2 number,
    // 3 fio, 4 isGroupCall. A true result makes the base class request a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeVmCallState((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeVmDescr((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeVmNumber((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 3 :
        return onChangeVmFio((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 4 :
        return onChangeVmIsGroupCall((androidx.databinding.ObservableBoolean) object, fieldId);
    }
    return false;
  }
  private boolean onChangeVmCallState(androidx.databinding.ObservableField<java.lang.String> VmCallState, int fieldId) {
    // Only fieldId 0 sets the bit; any other id returns false and leaves the flags alone. The four
    // handlers below repeat this with bits 0x2, 0x4, 0x8 and 0x10.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeVmDescr(androidx.databinding.ObservableField<java.lang.String> VmDescr, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeVmNumber(androidx.databinding.ObservableField<java.lang.String> VmNumber, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeVmFio(androidx.databinding.ObservableField<java.lang.String> VmFio, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeVmIsGroupCall(androidx.databinding.ObservableBoolean VmIsGroupCall, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock, so a change reported while the views are
      // being updated sets fresh bits and leads to another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.bratabex.cphone.ui.conversation.CallVM Vm = mVm;
    java.lang.String VmCallStateGet = null;
    java.lang.String VmDescrGet = null;
    java.lang.String VmNumberGet = null;
    boolean VmIsGroupCallGet = false;
    boolean VmNumberGetIsEmpty = false;
    int VmNumberGetIsEmptyViewGONEViewVISIBLE = 0;
    java.lang.String VmFioGet = null;
    androidx.databinding.ObservableField<java.lang.String> VmCallState = null;
    androidx.databinding.ObservableField<java.lang.String> VmDescr = null;
    androidx.databinding.ObservableField<java.lang.String> VmNumber = null;
    androidx.databinding.ObservableField<java.lang.String> VmFio = null;
    androidx.databinding.ObservableBoolean VmIsGroupCall = null;
    android.graphics.drawable.Drawable VmIsGroupCallIncomingBackgroundAndroidDrawableDrawableIncomingBackgroundComAndroidInternalR1DrawableIc_green_circle = null;

    // 0x7f covers bits 0x1 to 0x40. Each inner mask is 0x60 plus one field bit, so a field is read
    // again when it changed, when the model was replaced or after invalidateAll. For example, a
    // change to number alone gives 0x4, which enters only the 0x64 branch.
    if ((dirtyFlags & 0x7fL) != 0) {


      if ((dirtyFlags & 0x61L) != 0) {

        if (Vm != null) {
          // read Vm.callState
          VmCallState = Vm.getCallState();
        }
        // Called even with null, so a listener left on the previous model's observable is dropped.
        updateRegistration(0, VmCallState);


        if (VmCallState != null) {
          // read Vm.callState.get()
          VmCallStateGet = VmCallState.get();
        }
      }
      if ((dirtyFlags & 0x62L) != 0) {

        if (Vm != null) {
          // read Vm.descr
          VmDescr = Vm.getDescr();
        }
        updateRegistration(1, VmDescr);


        if (VmDescr != null) {
          // read Vm.descr.get()
          VmDescrGet = VmDescr.get();
        }
      }
      if ((dirtyFlags & 0x64L) != 0) {

        if (Vm != null) {
          // read Vm.number
          VmNumber = Vm.getNumber();
        }
        updateRegistration(2, VmNumber);


        // A null number counts as not empty, so the view stays VISIBLE with null text; only an
        // empty string makes it GONE.
        if (VmNumber != null) {
          // read Vm.number.get()
          VmNumberGet = VmNumber.get();
        }


        // read Vm.number.get().isEmpty()
        VmNumberGetIsEmpty = (VmNumberGet != null) ? VmNumberGet.isEmpty() : false;
        if((dirtyFlags & 0x64L) != 0) {
          if(VmNumberGetIsEmpty) {
                  dirtyFlags |= 0x400L;
                    }
          else {
                  dirtyFlags |= 0x200L;
                    }
        }


        // read Vm.number.get().isEmpty() ? View.GONE : View.VISIBLE
        VmNumberGetIsEmptyViewGONEViewVISIBLE = ((VmNumberGetIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
      }
      if ((dirtyFlags & 0x68L) != 0) {

        if (Vm != null) {
          // read Vm.fio
          VmFio = Vm.getFio();
        }
        updateRegistration(3, VmFio);


        if (VmFio != null) {
          // read Vm.fio.get()
          VmFioGet = VmFio.get();
        }
      }
      if ((dirtyFlags & 0x70L) != 0) {

        if (Vm != null) {
          // read Vm.isGroupCall
          VmIsGroupCall = Vm.isGroupCall();
        }
        updateRegistration(4, VmIsGroupCall);


        // Without an isGroupCall value the flag stays false and ic_green_circle is chosen; true
        // picks ic_group_call_incoming. Both are loaded through incomingBackground.
        if (VmIsGroupCall != null) {
          // read Vm.isGroupCall.get()
          VmIsGroupCallGet = VmIsGroupCall.get();
        }
        if((dirtyFlags & 0x70L) != 0) {
          if(VmIsGroupCallGet) {
                  dirtyFlags |= 0x100L;
                    }
          else {
                  dirtyFlags |= 0x80L;
                    }
        }


        // read Vm.isGroupCall.get() ? @drawable/ic_group_call_incoming : @drawable/ic_green_circle
        VmIsGroupCallIncomingBackgroundAndroidDrawableDrawableIncomingBackgroundComAndroidInternalR1DrawableIc_green_circle = VmIsGroupCallGet ? getDrawableFromResource(incomingBackground, R.drawable.ic_group_call_incoming) : getDrawableFromResource(incomingBackground, R.drawable.ic_green_circle);
      }
    }
    // Writes come after all reads and use the same masks, so a view is touched only when its value
    // was recomputed above.
    if ((dirtyFlags & 0x61L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callState, VmCallStateGet);
    }
    if ((dirtyFlags & 0x62L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descr, VmDescrGet);
    }
    if ((dirtyFlags & 0x68L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fio, VmFioGet);
    }
    if ((dirtyFlags & 0x70L) != 0) {

      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.incomingBackground, VmIsGroupCallIncomingBackgroundAndroidDrawableDrawableIncomingBackgroundComAndroidInternalR1DrawableIc_green_circle);
    }
    if ((dirtyFlags & 0x64L) != 0) {

      this.number.setVisibility(VmNumberGetIsEmptyViewGONEViewVISIBLE);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.number, VmNumberGet);
    }
  }
}
