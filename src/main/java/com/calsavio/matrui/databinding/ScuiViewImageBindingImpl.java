/*
 * Applies one style object to an image layout. Alpha, background and the four paddings go to the
 * root LinearLayout, and a scale type goes to the ImageView. The style object sits in registration
 * slot 0 and its nested border style in slot 1. executeBindings re-registers slot 1 each time it
 * rebuilds the background, so changes inside the current border style also mark the background
 * dirty. Property callbacks each set one bit, and executeBindings recomputes and applies only the
 * values whose masks contain a set bit; bit 0x200 from invalidateAll matches every mask.
 */
package com.calsavio.matrui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;

public class ScuiViewImageBindingImpl extends ScuiViewImageBinding  {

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

    public ScuiViewImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two bound views: index 0 is the root LinearLayout and index 1 the ImageView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ScuiViewImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two slots: 0 for the style object set in setStyleControl, and 1 for its border style,
        // which is registered during executeBindings.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.scuiViewImageImageView.setTag(null);
        setRootTag(root);
        // The first pass runs with a null style object and uses the defaults in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x200 belongs to every mask in executeBindings, so every value is recomputed
                // and applied.
                mDirtyFlags = 0x200L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // styleControl is the only variable this layout accepts; any other id returns false.
        if (BR.styleControl == variableId) {
            setStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStyleControl(@Nullable com.calsavio.matrui.styles.SCUIStyleControl StyleControl) {
        // Slot 0 now follows the new style object, while slot 1 keeps watching the old border
        // style until the next executeBindings re-registers it.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0x1 appears in every value mask (0x211, 0x301, 0x20b, 0x281, 0x221, 0x241,
            // 0x205), so a new style object refreshes everything.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 1 callbacks come from the border style object, not from the style control.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // Each listed property sets its own bit, and BR._all sets 0x1; any id not listed returns
        // false and causes no rebind.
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
        else if (fieldId == BR.backgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        else if (fieldId == BR.paddingBottom) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        else if (fieldId == BR.paddingLeft) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        else if (fieldId == BR.paddingRight) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
        }
        else if (fieldId == BR.paddingTop) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
        }
        else if (fieldId == BR.mode) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeStyleControlBorderStyle(com.calsavio.matrui.styles.SCUIBorderStyle StyleControlBorderStyle, int fieldId) {
        // Only a whole-object notification is acted on, and other property ids return false. Bit
        // 0x2 lies only in mask 0x20b, so the background is rebuilt.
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
        synchronized(this) {
            // Taking and clearing the bits under the lock lets changes made during the pass set
            // fresh bits for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null style object: each padding is converted from 0, null goes to setModeImage,
        // and alpha stays 0f, leaving the root fully transparent.
        float styleControlPaddingBottom = 0f;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        float styleControlAlpha = 0f;
        java.lang.String styleControlBackgroundColor = null;
        android.graphics.drawable.GradientDrawable styleControlBorder = null;
        float styleControlPaddingTop1 = 0f;
        float styleControlPaddingLeft1 = 0f;
        float styleControlPaddingRight1 = 0f;
        android.widget.ImageView.ScaleType styleControlModeImage = null;
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;

        // 0x3ff covers all ten bits, so any pending change enters this block.
        if ((dirtyFlags & 0x3ffL) != 0) {
            // Example: a paddingLeft callback sets 0x20; 0x20 & 0x211 is zero and 0x20 & 0x221 is
            // not, so only the left padding is recomputed and applied.
            if ((dirtyFlags & 0x211L) != 0) {
                // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingBottom)
                styleControlPaddingBottom = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingBottom() : 0);
            }
            if ((dirtyFlags & 0x301L) != 0) {
                // read com.calsavio.matrui.styles.SCUIElementStyle.setModeImage(styleControl.mode)
                styleControlModeImage = com.calsavio.matrui.styles.SCUIElementStyle.setModeImage(styleControl != null ? styleControl.getMode() : null);
            }
            // Border style and background colour are read together because setBorder takes both;
            // bit 0x2 (border style), 0x8 (background colour) or 0x1 (new style object) rebuilds
            // the drawable.
            if ((dirtyFlags & 0x20bL) != 0) {
                if (styleControl != null) {
                    // read styleControl.borderStyle
                    styleControlBorderStyle = styleControl.getBorderStyle();
                    // read styleControl.backgroundColor
                    styleControlBackgroundColor = styleControl.getBackgroundColor();
                }
                // Runs even when the style object is null. Passing null drops the slot 1 listener;
                // a non-null value moves it onto the current border style object.
                updateRegistration(1, styleControlBorderStyle);
                // read com.calsavio.matrui.styles.SCUIElementStyle.setBorder(styleControl.borderStyle, styleControl.backgroundColor)
                styleControlBorder = com.calsavio.matrui.styles.SCUIElementStyle.setBorder(styleControlBorderStyle, styleControlBackgroundColor);
            }
            if ((dirtyFlags & 0x281L) != 0) {
                // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingTop)
                styleControlPaddingTop1 = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingTop() : 0);
            }
            if ((dirtyFlags & 0x221L) != 0) {
                // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingLeft)
                styleControlPaddingLeft1 = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingLeft() : 0);
            }
            if ((dirtyFlags & 0x241L) != 0) {
                // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingRight)
                styleControlPaddingRight1 = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingRight() : 0);
            }
            // Alpha stays 0f when there is no style object.
            if ((dirtyFlags & 0x205L) != 0 && styleControl != null) {
                // read styleControl.alpha
                styleControlAlpha = styleControl.getAlpha();
            }
        }

        if ((dirtyFlags & 0x205L) != 0) {

            // View.setAlpha exists only from API level 11, so older builds skip it.
            if(getBuildSdkInt() >= 11) mboundView0.setAlpha(styleControlAlpha);
        }
        if ((dirtyFlags & 0x20bL) != 0) {

            // Applies the drawable rebuilt from the border style and background colour.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, styleControlBorder);
        }
        if ((dirtyFlags & 0x211L) != 0) {

            // Each side has its own mask, so a change to one padding leaves the other three sides
            // untouched.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, styleControlPaddingBottom);
        }
        if ((dirtyFlags & 0x221L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView0, styleControlPaddingLeft1);
        }
        if ((dirtyFlags & 0x241L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView0, styleControlPaddingRight1);
        }
        if ((dirtyFlags & 0x281L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, styleControlPaddingTop1);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            // Bit 0x100 (mode) or 0x1 updates the scale type from the value that setModeImage
            // returns.
            this.scuiViewImageImageView.setScaleType(styleControlModeImage);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): styleControl
        flag 1 (0x2L): styleControl.borderStyle
        flag 2 (0x4L): styleControl.alpha
        flag 3 (0x8L): styleControl.backgroundColor
        flag 4 (0x10L): styleControl.paddingBottom
        flag 5 (0x20L): styleControl.paddingLeft
        flag 6 (0x40L): styleControl.paddingRight
        flag 7 (0x80L): styleControl.paddingTop
        flag 8 (0x100L): styleControl.mode
        flag 9 (0x200L): null
    flag mapping end*/
}
