/*
 * Binds a label layout, a LinearLayout root holding one TextView, to three observable inputs: a
 * style control, a label view model and an element view model. Setters and property-change
 * callbacks only record what changed as bits in mDirtyFlags and ask for a rebind. executeBindings
 * later takes those bits, recomputes just the affected values from the current inputs and pushes
 * them onto the two views. Background and paddings go to the root, alpha to both views, and text,
 * enabled state, gravity, color and size to the TextView. Every read and write of mDirtyFlags
 * happens under the instance lock.
 */
package com.calsavio.matrui.databinding;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.styles.SCUIBorderStyle;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUILabelVM;
import com.calsavio.matrutil.MatrUtils;

public class ScuiViewLabelBindingImpl extends ScuiViewLabelBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Finds the two bound views in the inflated tree and hands them to the private constructor:
     * index 0 is the root LinearLayout and index 1 is the TextView.
     */
    public ScuiViewLabelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ScuiViewLabelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable slots this binding registers: style control, label
        // view model, element view model and the style control's border style, matching the four
        // cases in onFieldChange.
        super(bindingComponent, root, 4
            , (TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing the tags drops the markers used to find the views during mapping. setRootTag
        // then ties the root to this binding, and invalidateAll schedules the first full bind.
        this.mboundView0.setTag(null);
        this.scuiViewLabelTextview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Setting only bit 0x8000 is enough for a full bind because every mask tested in
        // executeBindings includes 0x8000.
        synchronized(this) {
                mDirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including bits set by setters or property changes that
        // have not been bound yet.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id this layout does not declare, so the caller can tell the
        // variable was not applied. A value of the wrong type for a known id fails at the cast
        // instead.
        boolean variableSet = true;
        if (BR.styleControl == variableId) {
            setStyleControl((SCUIStyleControl) variable);
        }
        else if (BR.labelVM == variableId) {
            setLabelVM((SCUILabelVM) variable);
        }
        else if (BR.elementVM == variableId) {
            setElementVM((SCUIElementVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStyleControl(@Nullable SCUIStyleControl StyleControl) {
        // Registering under slot 0 routes the new style control's property changes into
        // onChangeStyleControl. Bit 0x1 is part of every style mask, so the next bind recomputes
        // every style-derived value, not just one.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }
    public void setLabelVM(@Nullable SCUILabelVM LabelVM) {
        // Slot 1 and bit 0x2 make the next bind reread the text. If null is passed, the TextView
        // is later given a null text.
        updateRegistration(1, LabelVM);
        this.mLabelVM = LabelVM;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.labelVM);
        super.requestRebind();
    }
    public void setElementVM(@Nullable SCUIElementVM ElementVM) {
        // Slot 2 and bit 0x4 make the next bind recompute the enabled state. With a null element
        // view model the TextView ends up enabled.
        updateRegistration(2, ElementVM);
        this.mElementVM = ElementVM;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.elementVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeLabelVM((SCUILabelVM) object, fieldId);
            case 2 :
                return onChangeElementVM((SCUIElementVM) object, fieldId);
            case 3 :
                return onChangeStyleControlBorderStyle((SCUIBorderStyle) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(SCUIStyleControl StyleControl, int fieldId) {
        // Each known property sets its own bit, so only the matching value is recomputed, while
        // BR._all sets 0x1 and recomputes them all. For example, a paddingLeft change sets 0x80,
        // and in executeBindings only the 0x8081 check inside the style block then matches.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.backgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.alpha) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.paddingBottom) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.paddingLeft) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.paddingRight) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.paddingTop) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.textAlignment) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.textColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.fontSize) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // Properties this layout does not use return false, so they cause no rebind.
        return false;
    }
    private boolean onChangeLabelVM(SCUILabelVM LabelVM, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.text) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeElementVM(SCUIElementVM ElementVM, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.disabled) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStyleControlBorderStyle(SCUIBorderStyle StyleControlBorderStyle, int fieldId) {
        // Only whole-object changes are tracked for the border style. Its bit 0x8 is in the 0x8019
        // mask, so such a change rebuilds the background.
        if (fieldId == BR._all) {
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
        // Copying and clearing the flags inside one lock means a change arriving while the views
        // are being updated sets a fresh bit for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GradientDrawable styleControlBorder = null;
        float styleControlPaddingRight = 0f;
        float styleControlAlpha = 0f;
        int styleControlGravity = 0;
        float styleControlFontSize = 0f;
        int styleControlTextColor = 0;
        float styleControlPaddingBottom = 0f;
        float styleControlPaddingTop = 0f;
        float styleControlPaddingLeft = 0f;
        String labelVMText = null;
        boolean elementVMEnabled = false;
        // The inputs are read once into locals, so the whole pass works from one set of references
        // even if a setter runs meanwhile.
        SCUIStyleControl styleControl = mStyleControl;
        SCUILabelVM labelVM = mLabelVM;
        SCUIElementVM elementVM = mElementVM;

        // 0x9ff9 covers every style bit plus 0x8000 and leaves out the label and element bits. A
        // text or disabled change on its own therefore skips all style work.
        if ((dirtyFlags & 0x9ff9L) != 0) {
            if ((dirtyFlags & 0x8019L) != 0) {
                String backgroundColor = null;
                SCUIBorderStyle borderStyle = null;
                if (styleControl != null) {
                    backgroundColor = styleControl.getBackgroundColor();
                    borderStyle = styleControl.getBorderStyle();
                }
                // observe the border style so its changes trigger a rebind
                updateRegistration(3, borderStyle);
                // Background color and border style are combined into one drawable, so a change to
                // either (bit 0x10 or 0x8) rebuilds it from both values.
                styleControlBorder = SCUIElementStyle.setBorder(borderStyle, backgroundColor);
            }
            if ((dirtyFlags & 0x8101L) != 0) {
                styleControlPaddingRight = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingRight() : 0);
            }
            // When styleControl is null, alpha keeps its 0f default, and that value is still
            // applied to both views below.
            if ((dirtyFlags & 0x8021L) != 0 && styleControl != null) {
                styleControlAlpha = styleControl.getAlpha();
            }
            if ((dirtyFlags & 0x8401L) != 0) {
                styleControlGravity = SCUIElementStyle.setTextAlignment(styleControl != null ? styleControl.getTextAlignment() : null);
            }
            if ((dirtyFlags & 0x9001L) != 0) {
                styleControlFontSize = MatrUtils.convertPixelsToSp(styleControl != null ? styleControl.getFontSize() : 0);
            }
            if ((dirtyFlags & 0x8801L) != 0) {
                String textColor = styleControl != null ? styleControl.getTextColor() : null;
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse. A
                // null color reapplies the TextView's current color, so it stays unchanged.
                styleControlTextColor = textColor != null ? Color.parseColor(textColor) : this.scuiViewLabelTextview.getCurrentTextColor();
            }
            if ((dirtyFlags & 0x8041L) != 0) {
                styleControlPaddingBottom = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingBottom() : 0);
            }
            if ((dirtyFlags & 0x8201L) != 0) {
                styleControlPaddingTop = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingTop() : 0);
            }
            if ((dirtyFlags & 0x8081L) != 0) {
                styleControlPaddingLeft = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingLeft() : 0);
            }
        }
        // Bit 0x2000 covers a text change on the same label view model, and bit 0x2 covers a new
        // view model. A null view model leaves the text null.
        if ((dirtyFlags & 0xa002L) != 0 && labelVM != null) {
            labelVMText = labelVM.getText();
        }
        if ((dirtyFlags & 0xc004L) != 0) {
            // The view model exposes a disabled flag, so it is negated here. A null view model
            // counts as not disabled, giving true.
            elementVMEnabled = !(elementVM != null ? elementVM.isDisabled() : false);
        }

        // From here on, each view setter runs only under the same mask used to compute its value.
        // A local left at its default because its computation was skipped is therefore never
        // written.
        if ((dirtyFlags & 0x8019L) != 0) {
                ViewBindingAdapter.setBackground(this.mboundView0, styleControlBorder);
        }
        // Alpha is applied only when the build SDK level reported by the base class is 11 or
        // higher.
        if (((dirtyFlags & 0x8021L) != 0) && (getBuildSdkInt() >= 11)) {
            // api target 11
                this.mboundView0.setAlpha(styleControlAlpha);
                this.scuiViewLabelTextview.setAlpha(styleControlAlpha);
        }
        if ((dirtyFlags & 0x8041L) != 0) {
                // Padding is set on the root layout only, one side per flag, each side taking the
                // value computed above.
                ViewBindingAdapter.setPaddingBottom(this.mboundView0, styleControlPaddingBottom);
        }
        if ((dirtyFlags & 0x8081L) != 0) {
                ViewBindingAdapter.setPaddingLeft(this.mboundView0, styleControlPaddingLeft);
        }
        if ((dirtyFlags & 0x8101L) != 0) {
                ViewBindingAdapter.setPaddingRight(this.mboundView0, styleControlPaddingRight);
        }
        if ((dirtyFlags & 0x8201L) != 0) {
                ViewBindingAdapter.setPaddingTop(this.mboundView0, styleControlPaddingTop);
        }
        if ((dirtyFlags & 0xc004L) != 0) {
                // The enabled state goes to the TextView only; the root layout's enabled state is
                // not touched.
                this.scuiViewLabelTextview.setEnabled(elementVMEnabled);
        }
        if ((dirtyFlags & 0x8401L) != 0) {
                this.scuiViewLabelTextview.setGravity(styleControlGravity);
        }
        if ((dirtyFlags & 0xa002L) != 0) {
                TextViewBindingAdapter.setText(this.scuiViewLabelTextview, labelVMText);
        }
        if ((dirtyFlags & 0x8801L) != 0) {
                this.scuiViewLabelTextview.setTextColor(styleControlTextColor);
        }
        if ((dirtyFlags & 0x9001L) != 0) {
                TextViewBindingAdapter.setTextSize(this.scuiViewLabelTextview, styleControlFontSize);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): styleControl
        flag 1 (0x2L): labelVM
        flag 2 (0x4L): elementVM
        flag 3 (0x8L): styleControl.borderStyle
        flag 4 (0x10L): styleControl.backgroundColor
        flag 5 (0x20L): styleControl.alpha
        flag 6 (0x40L): styleControl.paddingBottom
        flag 7 (0x80L): styleControl.paddingLeft
        flag 8 (0x100L): styleControl.paddingRight
        flag 9 (0x200L): styleControl.paddingTop
        flag 10 (0x400L): styleControl.textAlignment
        flag 11 (0x800L): styleControl.textColor
        flag 12 (0x1000L): styleControl.fontSize
        flag 13 (0x2000L): labelVM.text
        flag 14 (0x4000L): elementVM.disabled
        flag 15 (0x8000L): set by invalidateAll
    flag mapping end*/

}
