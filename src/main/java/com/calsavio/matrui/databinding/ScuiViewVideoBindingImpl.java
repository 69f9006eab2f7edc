/*
 * Ties the padding of a video layout's root LinearLayout to an observable SCUIStyleControl.
 * Setting the style control or receiving one of its padding notifications only sets bits in
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears the bits and, for each
 * dirty side, converts the padding and applies it to the root. The RelativeLayout and VideoView
 * are only located and handed to the parent; no value is bound to them.
 */
package com.calsavio.matrui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.R;
import com.calsavio.matrutil.MatrUtils;

/**
 * Observes a single local field, index 0, the style control.
 */
public class ScuiViewVideoBindingImpl extends ScuiViewVideoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Puts the two child ids in slots 1 and 2 of the bindings array. The root takes slot 0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.relativeVideo, 1);
        sViewsWithIds.put(R.id.scui_view_video_videoView, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ScuiViewVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array: the root plus the two views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ScuiViewVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is observed: the style control, which is case 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.VideoView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Only the root's tag is cleared, because the children are located through sViewsWithIds.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules an initial full bind, so the paddings are applied even if no style control is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 5 alone is enough because each of the four padding masks contains it.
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
        // Only styleControl is accepted; any other id returns false.
        if (BR.styleControl == variableId) {
            setStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStyleControl(@Nullable com.calsavio.matrui.styles.SCUIStyleControl StyleControl) {
        // Moves the observer to the new style control, or drops it for null, so its notifications
        // reach onFieldChange as local field 0.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0 is in all four padding masks, so a new style control recomputes every side.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // BR._all marks the whole object with bit 0 rather than one side.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.paddingBottom) {
            synchronized(this) {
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
        // Any other property, such as a color or alpha, returns false and causes no rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clears the flags under the lock, so notifications arriving mid-bind set new bits and
        // schedule another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        float styleControlPaddingBottomUtilsMatrUtilsConvertDpToPixelWithFactor = 0f;
        float styleControlPaddingLeftUtilsMatrUtilsConvertDpToPixelWithFactor = 0f;
        float styleControlPaddingRightUtilsMatrUtilsConvertDpToPixelWithFactor = 0f;
        float styleControlPaddingTopUtilsMatrUtilsConvertDpToPixelWithFactor = 0f;

        // 0x3f is the union of all six bits, so any dirty bit enters this block.
        if ((dirtyFlags & 0x3fL) != 0) {

                // 0x23 covers bits 0, 1 and 5. Example: a paddingBottom notification sets 0x2,
                // passes 0x3f and only this inner mask, so only the bottom padding is recomputed
                // and applied.
                if ((dirtyFlags & 0x23L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingBottom)
                        styleControlPaddingBottomUtilsMatrUtilsConvertDpToPixelWithFactor = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingBottom() : 0);
                }
                // 0x31 covers bits 0, 4 and 5. With no style control, 0 is converted, and the same
                // holds for the other sides.
                if ((dirtyFlags & 0x31L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingTop)
                        styleControlPaddingTopUtilsMatrUtilsConvertDpToPixelWithFactor = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingTop() : 0);
                }
                // 0x25 covers bits 0, 2 and 5.
                if ((dirtyFlags & 0x25L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingLeft)
                        styleControlPaddingLeftUtilsMatrUtilsConvertDpToPixelWithFactor = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingLeft() : 0);
                }
                // 0x29 covers bits 0, 3 and 5.
                if ((dirtyFlags & 0x29L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingRight)
                        styleControlPaddingRightUtilsMatrUtilsConvertDpToPixelWithFactor = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingRight() : 0);
                }
        }
        // Each side is applied under the same mask used to compute it. The adapter changes that
        // side and keeps the other three.
        if ((dirtyFlags & 0x23L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, styleControlPaddingBottomUtilsMatrUtilsConvertDpToPixelWithFactor);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView0, styleControlPaddingLeftUtilsMatrUtilsConvertDpToPixelWithFactor);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView0, styleControlPaddingRightUtilsMatrUtilsConvertDpToPixelWithFactor);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, styleControlPaddingTopUtilsMatrUtilsConvertDpToPixelWithFactor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): styleControl
        flag 1 (0x2L): styleControl.paddingBottom
        flag 2 (0x4L): styleControl.paddingLeft
        flag 3 (0x8L): styleControl.paddingRight
        flag 4 (0x10L): styleControl.paddingTop
        flag 5 (0x20L): null
    flag mapping end*/
}
