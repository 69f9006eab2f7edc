/*
 * Keeps the switch layout's root LinearLayout and its Switch in step with three observable view
 * models. Each setter and each observed property change ORs a bit into mDirtyFlags and requests a
 * rebind. executeBindings then takes and clears the flags under the lock and recomputes only the
 * values whose bits are set. It writes padding to the root layout, and background, alpha, checked
 * state and enabled state to the Switch. Listener slots 0 to 3 hold the style control, its nested
 * border style, the element view model and the toggle view model. The 0x1000 bit from
 * invalidateAll appears in every mask, so it forces a full pass.
 */
package com.calsavio.matrui.databinding;

import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.styles.SCUIBorderStyle;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUIToogleVM;
import com.calsavio.matrutil.MatrUtils;

public class ScuiViewSwitchBindingImpl extends ScuiViewSwitchBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Null include and id tables mean mapBindings looks up nothing extra through include tags
        // or plain view ids.
        sIncludes = null;
        sViewsWithIds = null;
    }

    // view holders
    @NonNull
    private final LinearLayout mboundView0;


    // variable set flags
    private long mDirtyFlags = -1L;
    /**
     * Two views are mapped from root: bindings[0] is the root LinearLayout and bindings[1] is the
     * Switch.
     */
    public ScuiViewSwitchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ScuiViewSwitchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of listener slots used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 4
            , (Switch) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing the tags removes the markers the layout used to locate these views, so getTag
        // on them returns null afterwards.
        this.mboundView0.setTag(null);
        this.scuiViewSwitchSwitch.setTag(null);
        // setRootTag links root to this binding, which is how DataBindingUtil can later find the
        // binding from the view.
        setRootTag(root);
        // Starts with every value pending, so the first executeBindings writes all properties even
        // if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is a plain assignment, not an OR, because 0x1000 is part of every mask in
                // executeBindings and covers any partial bits already set.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the setters and executeBindings use, so a long flag value is
        // never seen half written.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An id that is not one of this layout's three variables returns false without changing
        // any state.
        boolean variableSet = true;
        if (BR.styleControl == variableId) {
            setStyleControl((SCUIStyleControl) variable);
        }
        else if (BR.elementVM == variableId) {
            setElementVM((SCUIElementVM) variable);
        }
        else if (BR.toogleVM == variableId) {
            setToogleVM((SCUIToogleVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStyleControl(@Nullable SCUIStyleControl StyleControl) {
        // updateRegistration moves slot 0's listener from the old style control to the new one, so
        // later property changes reach onFieldChange; null only removes it.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0x1 is in every style mask, so replacing the style control recomputes all
            // padding, the alpha and the background.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }
    @Override
    public void setElementVM(@Nullable SCUIElementVM ElementVM) {
        updateRegistration(2, ElementVM);
        this.mElementVM = ElementVM;
        synchronized(this) {
            // Bit 0x4 is matched only by 0x1404, so a new element view model only recomputes the
            // enabled state.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.elementVM);
        super.requestRebind();
    }
    @Override
    public void setToogleVM(@Nullable SCUIToogleVM ToogleVM) {
        updateRegistration(3, ToogleVM);
        this.mToogleVM = ToogleVM;
        synchronized(this) {
            // Bit 0x8 is matched only by 0x1808, so a new toggle view model only recomputes the
            // checked state.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.toogleVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: 0 in setStyleControl, 1 for the border
        // style in executeBindings, 2 in setElementVM and 3 in setToogleVM. Returning true makes
        // the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((SCUIBorderStyle) object, fieldId);
            case 2 :
                return onChangeElementVM((SCUIElementVM) object, fieldId);
            case 3 :
                return onChangeToogleVM((SCUIToogleVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(SCUIStyleControl StyleControl, int fieldId) {
        // BR._all means any property may have changed, so the whole-object bit is set instead of a
        // single property bit.
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }

        else if (fieldId == BR.paddingBottom) {
            // Each property bit selects one branch. For example, a paddingBottom change gives
            // dirtyFlags 0x10, which passes 0x13f3 and 0x1011 but no other mask, so only the
            // bottom padding is recomputed and set.
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.paddingLeft) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.paddingRight) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.paddingTop) {
            synchronized (this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.alpha) {
            synchronized (this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.backgroundColor) {
            synchronized (this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStyleControlBorderStyle(SCUIBorderStyle StyleControlBorderStyle, int fieldId) {
        // Only _all is handled for the border style; a single-property notification from it
        // returns false and triggers nothing.
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }

        return false;
    }
    private boolean onChangeElementVM(SCUIElementVM ElementVM, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }

        else if (fieldId == BR.disabled) {
            synchronized (this) {
                    // Bit 0x400 is matched only by 0x1404, which updates the Switch's enabled
                    // state.
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeToogleVM(SCUIToogleVM ToogleVM, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }

        else if (fieldId == BR.checked) {
            synchronized (this) {
                    // Bit 0x800 is matched only by 0x1808, which updates the checked state.
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bit map of dirtyFlags: 0x1 style control, 0x2 border style, 0x4 element view model, 0x8
        // toggle view model, 0x10 to 0x80 padding bottom, left, right and top, 0x100 alpha, 0x200
        // background color, 0x400 disabled, 0x800 checked, 0x1000 invalidate all.
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a change that arrives during
            // this pass sets fresh bits and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float viewModelStylePaddingBottom = 0.0f;
        GradientDrawable viewModelBorderStyleSetBorderSCUIStyleControlBorderStyleSCUIStyleControlBackgroundColor = null;
        SCUIBorderStyle styleControlBorderStyle = null;
        float viewModelStylePaddingTop = 0.0f;
        float viewModelStylePaddingLeft = 0.0f;
        float viewModelStylePaddingRight = 0.0f;
        SCUIStyleControl styleControl = mStyleControl;
        boolean viewModelDisabledInverted = false;
        boolean viewModelChecked = false;
        float viewModelStyleAlpha = 0.0f;
        SCUIElementVM elementVM = mElementVM;
        String styleControlBackgroundColor = null;
        SCUIToogleVM toogleVM = mToogleVM;

        // 0x13f3 is the union of every style-derived mask, so when no style bit and no 0x1000 is
        // set, the whole style section is skipped.
        if ((dirtyFlags & 0x13f3L) != 0L) {


            // With no style control, 0 dp is passed to MatrUtils.convertDpToPixelWithFactor.
            if ((dirtyFlags & 0x1011L) != 0L) {

                    // read MatrUtils.convertDpToPixelWithFactor(styleControl != null ? StyleControl.getPaddingBottom() : 0)
                    viewModelStylePaddingBottom = MatrUtils.convertDpToPixelWithFactor((styleControl != null) ? (styleControl.getPaddingBottom()) : (0));
            }
            // The background depends on both the border style and the background color, so it is
            // rebuilt when either of them, the whole style control, or the invalidate bit changes.
            if ((dirtyFlags & 0x1203L) != 0L) {

                    // read styleControl != null ? styleControl.getBorderStyle() : null
                    styleControlBorderStyle = ((styleControl != null) ? (styleControl.getBorderStyle()) : (null));
                    // read styleControl != null ? styleControl.getBackgroundColor() : null
                    styleControlBackgroundColor = ((styleControl != null) ? (styleControl.getBackgroundColor()) : (null));

                    // Registering slot 1 on the border style read now makes its later _all changes
                    // set 0x2 and rerun this branch; if the style control returns a different
                    // border style, the listener moves to it.
                    updateRegistration(1, styleControlBorderStyle);


                    // read SCUIElementStyle.setBorder(StyleControl.BorderStyle, StyleControl.BackgroundColor)
                    viewModelBorderStyleSetBorderSCUIStyleControlBorderStyleSCUIStyleControlBackgroundColor = SCUIElementStyle.setBorder(styleControlBorderStyle, styleControlBackgroundColor);
            }
            if ((dirtyFlags & 0x1081L) != 0L) {

                    // read MatrUtils.convertDpToPixelWithFactor(styleControl != null ? StyleControl.getPaddingTop() : 0)
                    viewModelStylePaddingTop = MatrUtils.convertDpToPixelWithFactor((styleControl != null) ? (styleControl.getPaddingTop()) : (0));
            }
            if ((dirtyFlags & 0x1021L) != 0L) {

                    // read MatrUtils.convertDpToPixelWithFactor(styleControl != null ? StyleControl.getPaddingLeft() : 0)
                    viewModelStylePaddingLeft = MatrUtils.convertDpToPixelWithFactor((styleControl != null) ? (styleControl.getPaddingLeft()) : (0));
            }
            if ((dirtyFlags & 0x1041L) != 0L) {

                    // read MatrUtils.convertDpToPixelWithFactor(styleControl != null ? StyleControl.getPaddingRight() : 0)
                    viewModelStylePaddingRight = MatrUtils.convertDpToPixelWithFactor((styleControl != null) ? (styleControl.getPaddingRight()) : (0));
            }
            // With no style control, alpha is 0.
            if ((dirtyFlags & 0x1101L) != 0L) {

                    // read styleControl != null ? StyleControl.getAlpha() : 0
                    viewModelStyleAlpha = (float) ((styleControl != null) ? (styleControl.getAlpha()) : (0));
            }
        }
        if ((dirtyFlags & 0x1404L) != 0) {

                // read ElementVM != null ? ElementVM.isDisabled() : false
                viewModelDisabledInverted = (elementVM != null) ? (elementVM.isDisabled()) : (false);

                // read !ViewModelDisabled
                viewModelDisabledInverted = !viewModelDisabledInverted;
        }
        if ((dirtyFlags & 0x1808L) != 0) {

                // read ToogleVM != null ? ToogleVM.isChecked() : false
                viewModelChecked = (toogleVM != null) ? (toogleVM.isChecked()) : (false);
        }
        // Padding goes on the root LinearLayout, while alpha, background, checked and enabled go
        // on the Switch.
        if ((dirtyFlags & 0x1011L) != 0) {
            // api target 1

            ViewBindingAdapter.setPaddingBottom(this.mboundView0, (float) (viewModelStylePaddingBottom));
        }
        if ((dirtyFlags & 0x1021L) != 0) {
            // api target 1

            ViewBindingAdapter.setPaddingLeft(this.mboundView0, (float) (viewModelStylePaddingLeft));
        }
        if ((dirtyFlags & 0x1041L) != 0) {
            // api target 1

            ViewBindingAdapter.setPaddingRight(this.mboundView0, (float) (viewModelStylePaddingRight));
        }
        if ((dirtyFlags & 0x1081L) != 0) {
            // api target 1

            ViewBindingAdapter.setPaddingTop(this.mboundView0, (float) (viewModelStylePaddingTop));
        }
        if ((dirtyFlags & 0x1101L) != 0) {
            // api target 11

            if (getBuildSdkInt() >= 11) {
                this.scuiViewSwitchSwitch.setAlpha(viewModelStyleAlpha);
            }
        }
        if ((dirtyFlags & 0x1203L) != 0) {
            // api target 1

            ViewBindingAdapter.setBackground(this.scuiViewSwitchSwitch, viewModelBorderStyleSetBorderSCUIStyleControlBorderStyleSCUIStyleControlBackgroundColor);
        }
        if ((dirtyFlags & 0x1808L) != 0) {
            // api target 1

            CompoundButtonBindingAdapter.setChecked(this.scuiViewSwitchSwitch, viewModelChecked);
        }
        if ((dirtyFlags & 0x1404L) != 0) {
            // api target 1

            this.scuiViewSwitchSwitch.setEnabled(viewModelDisabledInverted);
        }
    }
}
