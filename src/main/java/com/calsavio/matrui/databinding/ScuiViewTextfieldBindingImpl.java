/*
 * Keeps a text-field layout in step with two observable objects. An SCUIStyleControl styles the
 * root LinearLayout and the SCUICustomEditText, and an SCUITextFieldVM supplies the hint, the text
 * and the enabled state. Setters and property callbacks only set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the lock, recomputes just the
 * values whose masks match, and pushes them to the views. Bit 16 is set by invalidateAll and is
 * part of every mask, so a full invalidation refreshes every bound attribute.
 */
package com.calsavio.matrui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrutil.MatrUtils;

/**
 * Binds a layout whose root LinearLayout is slot 0 of the bindings array and whose
 * SCUICustomEditText, kept by the parent as scuiViewTextfieldEdittext, is slot 1.
 */
public class ScuiViewTextfieldBindingImpl extends ScuiViewTextfieldBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because neither bound view is looked up by id; both are found through their layout
     * tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ScuiViewTextfieldBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated root and fills an array of 2 views, which the private
        // constructor then unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ScuiViewTextfieldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observed local fields: 0 is the style control, 1 its border style and
        // 2 the view model. onFieldChange switches on these same indices.
        super(bindingComponent, root, 3
            , (com.calsavio.matrui.styles.SCUICustomEditText) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that mapBindings used to find the views; setRootTag then ties the root
        // view to this binding.
        this.mboundView0.setTag(null);
        this.scuiViewTextfieldEdittext.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views are filled even if no variable is ever set.
        // It replaces the all-ones starting value of mDirtyFlags with bit 16 alone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 16 is enough because every mask in executeBindings
                // includes it, so every attribute is recomputed from the current variables, null
                // ones included.
                mDirtyFlags = 0x10000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change that executeBindings has not yet consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown id returns false, so the caller can tell the variable does not belong to this
        // layout. A value of the wrong type fails its cast with ClassCastException.
        boolean variableSet = true;
        if (BR.styleControl == variableId) {
            setStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) variable);
        }
        else if (BR.textFieldVM == variableId) {
            setTextFieldVM((com.calsavio.matrui.views.SCUITextFieldVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStyleControl(@Nullable com.calsavio.matrui.styles.SCUIStyleControl StyleControl) {
        // Moves the observer from the previous style control to the new one, or drops it for null,
        // so later property changes arrive in onFieldChange as local field 0.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0 is in every style mask but in no view-model mask. Replacing the style control
            // therefore recomputes all style-derived values and leaves hint, text and enabled
            // state alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }
    public void setTextFieldVM(@Nullable com.calsavio.matrui.views.SCUITextFieldVM TextFieldVM) {
        // Observes the view model as local field 2. Its bit 0x4 is in the placeholder, text and
        // enabled masks.
        updateRegistration(2, TextFieldVM);
        this.mTextFieldVM = TextFieldVM;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.textFieldVM);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A true result tells the base class to request a rebind; false leaves the change
        // unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
            case 2 :
                return onChangeTextFieldVM((com.calsavio.matrui.views.SCUITextFieldVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        // BR._all means any property may have changed, so it marks the whole style control with
        // bit 0 instead of one attribute.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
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
        else if (fieldId == BR.alpha) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.textAlignment) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.keyboardType) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.passwordEntry) {
            // keyboardType and passwordEntry have separate bits but share the 0x10c01 mask,
            // because both feed a single input-type computation.
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.textColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == BR.fontSize) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        // Any other property id returns false and causes no rebind.
        return false;
    }
    private boolean onChangeStyleControlBorderStyle(com.calsavio.matrui.styles.SCUIBorderStyle BorderStyle, int fieldId) {
        // Only a BR._all notification from the border style is tracked. It sets bit 1, which lies
        // only in the background mask 0x1000b.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTextFieldVM(com.calsavio.matrui.views.SCUITextFieldVM TextFieldVM, int fieldId) {
        // disabled has no bit of its own. The enabled state is refreshed only through BR._all, a
        // new view model or invalidateAll, each of which falls inside the 0x10004 mask.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.placeholder) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == BR.text) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the flags and clears them under the lock. A change that arrives during the bind
        // then sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A local keeps its default (null, false or 0) when its source object is null. Computation
        // and application use the same masks, so that default is exactly what reaches the view in
        // the null case.
        java.lang.String styleControlTextColor = null;
        java.lang.String styleControlKeyboardType = null;
        boolean styleControlPasswordEntry = false;
        android.graphics.drawable.GradientDrawable styleControlBorderStyleCustomBackground = null;
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;
        com.calsavio.matrui.views.SCUITextFieldVM textFieldVM = mTextFieldVM;
        float styleControlPaddingBottomUtilsMatrUtilsConvertDpToPixelWithFactor = 0f;
        float styleControlPaddingLeftUtilsMatrUtilsConvertDpToPixelWithFactor = 0f;
        float styleControlPaddingRightUtilsMatrUtilsConvertDpToPixelWithFactor = 0f;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        boolean textFieldVMDisabled = false;
        float styleControlPaddingTopUtilsMatrUtilsConvertDpToPixelWithFactor = 0f;
        float styleControlAlpha = 0f;
        int elementStyleSetTextAlignmentStyleControlTextAlignment = 0;
        java.lang.String styleControlBackgroundColor = null;
        int styleControlTextColorInt = 0;
        float UtilsMatrUtilsConvertPixelsToSpStyleControlFontSize = 0f;
        java.lang.String textFieldVMPlaceholder = null;
        java.lang.String textFieldVMText = null;
        int setKeyTypeInt = 0;

        // 0x13ffb covers bits 0, 1, 3 to 13 and 16, which is every style-derived bit. It leaves
        // out the view-model bit 0x4.
        if ((dirtyFlags & 0x13ffbL) != 0) {

                // Covers bits 0, 10, 11 and 16: keyboard type and password flag combine into one
                // input-type int.
                if ((dirtyFlags & 0x10c01L) != 0) {

                        // With no style control, a null type and false are passed on to
                        // SCUIElementStyle.setKeyboardType.
                        if (styleControl != null) {
                            // read styleControl.keyboardType
                            styleControlKeyboardType = styleControl.getKeyboardType();
                            // read styleControl.passwordEntry
                            styleControlPasswordEntry = styleControl.isPasswordEntry();
                        }

                        // read SCUIElementStyle.setKeyboardType(styleControl.keyboardType, styleControl.passwordEntry)
                        setKeyTypeInt = SCUIElementStyle.setKeyboardType(styleControlKeyboardType, styleControlPasswordEntry);
                }
                // Covers bits 0, 1, 3 and 16. A change to the background color or to the border
                // style rebuilds the drawable from both.
                if ((dirtyFlags & 0x1000bL) != 0) {

                        if (styleControl != null) {
                            // read styleControl.backgroundColor
                            styleControlBackgroundColor = styleControl.getBackgroundColor();
                            // read styleControl.borderStyle
                            styleControlBorderStyle = styleControl.getBorderStyle();
                        }
                        // the border style is observed as local field 1
                        updateRegistration(1, styleControlBorderStyle);

                        // read SCUIElementStyle.setBackgroundWhiteByDefault(styleControl.borderStyle, styleControl.backgroundColor)
                        styleControlBorderStyleCustomBackground = SCUIElementStyle.setBackgroundWhiteByDefault(styleControlBorderStyle, styleControlBackgroundColor);
                }
                // A missing style control passes 0 into the conversion in place of a padding
                // value. The same holds for the other three sides.
                if ((dirtyFlags & 0x10041L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingRight)
                        styleControlPaddingRightUtilsMatrUtilsConvertDpToPixelWithFactor = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingRight() : 0);
                }
                // Alpha stays 0f without a style control, and that 0f is what setAlpha later
                // receives.
                if ((dirtyFlags & 0x10101L) != 0) {

                        if (styleControl != null) {
                            // read styleControl.alpha
                            styleControlAlpha = styleControl.getAlpha();
                        }
                }
                // A null alignment is passed when there is no style control. The int result is
                // applied later as the edit text's gravity.
                if ((dirtyFlags & 0x10201L) != 0) {

                        // read SCUIElementStyle.setTextAlignment(styleControl.textAlignment)
                        elementStyleSetTextAlignmentStyleControlTextAlignment = SCUIElementStyle.setTextAlignment(styleControl != null ? styleControl.getTextAlignment() : null);
                }
                // 0 is converted when there is no style control, and the result goes to the
                // text-size adapter.
                if ((dirtyFlags & 0x12001L) != 0) {

                        // read MatrUtils.convertPixelsToSp(styleControl.fontSize)
                        UtilsMatrUtilsConvertPixelsToSpStyleControlFontSize = MatrUtils.convertPixelsToSp(styleControl != null ? styleControl.getFontSize() : 0);
                }
                if ((dirtyFlags & 0x11001L) != 0) {

                        if (styleControl != null) {
                            // read styleControl.textColor
                            styleControlTextColor = styleControl.getTextColor();
                        }
                        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. An
                        // unrecognised string throws IllegalArgumentException out of
                        // executeBindings.
                        styleControlTextColorInt = android.graphics.Color.parseColor(styleControlTextColor);
                }
                if ((dirtyFlags & 0x10011L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingBottom)
                        styleControlPaddingBottomUtilsMatrUtilsConvertDpToPixelWithFactor = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingBottom() : 0);
                }
                if ((dirtyFlags & 0x10081L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingTop)
                        styleControlPaddingTopUtilsMatrUtilsConvertDpToPixelWithFactor = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingTop() : 0);
                }
                if ((dirtyFlags & 0x10021L) != 0) {

                        // read MatrUtils.convertDpToPixelWithFactor(styleControl.paddingLeft)
                        styleControlPaddingLeftUtilsMatrUtilsConvertDpToPixelWithFactor = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingLeft() : 0);
                }
        }
        // 0x1c004 covers bits 2, 14, 15 and 16. The view model is read only after it was replaced,
        // sent BR._all, changed its placeholder or text, or after invalidateAll.
        if ((dirtyFlags & 0x1c004L) != 0) {

                if ((dirtyFlags & 0x14004L) != 0) {

                        if (textFieldVM != null) {
                            // read textFieldVM.placeholder
                            textFieldVMPlaceholder = textFieldVM.getPlaceholder();
                        }
                }
                if ((dirtyFlags & 0x18004L) != 0) {

                        if (textFieldVM != null) {
                            // read textFieldVM.text
                            textFieldVMText = textFieldVM.getText();
                        }
                }
                // Reads disabled and inverts it, so the local ends up holding the enabled state. A
                // null view model gives false, then true, which leaves the field enabled.
                if ((dirtyFlags & 0x10004L) != 0) {

                        if (textFieldVM != null) {
                            // read textFieldVM.disabled
                            textFieldVMDisabled = textFieldVM.isDisabled();
                        }

                        // read !textFieldVM.disabled
                        textFieldVMDisabled = !textFieldVMDisabled;
                }
        }
        // Views are written only after every read. Each write reuses the mask of its computation,
        // so an attribute is touched only when one of its inputs was marked dirty.
        if ((dirtyFlags & 0x1000bL) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, styleControlBorderStyleCustomBackground);
        }
        if ((dirtyFlags & 0x10011L) != 0) {

            // The padding adapters change one side of the root and keep the other three.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView0, styleControlPaddingBottomUtilsMatrUtilsConvertDpToPixelWithFactor);
        }
        if ((dirtyFlags & 0x10021L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView0, styleControlPaddingLeftUtilsMatrUtilsConvertDpToPixelWithFactor);
        }
        if ((dirtyFlags & 0x10041L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView0, styleControlPaddingRightUtilsMatrUtilsConvertDpToPixelWithFactor);
        }
        if ((dirtyFlags & 0x10081L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView0, styleControlPaddingTopUtilsMatrUtilsConvertDpToPixelWithFactor);
        }
        if ((dirtyFlags & 0x10101L) != 0) {

            // Version guard: View.setAlpha exists from API 11.
            if(getBuildSdkInt() >= 11) {
                this.scuiViewTextfieldEdittext.setAlpha(styleControlAlpha);
            }
        }
        if ((dirtyFlags & 0x10004L) != 0) {

            // Receives the inverted flag, so a view model with disabled true disables the edit
            // text.
            this.scuiViewTextfieldEdittext.setEnabled(textFieldVMDisabled);
        }
        if ((dirtyFlags & 0x10201L) != 0) {

            this.scuiViewTextfieldEdittext.setGravity(elementStyleSetTextAlignmentStyleControlTextAlignment);
        }
        if ((dirtyFlags & 0x14004L) != 0) {

            this.scuiViewTextfieldEdittext.setHint(textFieldVMPlaceholder);
        }
        if ((dirtyFlags & 0x10c01L) != 0) {

            // Version guard: setInputType is called only on API 3 and later.
            if(getBuildSdkInt() >= 3) {
                this.scuiViewTextfieldEdittext.setInputType(setKeyTypeInt);
            }
        }
        if ((dirtyFlags & 0x18004L) != 0) {

            // This adapter skips text whose content is unchanged, so rebinding equal text does not
            // reset the cursor.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scuiViewTextfieldEdittext, textFieldVMText);
        }
        if ((dirtyFlags & 0x11001L) != 0) {

            // Receives the packed ARGB int parsed above.
            this.scuiViewTextfieldEdittext.setTextColor(styleControlTextColorInt);
        }
        if ((dirtyFlags & 0x12001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.scuiViewTextfieldEdittext, UtilsMatrUtilsConvertPixelsToSpStyleControlFontSize);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): styleControl
        flag 1 (0x2L): styleControl.borderStyle
        flag 2 (0x4L): textFieldVM
        flag 3 (0x8L): styleControl.backgroundColor
        flag 4 (0x10L): styleControl.paddingBottom
        flag 5 (0x20L): styleControl.paddingLeft
        flag 6 (0x40L): styleControl.paddingRight
        flag 7 (0x80L): styleControl.paddingTop
        flag 8 (0x100L): styleControl.alpha
        flag 9 (0x200L): styleControl.textAlignment
        flag 10 (0x400L): styleControl.keyboardType
        flag 11 (0x800L): styleControl.passwordEntry
        flag 12 (0x1000L): styleControl.textColor
        flag 13 (0x2000L): styleControl.fontSize
        flag 14 (0x4000L): textFieldVM.placeholder
        flag 15 (0x8000L): textFieldVM.text
        flag 16 (0x10000L): null
    flag mapping end*/
}
