/*
 * Binds the list layout, a LinearLayout root holding a RecyclerView, to a style control and an
 * element view model. Setters and property callbacks set bits in mDirtyFlags under the instance
 * lock and request a rebind. executeBindings takes those bits, recomputes only the affected
 * values, and applies background, alpha and paddings to the root and the enabled state to the
 * RecyclerView. Slot and bit numbers differ from the label binding: slot 1 and bit 0x2 belong to
 * the border style, and bit 0x400 marks a full rebind.
 */
package com.calsavio.matrui.databinding;

import android.graphics.drawable.GradientDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.styles.SCUIBorderStyle;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrutil.MatrUtils;

public class ScuiViewListBindingImpl extends ScuiViewListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ScuiViewListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout has two bound views: index 0 is the root LinearLayout and index 1 is the
        // RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ScuiViewListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are three observable slots: 0 is the style control, 1 its border style, and 2 the
        // element view model.
        super(bindingComponent, root, 3
            , (LinearLayout) bindings[0]
            , (RecyclerView) bindings[1]
            );
        // Clearing the tags and setting the root tag link the views to this binding. invalidateAll
        // then schedules the first full bind.
        this.scuiViewList.setTag(null);
        this.scuiViewListListview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x400 alone triggers a full bind because every mask in executeBindings
                // includes it.
                mDirtyFlags = 0x400L;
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
        // Returns false for any id other than the style control and the element view model,
        // signalling that the variable was not applied.
        boolean variableSet = true;
        if (BR.styleControl == variableId) {
            setStyleControl((SCUIStyleControl) variable);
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
        // Slot 0 routes the style control's property changes to onChangeStyleControl. Bit 0x1 is
        // in every style mask, so the next bind recomputes every style value.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }
    public void setElementVM(@Nullable SCUIElementVM ElementVM) {
        // Uses slot 2, not 1, because slot 1 belongs to the border style registered during
        // executeBindings.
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
                return onChangeStyleControlBorderStyle((SCUIBorderStyle) object, fieldId);
            case 2 :
                return onChangeElementVM((SCUIElementVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(SCUIStyleControl StyleControl, int fieldId) {
        // BR._all marks the whole style control dirty, each listed property marks only its own
        // bit, and any other property is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.alpha) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.backgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.paddingBottom) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.paddingLeft) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.paddingRight) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.paddingTop) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStyleControlBorderStyle(SCUIBorderStyle StyleControlBorderStyle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeElementVM(SCUIElementVM ElementVM, int fieldId) {
        // A disabled change sets 0x200, which only the 0x604 mask tests, so only the
        // RecyclerView's enabled state is recomputed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.disabled) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared in one lock, so changes that arrive during the pass are
        // kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GradientDrawable styleControlBorder = null;
        boolean elementVMEnabled = false;
        float styleControlAlpha = 0f;
        SCUIElementVM elementVM = mElementVM;
        float styleControlPaddingTop = 0f;
        float styleControlPaddingRight = 0f;
        SCUIStyleControl styleControl = mStyleControl;
        float styleControlPaddingLeft = 0f;
        float styleControlPaddingBottom = 0f;

        // 0x5fb covers every style bit and 0x400 but not the element bits 0x4 and 0x200, so an
        // element change on its own skips the style block.
        if ((dirtyFlags & 0x5fbL) != 0) {
            if ((dirtyFlags & 0x421L) != 0) {
                styleControlPaddingBottom = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingBottom() : 0);
            }
            if ((dirtyFlags & 0x413L) != 0) {
                // Either a new border style (0x2) or a background color change (0x10) rebuilds the
                // single background drawable from both values.
                SCUIBorderStyle borderStyle = null;
                String backgroundColor = null;
                if (styleControl != null) {
                    borderStyle = styleControl.getBorderStyle();
                    backgroundColor = styleControl.getBackgroundColor();
                }
                // observe the border style so its changes trigger a rebind
                updateRegistration(1, borderStyle);
                styleControlBorder = SCUIElementStyle.setBorder(borderStyle, backgroundColor);
            }
            if ((dirtyFlags & 0x501L) != 0) {
                styleControlPaddingTop = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingTop() : 0);
            }
            if ((dirtyFlags & 0x441L) != 0) {
                styleControlPaddingLeft = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingLeft() : 0);
            }
            if ((dirtyFlags & 0x481L) != 0) {
                styleControlPaddingRight = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingRight() : 0);
            }
            // With a null style control, alpha stays 0f and is still applied to the root below.
            if ((dirtyFlags & 0x409L) != 0 && styleControl != null) {
                styleControlAlpha = styleControl.getAlpha();
            }
        }
        if ((dirtyFlags & 0x604L) != 0) {
                // A null element view model counts as not disabled, so the RecyclerView ends up
                // enabled.
                elementVMEnabled = !(elementVM != null ? elementVM.isDisabled() : false);
        }
        // Alpha goes only to the root layout here, and only when the reported build SDK level is
        // at least 11.
        if (((dirtyFlags & 0x409L) != 0) && (getBuildSdkInt() >= 11)) {
            // api target 11
                this.scuiViewList.setAlpha(styleControlAlpha);
        }
        if ((dirtyFlags & 0x413L) != 0) {
                ViewBindingAdapter.setBackground(this.scuiViewList, styleControlBorder);
        }
        if ((dirtyFlags & 0x421L) != 0) {
                ViewBindingAdapter.setPaddingBottom(this.scuiViewList, styleControlPaddingBottom);
        }
        if ((dirtyFlags & 0x441L) != 0) {
                ViewBindingAdapter.setPaddingLeft(this.scuiViewList, styleControlPaddingLeft);
        }
        if ((dirtyFlags & 0x481L) != 0) {
                ViewBindingAdapter.setPaddingRight(this.scuiViewList, styleControlPaddingRight);
        }
        if ((dirtyFlags & 0x501L) != 0) {
                ViewBindingAdapter.setPaddingTop(this.scuiViewList, styleControlPaddingTop);
        }
        if ((dirtyFlags & 0x604L) != 0) {
                // Only the RecyclerView's enabled flag changes; the root layout's enabled state is
                // left alone.
                this.scuiViewListListview.setEnabled(elementVMEnabled);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): styleControl
        flag 1 (0x2L): styleControl.borderStyle
        flag 2 (0x4L): elementVM
        flag 3 (0x8L): styleControl.alpha
        flag 4 (0x10L): styleControl.backgroundColor
        flag 5 (0x20L): styleControl.paddingBottom
        flag 6 (0x40L): styleControl.paddingLeft
        flag 7 (0x80L): styleControl.paddingRight
        flag 8 (0x100L): styleControl.paddingTop
        flag 9 (0x200L): elementVM.disabled
        flag 10 (0x400L): set by invalidateAll
    flag mapping end*/

}
