/*
 * Keeps one horizontal-container LinearLayout in step with an SCUIStyleControl: its alpha, its
 * border background and its four paddings. The setter and the change callbacks only OR bits into
 * the shared mDirtyFlags under the instance lock and ask for a rebind. executeBindings later takes
 * and clears those bits, recomputes only the values whose bits are set, and writes them to the
 * view. The style control is watched as local field 0 and its border style as local field 1, so a
 * change to either reaches onFieldChange. Each padding is the style padding plus the border width,
 * passed through MatrUtils.convertDpToPixelWithFactor before it is set.
 */
package com.calsavio.matrui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsavio.matrui.BR;

public class ScuiContainerHorizontalcontainerBindingImpl extends ScuiContainerHorizontalcontainerBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    /**
     * Bit map: 0x1 control replaced or fully changed, 0x2 border style changed, 0x4 alpha, 0x8
     * bottom, 0x10 left, 0x20 right, 0x40 top, 0x80 full invalidation. Starting at -1 sets every
     * bit until the constructor's invalidateAll replaces it with 0x80.
     */
    private long mDirtyFlags = -1L;

    public ScuiContainerHorizontalcontainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings looks up a single view, the root, which arrives as bindings[0]; with no
        // included layouts or id-mapped children, both tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ScuiContainerHorizontalcontainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are reserved, 0 for the style control and 1 for its border style,
        // matching the updateRegistration ids used below.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[0]
            );
        // Clearing the layout tag and tagging the root ties this view to this binding;
        // invalidateAll then forces the first full bind.
        this.scuiContainerHorizontalcontainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is part of every mask in executeBindings, so the next pass recomputes and
                // applies all values.
                mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change has not yet reached the view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the styleControl id is accepted; any other id returns false so the caller knows
        // this layout has no such variable.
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
        // Registering id 0 moves the change listener to the new control so its property changes
        // reach onFieldChange; bit 0x1 is in every mask, so the next pass refreshes every
        // property.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding hear of the swap before the rebind is scheduled.
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The id is the one given to updateRegistration; returning true marks the binding dirty
        // and schedules a rebind, false ignores the event.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // BR._all means any property may have changed, so it is treated like replacing the
        // control; each named property sets only its own bit, and unknown properties return false.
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
        // Only a whole-object notification on the border style is tracked; its bit 0x2 is in every
        // mask that uses border data.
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
        // Taking and clearing the flags under the lock means a change arriving while values are
        // computed sets fresh bits and gets its own pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int styleControlPaddingRight = 0;
        int styleControlBorderStylePadding = 0;
        int styleControlPaddingBottom = 0;
        int styleControlPaddingLeft = 0;
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        float paddingLeftInPixelInt = 0f;
        android.graphics.drawable.StateListDrawable borderStyleControlBorderStyle = null;
        float paddingBottomInPixelInt = 0f;
        int styleControlPaddingTop = 0;
        float styleControlAlpha = 0f;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        int styleControlBorderStyleBorderWidth = 0;
        float paddingRightInPixelInt = 0f;
        float paddingTopInPixelInt = 0f;

        // All values start at zero or null, so with a null style control the view gets zero
        // padding, zero alpha and the border list built from nulls.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0x8b covers bottom padding (0x8), border style (0x2), control (0x1) and full
            // invalidation (0x80); the raw bottom is read here and the border width is added
            // further down.
            if (((dirtyFlags & 0x8bL) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.paddingBottom
                        styleControlPaddingBottom = styleControl.getPaddingBottom();
                    }
            }
            // 0xfb is every bit except alpha; the top, left and right masks are subsets of 0xf3
            // inside it, so the border width is always known before those blocks add it.
            if (((dirtyFlags & 0xfbL) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.borderStyle
                        styleControlBorderStyle = styleControl.getBorderStyle();
                    }
                    // Re-registering on each pass keeps listener id 1 on whichever border style
                    // the control now holds, so its changes reach onFieldChange case 1.
                    updateRegistration(1, styleControlBorderStyle);


                    if (styleControlBorderStyle != null) {
                        // read styleControl.borderStyle.borderWidth
                        styleControlBorderStyleBorderWidth = styleControlBorderStyle.getBorderWidth();
                    }
                if (((dirtyFlags & 0xf3L) != 0)) {



                        // border width added to the top, left and right padding
                        styleControlBorderStylePadding = styleControlBorderStyleBorderWidth;
                }
                // Example: paddingBottom 6 and borderWidth 2 give 8, which is converted and later
                // set as the bottom padding.
                if (((dirtyFlags & 0x8bL) != 0)) {

                        // read styleControl.paddingBottom + styleControl.borderStyle.borderWidth
                        styleControlPaddingBottom = styleControlPaddingBottom + styleControlBorderStyleBorderWidth;
                    // read com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControl.paddingBottom + styleControl.borderStyle.borderWidth)
                    paddingBottomInPixelInt = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor(styleControlPaddingBottom);
                }
                // The background depends only on the control, its border style (0x1, 0x2) or a
                // full invalidation, not on any padding or alpha bit.
                if (((dirtyFlags & 0x83L) != 0)) {

                        // read com.calsavio.matrui.styles.SCUIElementStyle.setBorderList(styleControl.borderStyle, styleControl)
                        borderStyleControlBorderStyle = com.calsavio.matrui.styles.SCUIElementStyle.setBorderList(styleControlBorderStyle, styleControl);
                }
            }
            // Example: a paddingTop change sets 0x40; it passes 0xfb and 0xf3 so the width is
            // re-read, fails 0x8b and 0x83, and here top 4 plus width 2 gives 6 to convert; only
            // the top padding is reapplied.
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
            // Alpha (0x85) needs no border data, so it is read outside the 0xfb block.
            if (((dirtyFlags & 0x85L) != 0)) {

                    if (styleControl != null) {
                        // read styleControl.alpha
                        styleControlAlpha = styleControl.getAlpha();
                    }
            }
        }
        if ((dirtyFlags & 0x85L) != 0) {

            // View.setAlpha is available from API level 11, so older builds skip it.
            if (getBuildSdkInt() >= 11) {
                    this.scuiContainerHorizontalcontainer.setAlpha(styleControlAlpha);
            }
        }
        // Each view write uses the same mask as the computation of its value, so a value not
        // recomputed this pass is never written with its zero default.
        if ((dirtyFlags & 0x83L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.scuiContainerHorizontalcontainer, borderStyleControlBorderStyle);
        }
        if ((dirtyFlags & 0x8bL) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.scuiContainerHorizontalcontainer, paddingBottomInPixelInt);
        }
        if ((dirtyFlags & 0x93L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.scuiContainerHorizontalcontainer, paddingLeftInPixelInt);
        }
        if ((dirtyFlags & 0xa3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.scuiContainerHorizontalcontainer, paddingRightInPixelInt);
        }
        if ((dirtyFlags & 0xc3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.scuiContainerHorizontalcontainer, paddingTopInPixelInt);
        }
    }
}
