/*
 * Binds a style object and an element view model to a stepper layout, which is a LinearLayout
 * container holding a decrement button and an increment button. Setters and observed property
 * changes set bits in a long of dirty flags under a lock and request a rebind. executeBindings
 * then takes a snapshot of those bits, clears them, and writes only the view properties whose
 * inputs changed. The style supplies the container's alpha, background and paddings, plus both
 * buttons' text color and text size. The view model's disabled property sets whether both buttons
 * are enabled. The border style is observed in its own slot and registered again whenever the
 * background is rebuilt.
 */
package com.calsavio.matrui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.styles.SCUIElementStyle;

public class ScuiViewStepperBindingImpl extends ScuiViewStepperBinding  {

    /**
     * Null because the layout includes no other layouts, so there are no included bindings to
     * create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null because every bound view is found through a binding tag rather than an id alone.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout containerLayout;

    public ScuiViewStepperBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 3 slots: slot 0 is the container, slot 1 the increment
        // button and slot 2 the decrement button. The casts in the private constructor depend on
        // that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ScuiViewStepperBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 observable registration slots: 0 for the style, 1 for the element view model, 2 for
        // the border style and 3 for the stepper view model, matching the cases in onFieldChange.
        super(bindingComponent, root, 4
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            );
        // The base class exposes only the two buttons, so the container is kept here as a private
        // field for executeBindings to style.
        this.containerLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that mapBindings used to find these views, leaving the tags free for
        // other use.
        this.containerLayout.setTag(null);
        this.scuiViewButtonDecremButton.setTag(null);
        this.scuiViewButtonIncremButton.setTag(null);
        // Records this binding on the root view, so looking up the binding for that view later
        // returns this instance.
        setRootTag(root);
        // Sets the invalidate-all bit, so the first pass applies every value before any setter
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with the single invalidate-all bit. Every mask in
                // executeBindings contains 0x2000, so the next pass recomputes and writes every
                // view property.
                mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit means a change has not yet been written to the views. There are no
            // included bindings to check as well.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.styleControl == variableId) {
            setStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) variable);
        }
        else if (BR.elementVM == variableId) {
            setElementVM((com.calsavio.matrui.views.SCUIElementVM) variable);
        }
        else if (BR.stepperVM == variableId) {
            setStepperVM((com.calsavio.matrui.views.SCUIStepperVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStyleControl(@Nullable com.calsavio.matrui.styles.SCUIStyleControl StyleControl) {
        // Moves the slot 0 listener from the old style to the new one, so later property changes
        // on it reach onChangeStyleControl. A null style just drops the listener.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // 0x1 is in every style mask, so a new style recomputes alpha, background, paddings,
            // tint and font size together.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }
    public void setElementVM(@Nullable com.calsavio.matrui.views.SCUIElementVM ElementVM) {
        // Moves the slot 1 listener to the new view model, so its disabled changes reach
        // onChangeElementVM.
        updateRegistration(1, ElementVM);
        this.mElementVM = ElementVM;
        synchronized(this) {
            // 0x2 appears only in mask 0x3002, so a new view model redoes only the buttons'
            // enabled state.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.elementVM);
        super.requestRebind();
    }
    public void setStepperVM(@Nullable com.calsavio.matrui.views.SCUIStepperVM StepperVM) {
        this.mStepperVM = StepperVM;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by registration slot. A true result makes the library schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeElementVM((com.calsavio.matrui.views.SCUIElementVM) object, fieldId);
            case 2 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
            case 3 :
                return onChangeStepperVM((com.calsavio.matrui.views.SCUIStepperVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // BR._all is handled like assigning a new style (0x1). A single property sets only its own
        // bit, so only that view property is redone. For example, a tintColor change sets 0x400,
        // which only mask 0x2401 matches, so the sole work is parsing the color and the two
        // setTextColor calls.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.alpha) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.backgroundColor) {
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
        else if (fieldId == BR.tintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.fontSize) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // Properties this layout does not read return false, so no rebind is requested.
        return false;
    }
    private boolean onChangeElementVM(com.calsavio.matrui.views.SCUIElementVM ElementVM, int fieldId) {
        // A whole-object change is treated like a new view model and sets 0x2.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.disabled) {
            // A disabled change sets 0x1000, which only mask 0x3002 matches.
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStyleControlBorderStyle(com.calsavio.matrui.styles.SCUIBorderStyle BorderStyle, int fieldId) {
        // Any border style change sets 0x4, which only mask 0x2025 contains, so only the container
        // background is rebuilt.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStepperVM(com.calsavio.matrui.views.SCUIStepperVM StepperVM, int fieldId) {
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
        // Takes a snapshot of the flags and clears them under the lock. Changes arriving during
        // the view updates set fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        com.calsavio.matrui.views.SCUIElementVM elementVM = mElementVM;
        float stylecontrolAlpha = 0.0f;
        java.lang.String styleControlTintColor = null;
        float stylecontrolPaddingTopConvertDpToPixelWithFactorDp = 0.0f;
        float stylecontrolPaddingBottomConvertDpToPixelWithFactorDp = 0.0f;
        float stylecontrolPaddingRightConvertDpToPixelWithFactorDp = 0.0f;
        boolean elementVMDisabled = false;
        float stylecontrolPaddingLeftConvertDpToPixelWithFactorDp = 0.0f;
        float stylecontrolFontSizeConvertPixelsToSpDp = 0.0f;
        java.lang.String styleControlBackgroundColor = null;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        int parseColorStyleControlTintColor = 0;
        boolean androidGetBuildSdkInt11 = false;
        boolean elementVMDisabledElementVMDisabledViewBooleanFalseViewBooleanTrue = false;
        android.graphics.drawable.GradientDrawable androidxDatabindingViewDataBindingSafeUnboxAndroidColorWhiteStyleControlBackgroundColor = null;

        // 0x2ff5 is invalidate-all, the style, its border style and the style property bits 0x10
        // to 0x800. It excludes 0x2 and 0x1000, so changes that touch only the view model skip
        // every style read.
        if ((dirtyFlags & 0x2ff5L) != 0) {
                // Mask 0x2025 joins the style, backgroundColor and the border style, because any
                // of them changes the drawable. Registering the current border style in slot 2
                // moves the listener there, so replacing or changing it later sets 0x4.
                if ((dirtyFlags & 0x2025L) != 0) {

                        // read styleControl.backgroundColor and styleControl.borderStyle
                        styleControlBackgroundColor = (styleControl != null) ? styleControl.getBackgroundColor() : null;
                        styleControlBorderStyle = (styleControl != null) ? styleControl.getBorderStyle() : null;

                        // observe the border style for changes
                        updateRegistration(2, styleControlBorderStyle);

                        // read SCUIElementStyle.setBackgroundWhiteByDefault(styleControl.borderStyle, styleControl.backgroundColor)
                        androidxDatabindingViewDataBindingSafeUnboxAndroidColorWhiteStyleControlBackgroundColor = SCUIElementStyle.setBackgroundWhiteByDefault(styleControlBorderStyle, styleControlBackgroundColor);
                }
                if ((dirtyFlags & 0x2101L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.getPaddingRight())
                        stylecontrolPaddingRightConvertDpToPixelWithFactorDp = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor((styleControl) != null ? styleControl.getPaddingRight() : 0);
                }
                // The SDK check is computed only here and read below only under the same mask
                // 0x2011, so it never sits at its default false while alpha is due. A null style
                // gives alpha 0, which is fully transparent.
                if ((dirtyFlags & 0x2011L) != 0) {

                        // read styleControl.alpha
                        stylecontrolAlpha = (styleControl) != null ? styleControl.getAlpha() : 0;

                        // read Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        androidGetBuildSdkInt11 = getBuildSdkInt() >= 11;
                }
                // A null style passes 0 to convertPixelsToSp. Mask 0x2801 is invalidate-all,
                // fontSize and the style.
                if ((dirtyFlags & 0x2801L) != 0) {

                        // read MatrUtils.convertPixelsToSp(styleControl.getFontSize())
                        stylecontrolFontSizeConvertPixelsToSpDp = com.calsavio.matrutil.MatrUtils.convertPixelsToSp((styleControl) != null ? styleControl.getFontSize() : 0);
                }
                if ((dirtyFlags & 0x2041L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.getPaddingBottom())
                        stylecontrolPaddingBottomConvertDpToPixelWithFactorDp = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor((styleControl) != null ? styleControl.getPaddingBottom() : 0);
                }
                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a known color name
                // and throws IllegalArgumentException for anything else. The style's tint must
                // therefore be in one of those forms whenever this mask matches.
                if ((dirtyFlags & 0x2401L) != 0) {

                        // read styleControl.tintColor
                        styleControlTintColor = (styleControl) != null ? styleControl.getTintColor() : null;

                        // read Color.parseColor(styleControl.getTintColor())
                        parseColorStyleControlTintColor = android.graphics.Color.parseColor(styleControlTintColor);
                }
                // Mask 0x2201 is invalidate-all, paddingTop and the style. A null style passes 0
                // to the conversion.
                if ((dirtyFlags & 0x2201L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.getPaddingTop())
                        stylecontrolPaddingTopConvertDpToPixelWithFactorDp = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor((styleControl) != null ? styleControl.getPaddingTop() : 0);
                }
                if ((dirtyFlags & 0x2081L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.getPaddingLeft())
                        stylecontrolPaddingLeftConvertDpToPixelWithFactorDp = com.calsavio.matrutil.MatrUtils.convertDpToPixelWithFactor((styleControl) != null ? styleControl.getPaddingLeft() : 0);
                }
        }
        // 0x3002 covers invalidate-all, a new view model and its disabled property. A null view
        // model counts as not disabled, so both buttons end up enabled.
        if ((dirtyFlags & 0x3002L) != 0) {

                // read elementVM.disabled
                elementVMDisabled = (elementVM != null) ? elementVM.isDisabled() : false;

                // read !elementVM.disabled
                elementVMDisabledElementVMDisabledViewBooleanFalseViewBooleanTrue = !elementVMDisabled;
        }

        // Each mask below repeats the one that computed its value. A view property is therefore
        // written only in a pass that recomputed it, never with its declared default.
        if ((dirtyFlags & 0x2011L) != 0) {

            // View.setAlpha needs API 11.
            if (androidGetBuildSdkInt11) {
                this.containerLayout.setAlpha(stylecontrolAlpha);
            }
        }
        if ((dirtyFlags & 0x2025L) != 0) {

            // The drawable comes from setBackgroundWhiteByDefault with both inputs null when there
            // is no style.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.containerLayout, androidxDatabindingViewDataBindingSafeUnboxAndroidColorWhiteStyleControlBackgroundColor);
        }
        if ((dirtyFlags & 0x2041L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.containerLayout, stylecontrolPaddingBottomConvertDpToPixelWithFactorDp);
        }
        if ((dirtyFlags & 0x2081L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.containerLayout, stylecontrolPaddingLeftConvertDpToPixelWithFactorDp);
        }
        if ((dirtyFlags & 0x2101L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.containerLayout, stylecontrolPaddingRightConvertDpToPixelWithFactorDp);
        }
        if ((dirtyFlags & 0x2201L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.containerLayout, stylecontrolPaddingTopConvertDpToPixelWithFactorDp);
        }
        if ((dirtyFlags & 0x3002L) != 0) {

            // Both buttons share one value, which is the inverse of disabled: disabled true
            // disables both.
            this.scuiViewButtonDecremButton.setEnabled(elementVMDisabledElementVMDisabledViewBooleanFalseViewBooleanTrue);
            this.scuiViewButtonIncremButton.setEnabled(elementVMDisabledElementVMDisabledViewBooleanFalseViewBooleanTrue);
        }
        if ((dirtyFlags & 0x2401L) != 0) {

            // The one parsed color is applied to both buttons' text, so they always match.
            this.scuiViewButtonDecremButton.setTextColor(parseColorStyleControlTintColor);
            this.scuiViewButtonIncremButton.setTextColor(parseColorStyleControlTintColor);
        }
        if ((dirtyFlags & 0x2801L) != 0) {

            // Both buttons receive the same converted size through the binding adapter, in one
            // pass whenever 0x2801 matches.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.scuiViewButtonDecremButton, stylecontrolFontSizeConvertPixelsToSpDp);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.scuiViewButtonIncremButton, stylecontrolFontSizeConvertPixelsToSpDp);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): styleControl
        flag 1 (0x2L): elementVM
        flag 2 (0x4L): styleControl.borderStyle
        flag 3 (0x8L): stepperVM
        flag 4 (0x10L): styleControl.alpha
        flag 5 (0x20L): styleControl.backgroundColor
        flag 6 (0x40L): styleControl.paddingBottom
        flag 7 (0x80L): styleControl.paddingLeft
        flag 8 (0x100L): styleControl.paddingRight
        flag 9 (0x200L): styleControl.paddingTop
        flag 10 (0x400L): styleControl.tintColor
        flag 11 (0x800L): styleControl.fontSize
        flag 12 (0x1000L): elementVM.disabled
        flag 13 (0x2000L): invalidate all
    flag mapping end*/
}
