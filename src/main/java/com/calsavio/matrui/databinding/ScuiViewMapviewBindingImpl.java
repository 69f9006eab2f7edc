/*
 * Styles the root LinearLayout of the map layout from an observable style-control object: a
 * background drawable built from its border style and colour, and four paddings converted from dp
 * to pixels. Setters and property callbacks only OR bits into mDirtyFlags under the object lock
 * and ask for a re-bind. executeBindings later takes and clears those bits, reads just the values
 * whose bits are set and pushes them to the view. Observer slot 0 tracks the style control itself;
 * slot 1 tracks its current border style.
 */
package com.calsavio.matrui.databinding;

import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.R;
import com.calsavio.matrutil.MatrUtils;

public class ScuiViewMapviewBindingImpl extends ScuiViewMapviewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Index 1 in the bindings array is the map fragment container; index 0 is the root LinearLayout.
        sViewsWithIds.put(R.id.scui_view_mapview_fragment, 1);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ScuiViewMapviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and fills an array of 2, one more than the highest index
        // in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ScuiViewMapviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 here is the number of observer slots, matching cases 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.FrameLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared, then setRootTag attaches this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules a first pass so the background and paddings are applied even if styleControl
        // is never set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR: it replaces the all-ones start value of mDirtyFlags, and bit
                // 0x80 alone selects every block in executeBindings because each mask includes it.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the styleControl id is handled; any other id returns false and leaves the binding
        // unchanged.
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
        // Moves the slot 0 listener to the new object, so property changes on the previous control
        // stop marking this binding dirty.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0x1 is in every mask in executeBindings, so swapping the control refreshes the
            // background and all four paddings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true makes the base class schedule a re-bind; false means the change is
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // An all-properties change sets 0x1, the same bit as replacing the control, so every value
        // is read again.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.backgroundColor) {
            synchronized(this) {
                    // Each named property sets only its own bit; a paddingLeft change, for
                    // example, refreshes just the left padding. Any other property returns false.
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
        // Only an all-properties change of the border-style object counts; a change to one named
        // property of it causes no re-bind.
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
        // Copying and clearing under the lock means a change that arrives while the view is being
        // updated sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int styleControlPaddingBottom = 0;
        int styleControlPaddingLeft = 0;
        int styleControlPaddingRight = 0;
        float stylePaddingBottom = 0f;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        GradientDrawable styleControlBackground = null;
        int styleControlPaddingTop = 0;
        float stylePaddingLeft = 0f;
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        float stylePaddingTop = 0f;
        float stylePaddingRight = 0f;
        String styleControlBackgroundColor = null;

        if ((dirtyFlags & 0xffL) != 0) {


            // 0x89 is rebind-all, paddingBottom or the control itself. Flags of 0x8 after a
            // paddingBottom change pass this test but fail 0x87, 0xc1, 0x91 and 0xa1, so only the
            // bottom padding is touched.
            if ((dirtyFlags & 0x89L) != 0) {
                    // With no control the raw padding stays 0 and is still converted, so the view
                    // gets the converted value of 0 instead of keeping its old padding.
                    if (styleControl != null) {
                        // read styleControl.paddingBottom
                        styleControlPaddingBottom = styleControl.getPaddingBottom();
                    }
                    // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingBottom)
                    stylePaddingBottom = MatrUtils.convertDpToPixelWithFactor(styleControlPaddingBottom);
            }
            // 0x87 covers rebind-all, background colour, border style and the control itself.
            if ((dirtyFlags & 0x87L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.borderStyle
                        styleControlBorderStyle = styleControl.getBorderStyle();
                        // read styleControl.backgroundColor
                        styleControlBackgroundColor = styleControl.getBackgroundColor();
                    }
                    // Slot 1 is pointed at whatever border style is current on each pass through
                    // this block, so a new control or a replaced border style moves the listener;
                    // with no control it is given null.
                    updateRegistration(1, styleControlBorderStyle);


                    // read SCUIElementStyle.setBackgroundWhiteByDefault(styleControl.borderStyle, styleControl.backgroundColor)
                    styleControlBackground = com.calsavio.matrui.styles.SCUIElementStyle.setBackgroundWhiteByDefault(styleControlBorderStyle, styleControlBackgroundColor);
            }
            // 0xc1 is rebind-all, paddingTop or the control.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.paddingTop
                        styleControlPaddingTop = styleControl.getPaddingTop();
                    }
                    // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingTop)
                    stylePaddingTop = MatrUtils.convertDpToPixelWithFactor(styleControlPaddingTop);
            }
            // 0x91 is rebind-all, paddingLeft or the control.
            if ((dirtyFlags & 0x91L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.paddingLeft
                        styleControlPaddingLeft = styleControl.getPaddingLeft();
                    }
                    // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingLeft)
                    stylePaddingLeft = MatrUtils.convertDpToPixelWithFactor(styleControlPaddingLeft);
            }
            // 0xa1 is rebind-all, paddingRight or the control.
            if ((dirtyFlags & 0xa1L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.paddingRight
                        styleControlPaddingRight = styleControl.getPaddingRight();
                    }
                    // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingRight)
                    stylePaddingRight = MatrUtils.convertDpToPixelWithFactor(styleControlPaddingRight);
            }
        }
        // Each write repeats the mask of its read, so a value reaches the view only when it was
        // computed in this pass.
        if ((dirtyFlags & 0x87L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, styleControlBackground);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, stylePaddingBottom);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView0, stylePaddingLeft);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView0, stylePaddingRight);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, stylePaddingTop);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: styleControl
        0x2L: styleControl.borderStyle
        0x4L: styleControl.backgroundColor
        0x8L: styleControl.paddingBottom
        0x10L: styleControl.paddingLeft
        0x20L: styleControl.paddingRight
        0x40L: styleControl.paddingTop
        0x80L: rebind everything
    flag mapping end*/
}
