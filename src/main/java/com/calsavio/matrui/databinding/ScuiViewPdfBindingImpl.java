/*
 * Applies the four paddings of an observable style control, converted from dp to pixels, to the
 * root LinearLayout of the PDF layout. Setters and property callbacks only OR bits into
 * mDirtyFlags under the object lock and request a re-bind. executeBindings then takes and clears
 * the bits and updates only the paddings whose bits are set. A single observer slot tracks the
 * style control; the container and image views are exposed but get no bindings here.
 */
package com.calsavio.matrui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.R;
import com.calsavio.matrutil.MatrUtils;

public class ScuiViewPdfBindingImpl extends ScuiViewPdfBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scui_view_pdf_container, 1);
        sViewsWithIds.put(R.id.scui_view_pdf_imageView_pdf, 2);
        sViewsWithIds.put(R.id.scui_view_pdf_imageView_pdf_thumb, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ScuiViewPdfBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four views are collected: the root at index 0 and the three ids at indexes 1 to 3 from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ScuiViewPdfBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observer slot, matching the single case in onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules a first pass so the paddings are applied even if styleControl is never set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, replacing the all-ones start value of mDirtyFlags;
                // bit 0x20 is in every padding mask, so it alone refreshes all four.
                mDirtyFlags = 0x20L;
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
        // Any other variable id returns false without changing anything.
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
        // Moves the slot 0 listener from the previous control to this one before storing it.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0x1 is in every padding mask, so a new control refreshes all four paddings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any slot other than 0 is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // An all-properties change acts like replacing the control: bit 0x1 refreshes every
        // padding.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.paddingBottom) {
            synchronized(this) {
                    // Named padding changes set only their own bit; any other property returns
                    // false and causes no re-bind.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.paddingLeft) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.paddingRight) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.paddingTop) {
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
            // Copy and clear under the lock so a change made during the update sets fresh bits for
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float stylePaddingTop = 0f;
        float stylePaddingBottom = 0f;
        int styleControlPaddingTop = 0;
        int styleControlPaddingLeft = 0;
        int styleControlPaddingRight = 0;
        float stylePaddingRight = 0f;
        int styleControlPaddingBottom = 0;
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        float stylePaddingLeft = 0f;

        // 0x3f is the union of all six flags.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x23 is rebind-all, paddingBottom or the control. After only a paddingTop change the
            // flags are 0x10, which fails this test and passes only 0x31.
            if ((dirtyFlags & 0x23L) != 0) {
                    // Without a control the raw value stays 0 and its converted value is still
                    // applied, replacing the view's previous padding.
                    if (styleControl != null) {
                        // read styleControl.paddingBottom
                        styleControlPaddingBottom = styleControl.getPaddingBottom();
                    }
                    // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingBottom)
                    stylePaddingBottom = MatrUtils.convertDpToPixelWithFactor(styleControlPaddingBottom);
            }
            // 0x31 is rebind-all, paddingTop or the control.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.paddingTop
                        styleControlPaddingTop = styleControl.getPaddingTop();
                    }
                    // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingTop)
                    stylePaddingTop = MatrUtils.convertDpToPixelWithFactor(styleControlPaddingTop);
            }
            // 0x25 is rebind-all, paddingLeft or the control.
            if ((dirtyFlags & 0x25L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.paddingLeft
                        styleControlPaddingLeft = styleControl.getPaddingLeft();
                    }
                    // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingLeft)
                    stylePaddingLeft = MatrUtils.convertDpToPixelWithFactor(styleControlPaddingLeft);
            }
            // 0x29 is rebind-all, paddingRight or the control.
            if ((dirtyFlags & 0x29L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.paddingRight
                        styleControlPaddingRight = styleControl.getPaddingRight();
                    }
                    // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingRight)
                    stylePaddingRight = MatrUtils.convertDpToPixelWithFactor(styleControlPaddingRight);
            }
        }
        // Each write repeats its read mask, so only values computed in this pass reach the view.
        if ((dirtyFlags & 0x23L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, stylePaddingBottom);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView0, stylePaddingLeft);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView0, stylePaddingRight);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, stylePaddingTop);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: styleControl
        0x2L: styleControl.paddingBottom
        0x4L: styleControl.paddingLeft
        0x8L: styleControl.paddingRight
        0x10L: styleControl.paddingTop
        0x20L: rebind everything
    flag mapping end*/
}
