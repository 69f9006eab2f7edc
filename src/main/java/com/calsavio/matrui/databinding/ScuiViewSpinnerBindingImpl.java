/*
 * Binds a style object and an element view model to a spinner layout, which is a LinearLayout
 * container holding a custom spinner view. Setters and observed property changes only set bits in
 * a shared long of dirty flags, under a lock, and then ask for a rebind. executeBindings later
 * takes and clears those bits and writes only the affected values into the views. The style
 * supplies the container's alpha, background and four paddings, and the view model's disabled
 * property sets the spinner's enabled state. The border style is observed on its own and is
 * registered again on each pass that rebuilds the background.
 */
package com.calsavio.matrui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.styles.SCUIElementStyle;

public class ScuiViewSpinnerBindingImpl extends ScuiViewSpinnerBinding  {

    /**
     * Null because this layout includes no other layouts, so mapBindings has no included bindings
     * to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null because no view is looked up by id alone; both bound views are found through their
     * binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ScuiViewSpinnerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills an array of 2 slots with the tagged views:
        // slot 0 is the container and slot 1 is the spinner. The private constructor depends on
        // that order when it casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ScuiViewSpinnerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable registration slots: 0 for the style, 1 for its border
        // style and 2 for the element view model, matching the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.LinearLayout) bindings[0]
            , (com.calsavio.matrui.styles.SCCustomSpinnerView) bindings[1]
            );
        // Clearing the tags that mapBindings used to find the views leaves those tags free for
        // other use.
        this.scuiContainerSpinner.setTag(null);
        this.scuiViewSpinnerSpinner.setTag(null);
        // Stores this binding on the root view, so a later lookup of the binding for that view
        // returns this instance.
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings applies every value even if no
        // setter has run yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with the single invalidate-all bit rather than ORing it in.
                // Every mask in executeBindings includes 0x400, so the next pass recomputes and
                // applies every view property.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a setter or an observed change has not yet reached the views. This
            // layout has no included bindings that would also need checking.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a variable id this layout does not declare, so callers can tell the value
     * was ignored. A value of the wrong type for a known id fails on the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.styleControl == variableId) {
            setStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) variable);
        }
        else if (BR.elementVM == variableId) {
            setElementVM((com.calsavio.matrui.views.SCUIElementVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStyleControl(@Nullable com.calsavio.matrui.styles.SCUIStyleControl StyleControl) {
        // Moves the change listener in slot 0 from the previous style to this one, so property
        // changes on the new object reach onChangeStyleControl. A null style only drops the
        // listener.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0x1 is part of every style mask in executeBindings, so a new style object
            // recomputes alpha, background and all paddings in one pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }
    public void setElementVM(@Nullable com.calsavio.matrui.views.SCUIElementVM ElementVM) {
        // The view model uses slot 2 because slot 1 holds the border style that executeBindings
        // registers.
        updateRegistration(2, ElementVM);
        this.mElementVM = ElementVM;
        synchronized(this) {
            // Bit 0x4 falls only in mask 0x604, so a new view model recomputes just the spinner's
            // enabled state.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.elementVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by registration slot. A true result tells the library that a rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
            case 2 :
                return onChangeElementVM((com.calsavio.matrui.views.SCUIElementVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // BR._all means the whole object reported a change, which is treated like assigning a new
        // style (bit 0x1). A single property change sets only its own bit, so only that view
        // property is redone. For example, an alpha change sets 0x8, and among the style masks
        // only 0x409 matches it.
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
        // Properties this layout does not use return false, so no rebind is requested.
        return false;
    }
    private boolean onChangeStyleControlBorderStyle(com.calsavio.matrui.styles.SCUIBorderStyle BorderStyle, int fieldId) {
        // Any change on the border style sets 0x2, which only mask 0x413 contains, so only the
        // background is rebuilt.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeElementVM(com.calsavio.matrui.views.SCUIElementVM ElementVM, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.disabled) {
            // A disabled change sets 0x200, which only mask 0x604 matches.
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
        // Takes a snapshot of the flags and clears them under the lock. Changes that arrive while
        // the views are being updated then set fresh bits and cause another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        com.calsavio.matrui.views.SCUIElementVM elementVM = mElementVM;
        java.lang.String styleControlBackgroundColor = null;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        boolean elementVMDisabled = false;
        float stylecontrolAlpha = 0.0f;
        android.graphics.drawable.GradientDrawable androidxDatabindingViewDataBindingSafeUnboxAndroidColorWhiteStyleControlBackgroundColor = null;
        float stylecontrolPaddingBottomConvertDpToPixelWithFactorDp = 0.0f;
        float stylecontrolPaddingLeftConvertDpToPixelWithFactorDp = 0.0f;
        float stylecontrolPaddingRightConvertDpToPixelWithFactorDp = 0.0f;
        boolean elementVMDisabledViewBooleanFalseViewBooleanTrue = false;
        float stylecontrolPaddingTopConvertDpToPixelWithFactorDp = 0.0f;
        boolean androidGetBuildSdkInt11 = false;

        // 0x5fb is the union of every style bit plus invalidate-all. It leaves out 0x4 and 0x200,
        // so a change that only touches the view model skips all style reads.
        if ((dirtyFlags & 0x5fbL) != 0) {
                // 0x421 is invalidate-all, paddingBottom and the style itself. With a null style,
                // 0 is passed to convertDpToPixelWithFactor.
                if ((dirtyFlags & 0x421L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.getPaddingBottom())
                        stylecontrolPaddingBottomConvertDpToPixelWithFactorDp = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor((styleControl) != null ? styleControl.getPaddingBottom() : 0);
                }
                // Mask 0x413 joins the style, backgroundColor and the border style object (0x2),
                // because a change to any of them needs a new drawable. Registering the current
                // border style in slot 1 moves the listener to it, so a later replacement or
                // change of that object sets 0x2.
                if ((dirtyFlags & 0x413L) != 0) {

                        // read styleControl.borderStyle and styleControl.backgroundColor
                        styleControlBorderStyle = (styleControl != null) ? styleControl.getBorderStyle() : null;
                        styleControlBackgroundColor = (styleControl != null) ? styleControl.getBackgroundColor() : null;

                        // observe the border style for changes
                        updateRegistration(1, styleControlBorderStyle);

                        // read SCUIElementStyle.setBackgroundWhiteByDefault(styleControl.borderStyle, styleControl.backgroundColor)
                        androidxDatabindingViewDataBindingSafeUnboxAndroidColorWhiteStyleControlBackgroundColor = SCUIElementStyle.setBackgroundWhiteByDefault(styleControlBorderStyle, styleControlBackgroundColor);
                }
                if ((dirtyFlags & 0x501L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.getPaddingTop())
                        stylecontrolPaddingTopConvertDpToPixelWithFactorDp = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor((styleControl) != null ? styleControl.getPaddingTop() : 0);
                }
                if ((dirtyFlags & 0x441L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.getPaddingLeft())
                        stylecontrolPaddingLeftConvertDpToPixelWithFactorDp = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor((styleControl) != null ? styleControl.getPaddingLeft() : 0);
                }
                if ((dirtyFlags & 0x481L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.getPaddingRight())
                        stylecontrolPaddingRightConvertDpToPixelWithFactorDp = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor((styleControl) != null ? styleControl.getPaddingRight() : 0);
                }
                // A null style gives alpha 0, which View.setAlpha renders as fully transparent.
                if ((dirtyFlags & 0x409L) != 0) {

                        // read styleControl.alpha
                        stylecontrolAlpha = (styleControl) != null ? styleControl.getAlpha() : 0;
                }

                // read Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                androidGetBuildSdkInt11 = getBuildSdkInt() >= 11;
        }
        // 0x604 covers invalidate-all, a new view model and its disabled property. A null view
        // model counts as not disabled, so the spinner ends up enabled.
        if ((dirtyFlags & 0x604L) != 0) {

                // read elementVM.disabled
                elementVMDisabled = (elementVM != null) ? elementVM.isDisabled() : false;

                // read !elementVM.disabled
                elementVMDisabledViewBooleanFalseViewBooleanTrue = !elementVMDisabled;
        }

        // Each mask below repeats the one used to compute its value. A view property is therefore
        // written only in a pass that recomputed it, never with the default it was declared with.
        if ((dirtyFlags & 0x409L) != 0) {

            // View.setAlpha needs API 11. This check was set in the style block, which always runs
            // when 0x409 matches because 0x409 lies inside 0x5fb.
            if (androidGetBuildSdkInt11) {
                this.scuiContainerSpinner.setAlpha(stylecontrolAlpha);
            }
        }
        if ((dirtyFlags & 0x413L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.scuiContainerSpinner, androidxDatabindingViewDataBindingSafeUnboxAndroidColorWhiteStyleControlBackgroundColor);
        }
        if ((dirtyFlags & 0x421L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.scuiContainerSpinner, stylecontrolPaddingBottomConvertDpToPixelWithFactorDp);
        }
        if ((dirtyFlags & 0x441L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.scuiContainerSpinner, stylecontrolPaddingLeftConvertDpToPixelWithFactorDp);
        }
        if ((dirtyFlags & 0x481L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.scuiContainerSpinner, stylecontrolPaddingRightConvertDpToPixelWithFactorDp);
        }
        if ((dirtyFlags & 0x501L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.scuiContainerSpinner, stylecontrolPaddingTopConvertDpToPixelWithFactorDp);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            // Enabled is the inverse of disabled: disabled true gives setEnabled(false).
            this.scuiViewSpinnerSpinner.setEnabled(elementVMDisabledViewBooleanFalseViewBooleanTrue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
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
        flag 10 (0x400L): invalidate all
    flag mapping end*/
}
