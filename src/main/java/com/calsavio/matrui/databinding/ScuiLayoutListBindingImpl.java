/*
 * Binds a styleControl object onto a list layout whose root is a LinearLayout, copying its alpha,
 * its border-and-background drawable and its four paddings onto that root. A setter or an observed
 * property change sets bits in mDirtyFlags and requests a rebind. executeBindings later takes a
 * snapshot of those bits, clears them, and recomputes only the values whose masks overlap the
 * snapshot. Two objects are observed: styleControl in local field 0 and its border style in local
 * field 1. Bit 0x100 forces every value to be recomputed, and invalidateAll sets it.
 */
package com.calsavio.matrui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.BR;
import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrutil.MatrUtils;

public class ScuiLayoutListBindingImpl extends ScuiLayoutListBinding {

    /**
     * Null because this layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the header, scroll view and content view ids to slots 1 to 3 of the bindings array
        // that mapBindings fills; slot 0 holds the root layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scui_layout_list_header, 1);
        sViewsWithIds.put(R.id.scui_layout_root_scroll, 2);
        sViewsWithIds.put(R.id.scui_layout_list_content, 3);
    }

    /**
     * mapBindings walks the root view into a 4-slot array (the root plus the three ids), and the
     * private constructor casts those slots to the typed view fields.
     */
    public ScuiLayoutListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ScuiLayoutListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the local field count, one listener slot each for styleControl and
        // styleControl.borderStyle. The casts must follow the slot numbers set in sViewsWithIds.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ScrollView) bindings[2]
            );
        // Clears the root layout's tag before setRootTag attaches this binding to the root view.
        this.scuiLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies every style value even
        // before a styleControl is set. With a null styleControl the paddings become the
        // conversion of 0 and alpha becomes 0.
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x100 rather than ORing into them; every mask in executeBindings
     * includes 0x100, so this bit alone recomputes all values.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * True while any bit is still set, that is, between a change and the executeBindings pass that
     * clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any variable id other than styleControl, telling the caller that this
     * layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
        // Moves the field-0 listener to the new object, so later property changes on it reach
        // onFieldChange with localFieldId 0.
        updateRegistration(0, StyleControl);
        this.mStyleControl = StyleControl;
        synchronized(this) {
            // Bit 0x1 is in every mask, so replacing styleControl recomputes all values.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.styleControl);
        super.requestRebind();
    }

    /**
     * Routes a property change to the handler for the observed object's slot. A true result tells
     * the base class that a rebind is needed; false ignores the change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStyleControl((com.calsavio.matrui.styles.SCUIStyleControl) object, fieldId);
            case 1 :
                return onChangeStyleControlBorderStyle((com.calsavio.matrui.styles.SCUIBorderStyle) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each property id to its own dirty bit; BR._all maps to 0x1, which recomputes
     * everything. Unknown ids return false and leave the view untouched.
     */
    private boolean onChangeStyleControl(com.calsavio.matrui.styles.SCUIStyleControl StyleControl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == BR.alpha) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == BR.backgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == BR.paddingBottom) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == BR.paddingLeft) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == BR.paddingRight) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == BR.paddingTop) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a whole-object change of the border style is tracked. It sets 0x2, which falls in the
     * background mask 0x10b, so the border drawable is rebuilt.
     */
    private boolean onChangeStyleControlBorderStyle(com.calsavio.matrui.styles.SCUIBorderStyle StyleControlBorderStyle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases: it first computes each needed value from the styleControl snapshot,
     * then applies only the values whose masks match. Example: a paddingLeft change sets 0x20.
     * 0x20 & 0x121 is nonzero, but 0x20 misses 0x111, 0x10b, 0x181, 0x141 and 0x105, so only the
     * left padding is read, converted and applied.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        float styleControlPaddingBottomInt0 = 0;
        float styleControlAlpha = 0;
        float styleControlPaddingLeftInt = 0;
        android.graphics.drawable.GradientDrawable androidxDatabindingAdaptersViewBindingAdapterSetBackgroundStyleControlBorderStyleStyleControlBackgroundColor = null;
        float styleControlPaddingRightInt = 0;
        float styleControlPaddingTopInt = 0;
        com.calsavio.matrui.styles.SCUIBorderStyle styleControlBorderStyle = null;
        java.lang.String styleControlBackgroundColor = null;
        // Reads and clears the flags under the lock, so a change that arrives while views are
        // being updated sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.calsavio.matrui.styles.SCUIStyleControl styleControl = mStyleControl;

        // 0x1ff covers bits 0 to 8, which is every tracked flag.
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x111L) != 0) {

                    // read styleControl.paddingBottom
                    styleControlPaddingBottomInt0 = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingBottom() : 0);
            }
            // 0x10b is bits 0, 1, 3 and 8: styleControl, borderStyle, backgroundColor, or
            // invalidate all.
            if ((dirtyFlags & 0x10bL) != 0) {

                    if (styleControl != null) {
                        // read styleControl.borderStyle
                        styleControlBorderStyle = styleControl.getBorderStyle();
                        // read styleControl.backgroundColor
                        styleControlBackgroundColor = styleControl.getBackgroundColor();
                    }
                    // Re-registers slot 1 on the border style just read, so a replaced borderStyle
                    // object is observed each time the background is rebuilt. When styleControl is
                    // null, this passes null.
                    updateRegistration(1, styleControlBorderStyle);

                    androidxDatabindingAdaptersViewBindingAdapterSetBackgroundStyleControlBorderStyleStyleControlBackgroundColor = SCUIElementStyle.setBorder(styleControlBorderStyle, styleControlBackgroundColor);
            }
            if ((dirtyFlags & 0x181L) != 0) {

                    // read styleControl.paddingTop
                    styleControlPaddingTopInt = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingTop() : 0);
            }
            if ((dirtyFlags & 0x121L) != 0) {

                    // read styleControl.paddingLeft
                    styleControlPaddingLeftInt = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingLeft() : 0);
            }
            if ((dirtyFlags & 0x141L) != 0) {

                    // read styleControl.paddingRight
                    styleControlPaddingRightInt = MatrUtils.convertDpToPixelWithFactor(styleControl != null ? styleControl.getPaddingRight() : 0);
            }
            if ((dirtyFlags & 0x105L) != 0) {

                    if (styleControl != null) {
                        // read styleControl.alpha
                        styleControlAlpha = styleControl.getAlpha();
                    }
            }
        }
        // Alpha is read only when styleControl is non-null, so a null styleControl leaves alpha at
        // 0 and the layout is drawn fully transparent.
        if ((dirtyFlags & 0x105L) != 0) {

            // View.setAlpha needs API 11, hence the build-SDK check.
            if (getBuildSdkInt() >= 11) {
                this.scuiLayout.setAlpha(styleControlAlpha);
            }
        }
        if ((dirtyFlags & 0x10bL) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.scuiLayout, androidxDatabindingAdaptersViewBindingAdapterSetBackgroundStyleControlBorderStyleStyleControlBackgroundColor);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.scuiLayout, styleControlPaddingBottomInt0);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.scuiLayout, styleControlPaddingLeftInt);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.scuiLayout, styleControlPaddingRightInt);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.scuiLayout, styleControlPaddingTopInt);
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
        flag 8 (0x100L): invalidate all
    flag mapping end*/
}
