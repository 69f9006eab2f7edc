/*
 * Binds styleControl and buttonVM onto the button layout. Style values go to the root FrameLayout
 * (alpha, border background, paddings) and to the text view (gravity, color, size), while buttonVM
 * supplies the text. Setters and observed property changes OR bits into mDirtyFlags and request a
 * rebind. executeBindings reads and clears those bits, recomputes each value whose mask overlaps
 * them, then applies it. Three objects are observed: styleControl in slot 0, buttonVM in slot 1
 * and styleControl's border style in slot 2, and bit 0x2000, present in every mask, forces a full
 * pass.
 */
package com.calsavio.matrui.databinding;

import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIBorderStyle;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIButtonVM;
import com.calsavio.matrutil.MatrUtils;

public class ScuiViewButtonBindingImpl extends ScuiViewButtonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the image button is looked up by id, into slot 2. The root frame (slot 0) and the
        // text view (slot 1) are found by mapBindings through their binding tags. The image button
        // receives no values in executeBindings.
        sViewsWithIds.put(R.id.scui_view_button_imagebutton, 2);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ScuiViewButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ScuiViewButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 3 matches the three observed slots.
        super(bindingComponent, root, 3
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The root frame has no public field in the base class, so it is kept here for
        // executeBindings.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tags left on the root frame and the text view before setRootTag attaches this
        // binding to the root.
        this.scuiViewButtonTextview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only 0x2000, which is in every mask, so all values, including the text, are recomputed.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2000L;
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
     * Accepts the styleControl and buttonVM variable ids and returns false for any other id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.styleControl == variableId) {
            setStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) variable);
        }
        else if (BR.buttonVM == variableId) {
            setButtonVM((com.calsavio.matrui.views.SCUIButtonVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStyleControl(@Nullable SCUIStyleControl StyleControl) {
        // Registers slot 0 on the new styleControl. Bit 0x1 is in every style mask but not in
        // 0x3002, so the text is left alone.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }
    @Override
    public void setButtonVM(@Nullable SCUIButtonVM ButtonVM) {
        // Registers slot 1 on the new buttonVM. Bit 0x2 lies only in 0x3002, so a new buttonVM
        // refreshes only the text.
        updateRegistration(1, ButtonVM);
        this.mButtonVM = ButtonVM;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.buttonVM);
        super.requestRebind();
    }

    /**
     * Slot numbers match the updateRegistration calls: 0 for styleControl, 1 for buttonVM, 2 for
     * the border style. True means the change needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeButtonVM((com.calsavio.matrui.views.SCUIButtonVM) object, fieldId);
            case 2 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
        }
        return false;
    }
    /**
     * Each property id gets its own bit, from 0x8 up to 0x800; BR._all sets 0x1 and so recomputes
     * every style value.
     */
    private boolean onChangeStyleControl(SCUIStyleControl StyleControl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == BR.alpha) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == BR.backgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == BR.paddingBottom) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == BR.paddingLeft) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == BR.paddingRight) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == BR.paddingTop) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == BR.textAlignment) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        if (fieldId == BR.textColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        if (fieldId == BR.fontSize) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * BR._all sets 0x2 and BR.text sets 0x1000, both inside the text mask 0x3002; any other
     * property id returns false.
     */
    private boolean onChangeButtonVM(SCUIButtonVM ButtonVM, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == BR.text) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * A whole-object change of the border style sets 0x4, which is inside mask 0x2015, so the
     * background drawable is rebuilt.
     */
    private boolean onChangeStyleControlBorderStyle(SCUIBorderStyle StyleControlBorderStyle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Example: a textColor change sets 0x400. Of the inner masks only 0x2401 overlaps it, so only
     * the text color is parsed and applied. A buttonVM.text change sets 0x1000, which misses the
     * outer style mask entirely and updates only the text.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        float styleControlAlpha = 0;
        float styleControlPaddingRightInt = 0;
        android.graphics.drawable.GradientDrawable androidxDatabindingAdaptersViewBindingAdapterSetBackgroundStyleControlBorderStyleStyleControlBackgroundColor = null;
        int parseColorStyleControlTextColor = 0;
        float convertPixelsToSpStyleControlFontSizeInt = 0;
        float styleControlPaddingBottomInt0 = 0;
        int setTextAlignmentButtonStyleControlTextAlignmentInt0 = 0;
        float styleControlPaddingLeftInt = 0;
        float styleControlPaddingTopInt = 0;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        java.lang.String styleControlBackgroundColor = null;
        java.lang.String buttonVMText = null;
        // Reads and resets the flags under the lock, so bits set during this pass stay for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        com.calsavio.matrui.views.SCUIButtonVM buttonVM = mButtonVM;

        // 0x2ffd holds every style bit plus 0x2000 but excludes the buttonVM bits 0x2 and 0x1000,
        // so a buttonVM-only change skips all style reads.
        if ((dirtyFlags & 0x2ffdL) != 0) {
            // 0x2015 is bits 0, 2, 4 and 13: styleControl, borderStyle, backgroundColor, or
            // invalidate all.
            if ((dirtyFlags & 0x2015L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.backgroundColor
                        styleControlBackgroundColor = styleControl.getBackgroundColor();
                        // read styleControl.borderStyle
                        styleControlBorderStyle = styleControl.getBorderStyle();
                    }
                    // Moves slot 2 to the border style just read, so a replaced borderStyle object
                    // becomes the one observed; the value is null when styleControl is null.
                    updateRegistration(2, styleControlBorderStyle);

                    androidxDatabindingAdaptersViewBindingAdapterSetBackgroundStyleControlBorderStyleStyleControlBackgroundColor = SCUIElementStyle.setBorder(styleControlBorderStyle, styleControlBackgroundColor);
            }
            if ((dirtyFlags & 0x2081L) != 0) {

                    // read styleControl.paddingRight
                    styleControlPaddingRightInt = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingRight() : 0);
            }
            if ((dirtyFlags & 0x2009L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.alpha
                        styleControlAlpha = styleControl.getAlpha();
                    }
            }
            // The int returned is applied as the text view's gravity rather than through
            // setTextAlignment. With no styleControl, setTextAlignmentButton receives null.
            if ((dirtyFlags & 0x2201L) != 0) {

                    // read com.calsavio.matrui.styles.SCUIElementStyle.setTextAlignmentButton(styleControl.getTextAlignment())
                    setTextAlignmentButtonStyleControlTextAlignmentInt0 = SCUIElementStyle.setTextAlignmentButton(styleControl != null ? styleControl.getTextAlignment() : null);
            }
            // 0x2801 is bits 0, 11 and 13: styleControl, fontSize, or invalidate all.
            if ((dirtyFlags & 0x2801L) != 0) {

                    // read com.calsavio.matrutil.MatrUtils.convertPixelsToSp(styleControl.getFontSize())
                    convertPixelsToSpStyleControlFontSizeInt = MatrUtils.convertPixelsToSp(styleControl != null ? styleControl.getFontSize() : 0);
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so an
            // unrecognised textColor makes executeBindings throw.
            if ((dirtyFlags & 0x2401L) != 0) {

                    // read styleControl.textColor
                    parseColorStyleControlTextColor = Color.parseColor(styleControl != null ? styleControl.getTextColor() : null);
            }
            if ((dirtyFlags & 0x2021L) != 0) {

                    // read styleControl.paddingBottom
                    styleControlPaddingBottomInt0 = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingBottom() : 0);
            }
            if ((dirtyFlags & 0x2101L) != 0) {

                    // read styleControl.paddingTop
                    styleControlPaddingTopInt = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingTop() : 0);
            }
            if ((dirtyFlags & 0x2041L) != 0) {

                    // read styleControl.paddingLeft
                    styleControlPaddingLeftInt = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingLeft() : 0);
            }
        }
        // This read sits outside the style block because the outer mask excludes the buttonVM
        // bits; 0x3002 is bits 1, 12 and 13.
        if ((dirtyFlags & 0x3002L) != 0) {

                // With a null buttonVM, buttonVMText stays null and the text view is given null.
                if (buttonVM != null) {
                    // read buttonVM.text
                    buttonVMText = buttonVM.getText();
                }
        }
        // Alpha is read only when styleControl is non-null, so without one the button frame gets
        // alpha 0 and is fully transparent.
        if ((dirtyFlags & 0x2009L) != 0) {

            // View.setAlpha needs API 11, hence the build-SDK check.
            if (getBuildSdkInt() >= 11) {
                this.mboundView0.setAlpha(styleControlAlpha);
            }
        }
        if ((dirtyFlags & 0x2015L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidxDatabindingAdaptersViewBindingAdapterSetBackgroundStyleControlBorderStyleStyleControlBackgroundColor);
        }
        if ((dirtyFlags & 0x2021L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, styleControlPaddingBottomInt0);
        }
        if ((dirtyFlags & 0x2041L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView0, styleControlPaddingLeftInt);
        }
        if ((dirtyFlags & 0x2081L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView0, styleControlPaddingRightInt);
        }
        if ((dirtyFlags & 0x2101L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, styleControlPaddingTopInt);
        }
        if ((dirtyFlags & 0x2201L) != 0) {

            this.scuiViewButtonTextview.setGravity(setTextAlignmentButtonStyleControlTextAlignmentInt0);
        }
        if ((dirtyFlags & 0x3002L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scuiViewButtonTextview, buttonVMText);
        }
        if ((dirtyFlags & 0x2401L) != 0) {

            this.scuiViewButtonTextview.setTextColor(parseColorStyleControlTextColor);
        }
        // The value from convertPixelsToSp is passed to TextViewBindingAdapter.setTextSize
        // unchanged.
        if ((dirtyFlags & 0x2801L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.scuiViewButtonTextview, convertPixelsToSpStyleControlFontSizeInt);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): styleControl
        flag 1 (0x2L): buttonVM
        flag 2 (0x4L): styleControl.borderStyle
        flag 3 (0x8L): styleControl.alpha
        flag 4 (0x10L): styleControl.backgroundColor
        flag 5 (0x20L): styleControl.paddingBottom
        flag 6 (0x40L): styleControl.paddingLeft
        flag 7 (0x80L): styleControl.paddingRight
        flag 8 (0x100L): styleControl.paddingTop
        flag 9 (0x200L): styleControl.textAlignment
        flag 10 (0x400L): styleControl.textColor
        flag 11 (0x800L): styleControl.fontSize
        flag 12 (0x1000L): buttonVM.text
        flag 13 (0x2000L): invalidate all
    flag mapping end*/
}
