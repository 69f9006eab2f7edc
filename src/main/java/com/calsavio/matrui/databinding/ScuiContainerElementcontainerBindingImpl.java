/*
 * Concrete binding that pushes a SCUIStyleControl onto the element container's LinearLayout:
 * alpha, a background built from the border style, and four paddings. Setting the variable, a
 * change to an observed field, or invalidateAll sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears the bits and reapplies only the properties whose masks
 * match. Slot 0 observes the style control and slot 1 its border style, which is re-registered
 * whenever the background is recomputed.
 */
package com.calsavio.matrui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.styles.SCUIBorderStyle;
import com.calsavio.matrui.styles.SCUIStyleControl;

public class ScuiContainerElementcontainerBindingImpl extends ScuiContainerElementcontainerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * mapBindings yields a one-entry array whose entry is the root LinearLayout, passed up as the
     * container field; 2 is the number of observed slots.
     */
    public ScuiContainerElementcontainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ScuiContainerElementcontainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[0]
            );
        // Clears the tag the layout left on the root; setRootTag then marks the root as owned by
        // this binding.
        this.scuiContainerElementcontainer.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies the whole style.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the full-invalidation bit; every mask in executeBindings includes it.
                mDirtyFlags = 0x80L;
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

    /**
     * Accepts only the styleControl id; any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.styleControl == variableId) {
            setStyleControl((SCUIStyleControl) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStyleControl(@Nullable SCUIStyleControl StyleControl) {
        // Moves the slot-0 observer to the new style control, so changes on the old one no longer
        // mark this binding dirty.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0x1 means the whole variable was replaced; every property mask includes it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }

    /**
     * Returns true only when a bit was marked, which is what makes the binding schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((SCUIBorderStyle) object, fieldId);
        }
        return false;
    }

    /**
     * Bits: 0x1 whole style control, 0x4 alpha, 0x8 paddingBottom, 0x10 paddingLeft, 0x20
     * paddingRight, 0x40 paddingTop. Any other field returns false and causes no rebind.
     */
    private boolean onChangeStyleControl(SCUIStyleControl ObservableStyleControl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.alpha) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.paddingBottom) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.paddingLeft) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.paddingRight) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.paddingTop) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Any change notified on the border style sets 0x2, which recomputes only the background.
     */
    private boolean onChangeStyleControlBorderStyle(SCUIBorderStyle ObservableBorderStyle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and clear happen under the lock, so changes arriving while bindings run set
        // fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float paddingLeftStyleControlGetPaddingLeft = 0f;
        android.graphics.drawable.StateListDrawable stylecontrolSetBorderListBorderStyleStyleControl = null;
        float paddingRightStyleControlGetPaddingRight = 0f;
        float alphaFloat = 0f;
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        float paddingBottomStyleControlIntConvertDpToPixelWithFactorStyleControlGetPaddingBottomJavaLangInt = 0f;
        com.calsavio.matrui.styles.SCUIBorderStyle borderStyle = null;
        float paddingTopStyleControlIntConvertDpToPixelWithFactorStyleControlGetPaddingTopJavaLangInt = 0f;

        // Each mask is 0x80 plus 0x1 plus one property bit. For example, a paddingLeft change sets
        // 0x10, which matches only 0x91, so only the left padding is recomputed and applied.
        if ((dirtyFlags & 0xffL) != 0) {


            if ((dirtyFlags & 0x89L) != 0) {

                    // read styleControl.paddingBottom
                    int styleControlPaddingBottom = (styleControl) != null ? styleControl.getPaddingBottom() : 0;
                    // read MatrUtils.convertDpToPixelWithFactor(int)
                    paddingBottomStyleControlIntConvertDpToPixelWithFactorStyleControlGetPaddingBottomJavaLangInt = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingBottom);
            }
            if ((dirtyFlags & 0x83L) != 0) {


                    // read styleControl.borderStyle
                    borderStyle = (styleControl) != null ? styleControl.getBorderStyle() : null;

                    // Observes the current border style in slot 1, replacing any earlier one.
                    updateRegistration(1, borderStyle);
                    // read SCUIElementStyle.setBorderList(SCUIBorderStyle,SCUIStyleControl)
                    stylecontrolSetBorderListBorderStyleStyleControl = com.calsavio.matrui.styles.SCUIElementStyle.setBorderList(borderStyle, styleControl);
            }
            if ((dirtyFlags & 0xc1L) != 0) {

                    // read styleControl.paddingTop
                    int styleControlPaddingTop = (styleControl) != null ? styleControl.getPaddingTop() : 0;
                    // read MatrUtils.convertDpToPixelWithFactor(int)
                    paddingTopStyleControlIntConvertDpToPixelWithFactorStyleControlGetPaddingTopJavaLangInt = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingTop);
            }
            if ((dirtyFlags & 0x91L) != 0) {

                    // read styleControl.paddingLeft
                    int styleControlPaddingLeft = (styleControl) != null ? styleControl.getPaddingLeft() : 0;
                    // read MatrUtils.convertDpToPixelWithFactor(int)
                    paddingLeftStyleControlGetPaddingLeft = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingLeft);
            }
            if ((dirtyFlags & 0xa1L) != 0) {

                    // read styleControl.paddingRight
                    int styleControlPaddingRight = (styleControl) != null ? styleControl.getPaddingRight() : 0;
                    // read MatrUtils.convertDpToPixelWithFactor(int)
                    paddingRightStyleControlGetPaddingRight = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingRight);
            }
            if ((dirtyFlags & 0x85L) != 0) {

                    // read styleControl.alpha

                    if(styleControl != null){alphaFloat = styleControl.getAlpha();}
            }
        }
        if ((dirtyFlags & 0x85L) != 0) {

            // View.setAlpha exists from API 11; below that, alpha is not applied.
            if (getBuildSdkInt() >= 11) {
                this.scuiContainerElementcontainer.setAlpha(alphaFloat);
            }
        }
        if ((dirtyFlags & 0x83L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.scuiContainerElementcontainer, stylecontrolSetBorderListBorderStyleStyleControl);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.scuiContainerElementcontainer, paddingBottomStyleControlIntConvertDpToPixelWithFactorStyleControlGetPaddingBottomJavaLangInt);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.scuiContainerElementcontainer, paddingLeftStyleControlGetPaddingLeft);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.scuiContainerElementcontainer, paddingRightStyleControlGetPaddingRight);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.scuiContainerElementcontainer, paddingTopStyleControlIntConvertDpToPixelWithFactorStyleControlGetPaddingTopJavaLangInt);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
