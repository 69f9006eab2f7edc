/*
 * Keeps a CheckBox inside a LinearLayout in step with three observable sources: an element model
 * supplies the enabled state, a style object supplies alpha, and a toggle model supplies the
 * checked state. Setters and property-change callbacks only set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the lock, then pushes to the
 * CheckBox only the values whose bits are set. Each source holds its own registration slot (0, 1,
 * 2), and onFieldChange dispatches callbacks by that slot number.
 */
package com.calsavio.matrui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;

public class ScuiViewCheckboxBindingImpl extends ScuiViewCheckboxBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ScuiViewCheckboxBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings finds the two bound views: index 0 is the root LinearLayout and index 1 the
        // CheckBox, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ScuiViewCheckboxBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of three reserves the registration slots used by the updateRegistration calls
        // in the three setters.
        super(bindingComponent, root, 3
            , (android.widget.CheckBox) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tags serve mapBindings in locating the views and are cleared once the references are
        // held.
        this.mboundView0.setTag(null);
        this.scuiViewCheckboxCheckbox.setTag(null);
        setRootTag(root);
        // Ends with invalidateAll so that the first pass applies every value, even while all three
        // variables are still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x40 is set, but it belongs to all three masks in executeBindings
                // (0x52, 0x64, 0x49), so it forces a full rebind; it also replaces the all-ones
                // starting value.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change that has not yet been pushed to the CheckBox.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id this layout does not use, so the caller can tell the value was
        // ignored; a value of the wrong type fails at the cast.
        boolean variableSet = true;
        if (BR.elementVM == variableId) {
            setElementVM((com.calsavio.matrui.views.SCUIElementVM) variable);
        }
        else if (BR.styleControl == variableId) {
            setStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) variable);
        }
        else if (BR.toogleVM == variableId) {
            setToogleVM((com.calsavio.matrui.views.SCUIToogleVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setElementVM(@Nullable com.calsavio.matrui.views.SCUIElementVM ElementVM) {
        // Moves the slot 0 listener from the old element model to the new one, or drops it for
        // null, so later disabled changes arrive at onFieldChange with localFieldId 0.
        updateRegistration(0, ElementVM);
        this.mElementVM = ElementVM;
        synchronized(this) {
            // Bit 0x1 lies only in mask 0x49, so replacing the element model refreshes only the
            // enabled state.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.elementVM);
        super.requestRebind();
    }
    public void setStyleControl(@Nullable com.calsavio.matrui.styles.SCUIStyleControl StyleControl) {
        // Slot 1; bit 0x2 lies only in mask 0x52, so only alpha is recomputed.
        updateRegistration(1, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }
    public void setToogleVM(@Nullable com.calsavio.matrui.views.SCUIToogleVM ToogleVM) {
        // Slot 2; bit 0x4 lies only in mask 0x64, so only the checked state is recomputed.
        updateRegistration(2, ToogleVM);
        this.mToogleVM = ToogleVM;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.toogleVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration; a true result makes the base
        // class schedule a rebind, and false drops the notification.
        switch (localFieldId) {
            case 0 :
                return onChangeElementVM((com.calsavio.matrui.views.SCUIElementVM) object, fieldId);
            case 1 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 2 :
                return onChangeToogleVM((com.calsavio.matrui.views.SCUIToogleVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeElementVM(com.calsavio.matrui.views.SCUIElementVM ElementVM, int fieldId) {
        // A whole-object notification (BR._all) sets 0x1, and a disabled change sets 0x8; both
        // fall in mask 0x49. Any other property id returns false, so no rebind follows.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        else if (fieldId == BR.disabled) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        else if (fieldId == BR.alpha) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeToogleVM(com.calsavio.matrui.views.SCUIToogleVM ToogleVM, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        else if (fieldId == BR.checked) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the bits in one locked step means a change that arrives while
            // the views are being updated sets fresh bits and triggers another pass instead of
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.calsavio.matrui.views.SCUIElementVM elementVM = mElementVM;
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        // Defaults for null sources: without a style object, alpha stays 0f and the checkbox is
        // fully transparent; without a toggle model, it is unchecked; without an element model, it
        // stays enabled.
        boolean elementVMDisabled = false;
        float styleControlAlpha = 0f;
        boolean viewmodelChecked = false;
        boolean viewmodelDisabled = false;
        com.calsavio.matrui.views.SCUIToogleVM viewmodel = mToogleVM;

        // Example: an alpha callback sets 0x10; 0x10 & 0x52 is nonzero, while 0x10 & 0x64 and 0x10
        // & 0x49 are zero, so only alpha is read and applied.
        if ((dirtyFlags & 0x52L) != 0) {


                if (styleControl != null) {
                    // read styleControl.alpha
                    styleControlAlpha = styleControl.getAlpha();
                }
        }
        if ((dirtyFlags & 0x64L) != 0) {


                if (viewmodel != null) {
                    // read toogleVM.checked
                    viewmodelChecked = viewmodel.isChecked();
                }
        }
        if ((dirtyFlags & 0x49L) != 0) {

                if (elementVM != null) {
                    // read elementVM.disabled
                    elementVMDisabled = elementVM.isDisabled();
                }
            // the checkbox is enabled unless the element is disabled
            viewmodelDisabled = !elementVMDisabled;
        }

        if ((dirtyFlags & 0x52L) != 0) {

            // View.setAlpha exists only from API level 11, so older builds skip it.
            if(getBuildSdkInt() >= 11) scuiViewCheckboxCheckbox.setAlpha(styleControlAlpha);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // The adapter skips the call when the CheckBox already has this state, so unchanged
            // values do not fire its check listeners again.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.scuiViewCheckboxCheckbox, viewmodelChecked);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            // Despite its name, viewmodelDisabled holds the enabled value.
            scuiViewCheckboxCheckbox.setEnabled(viewmodelDisabled);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): elementVM
        flag 1 (0x2L): styleControl
        flag 2 (0x4L): toogleVM
        flag 3 (0x8L): elementVM.disabled
        flag 4 (0x10L): styleControl.alpha
        flag 5 (0x20L): toogleVM.checked
        flag 6 (0x40L): null
    flag mapping end*/
}
