/*
 * Applies an SCUIStyleControl to the vertical-container LinearLayout: a background from the border
 * style, alpha, and four paddings that each include the border width. Change events and the setter
 * only set bits in mDirtyFlags under the instance lock and request a rebind. executeBindings then
 * snapshots those bits, recomputes just the affected values and writes them to the view. Listeners
 * sit on two objects, the style control as local field 0 and its current border style as local
 * field 1, and the second registration is refreshed on each pass that may see a new border style.
 */
package com.calsavio.matrui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsavio.matrui.BR;

public class ScuiContainerVerticalcontainerBindingImpl extends ScuiContainerVerticalcontainerBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    /**
     * Bits: 0x1 control set or all its properties changed, 0x2 border style changed, 0x4 alpha,
     * 0x8 bottom, 0x10 left, 0x20 right, 0x40 top, 0x80 invalidateAll. The -1 start marks
     * everything dirty until invalidateAll in the constructor narrows it to 0x80.
     */
    private long mDirtyFlags = -1L;

    public ScuiContainerVerticalcontainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Only the root view is mapped, so bindings holds one entry; there are no includes or
        // id-mapped children.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ScuiContainerVerticalcontainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 gives room for registrations 0 (control) and 1 (border style).
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[0]
            );
        // The tag is cleared and the root tagged so the view is linked to this binding;
        // invalidateAll schedules the initial bind.
        this.scuiContainerVerticalcontainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 alone is enough for a full pass because every mask in executeBindings
                // contains it.
                mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero flags mean some change is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any other variable id, leaving it unset.
        if (BR.styleControl == variableId) {
            setStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStyleControl(@Nullable com.calsavio.matrui.styles.SCUIStyleControl StyleControl) {
        // Listener id 0 follows the new control so its later property changes arrive in
        // onFieldChange; setting 0x1 refreshes the background, alpha and every padding.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the registration id; true tells the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // A whole-object notice counts as a new control (0x1); each listed property maps to one
        // bit, and any other property returns false and causes no rebind.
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
    private boolean onChangeStyleControlBorderStyle(com.calsavio.matrui.styles.SCUIBorderStyle StyleControlBorderStyle, int fieldId) {
        // Only BR._all from the border style is handled; its 0x2 bit lies in every mask that uses
        // border data.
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
        // Reading and zeroing under the lock lets events that land during this pass queue another
        // pass rather than be wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int styleControlPaddingRight = 0;
        int styleControlBorderStylePadding = 0;
        int styleControlPaddingBottom = 0;
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        float paddingLeftInPixelInt = 0f;
        android.graphics.drawable.StateListDrawable borderStyleControlBorderStyle = null;
        float paddingBottomInPixelInt = 0f;
        int styleControlPaddingLeft = 0;
        int styleControlPaddingTop = 0;
        float paddingTopInPixelInt = 0f;
        float styleControlAlpha = 0f;
        float paddingRightInPixelInt = 0f;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        int styleControlBorderStyleBorderWidth = 0;

        // Defaults of zero and null stay in place when the control is null, so padding and alpha
        // become zero and the background comes from setBorderList with nulls.
        if ((dirtyFlags & 0xffL) != 0) {


            // The raw bottom padding is read here; the border width is added inside the next
            // block.
            if (((dirtyFlags & 0x8bL) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.paddingBottom
                        styleControlPaddingBottom = styleControl.getPaddingBottom();
                    }
            }
            // Every border-dependent block sits in or under this mask (every bit but alpha), so
            // the border width is known before any padding adds it.
            if (((dirtyFlags & 0xfbL) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.borderStyle
                        styleControlBorderStyle = styleControl.getBorderStyle();
                    }
                    // Re-registering with the current border style keeps listener 1 on the object
                    // the control now holds.
                    updateRegistration(1, styleControlBorderStyle);


                    if (styleControlBorderStyle != null) {
                        // read styleControl.borderStyle.borderWidth
                        styleControlBorderStyleBorderWidth = styleControlBorderStyle.getBorderWidth();
                    }
                // Top, left and right each add this value below; bottom adds the width directly in
                // the next block.
                if (((dirtyFlags & 0xf3L) != 0)) {



                        // border width added to the top, left and right padding
                        styleControlBorderStylePadding = styleControlBorderStyleBorderWidth;
                }
                // Example: bottom 10 with border width 3 yields 13 before conversion; with no
                // border style the width stays 0 and bottom stays 10.
                if (((dirtyFlags & 0x8bL) != 0)) {

                        // read styleControl.paddingBottom + styleControl.borderStyle.borderWidth
                        styleControlPaddingBottom = styleControlPaddingBottom + styleControlBorderStyleBorderWidth;
                    // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingBottom + styleControl.borderStyle.borderWidth)
                    paddingBottomInPixelInt = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingBottom);
                }
                // The background is rebuilt only on a control, border-style or full change (0x83),
                // never for a lone padding or alpha change.
                if (((dirtyFlags & 0x83L) != 0)) {

                        // read com.calsavio.matrui.styles.SCUIElementStyle.setBorderList(styleControl.borderStyle, styleControl)
                        borderStyleControlBorderStyle = com.calsavio.matrui.styles.SCUIElementStyle.setBorderList(styleControlBorderStyle, styleControl);
                }
            }
            if (((dirtyFlags & 0xc3L) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.paddingTop
                        styleControlPaddingTop = styleControl.getPaddingTop();
                    }
                    // read styleControl.paddingTop + styleControl.borderStyle.borderWidth
                    styleControlPaddingTop = (styleControlPaddingTop) + (styleControlBorderStylePadding);
                    // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingTop + styleControl.borderStyle.borderWidth)
                    paddingTopInPixelInt = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingTop);
            }
            // Example: a paddingLeft event sets 0x10; it meets 0xfb and 0xf3 but not 0x8b or 0x83,
            // so only the border width and left padding are recomputed, and only setPaddingLeft
            // runs below.
            if (((dirtyFlags & 0x93L) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.paddingLeft
                        styleControlPaddingLeft = styleControl.getPaddingLeft();
                    }
                    // read styleControl.paddingLeft + styleControl.borderStyle.borderWidth
                    styleControlPaddingLeft = (styleControlPaddingLeft) + (styleControlBorderStylePadding);
                    // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingLeft + styleControl.borderStyle.borderWidth)
                    paddingLeftInPixelInt = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingLeft);
            }
            if (((dirtyFlags & 0xa3L) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.paddingRight
                        styleControlPaddingRight = styleControl.getPaddingRight();
                    }
                    // read styleControl.paddingRight + styleControl.borderStyle.borderWidth
                    styleControlPaddingRight = (styleControlPaddingRight) + (styleControlBorderStylePadding);
                    // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingRight + styleControl.borderStyle.borderWidth)
                    paddingRightInPixelInt = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingRight);
            }
            // Alpha needs no border data, so its mask 0x85 is checked on its own.
            if (((dirtyFlags & 0x85L) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.alpha
                        styleControlAlpha = styleControl.getAlpha();
                    }
            }
        }
        // Each write uses the mask that computed its value, so nothing is set from an uncomputed
        // default.
        if ((dirtyFlags & 0x83L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.scuiContainerVerticalcontainer, borderStyleControlBorderStyle);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            // View.setAlpha needs API level 11 or later, so older builds skip it.
            if (getBuildSdkInt() >= 11) {
                    this.scuiContainerVerticalcontainer.setAlpha(styleControlAlpha);
            }
        }
        if ((dirtyFlags & 0x8bL) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.scuiContainerVerticalcontainer, paddingBottomInPixelInt);
        }
        if ((dirtyFlags & 0x93L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.scuiContainerVerticalcontainer, paddingLeftInPixelInt);
        }
        if ((dirtyFlags & 0xa3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.scuiContainerVerticalcontainer, paddingRightInPixelInt);
        }
        if ((dirtyFlags & 0xc3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.scuiContainerVerticalcontainer, paddingTopInPixelInt);
        }
    }
}
