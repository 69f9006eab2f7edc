/*
 * Declares the typed binding for the checkbox layout: a single final CheckBox field plus three
 * bindable variables, styleControl, elementVM and ToogleVM. Their setters are abstract, so a
 * subclass implements them and applies the values to the checkbox. Static inflate and bind methods
 * produce an instance for R.layout.scui_view_checkbox. The overloads without a component fall back
 * to DataBindingUtil's default component and delegate to the overloads that take one as an Object.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUIToogleVM;

public abstract class ScuiViewCheckboxBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox scuiViewCheckboxCheckbox;

    /**
     * Each of the three fields holds the last value handed to its setter, and each getter returns
     * it as is, null included.
     */
    @Bindable
    protected SCUIStyleControl mStyleControl;
    @Bindable
    protected SCUIElementVM mElementVM;
    @Bindable
    protected SCUIToogleVM mToogleVM;

    /**
     * _localFieldCount is the number of observed objects the subclass listens to; the checkbox
     * arrives already resolved from the inflated hierarchy.
     */
    protected ScuiViewCheckboxBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox scuiViewCheckboxCheckbox) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scuiViewCheckboxCheckbox = scuiViewCheckboxCheckbox;
    }
    public abstract void setStyleControl(@Nullable SCUIStyleControl StyleControl);
    @Nullable
    public SCUIStyleControl getStyleControl() {
        return mStyleControl;
    }
    public abstract void setElementVM(@Nullable SCUIElementVM ElementVM);
    @Nullable
    public SCUIElementVM getElementVM() {
        return mElementVM;
    }
    public abstract void setToogleVM(@Nullable SCUIToogleVM ToogleVM);
    @Nullable
    public SCUIToogleVM getToogleVM() {
        return mToogleVM;
    }

    /**
     * root may be null, and attachToRoot decides whether the inflated view is added to it.
     */
    @NonNull
    public static ScuiViewCheckboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int, ViewGroup, boolean, DataBindingComponent)
     */
    @Deprecated
    @NonNull
    public static ScuiViewCheckboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only when that layout resource is bound to this type.
        return (ScuiViewCheckboxBinding)ViewDataBinding.inflateInternal(inflater, R.layout.scui_view_checkbox, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ScuiViewCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int, ViewGroup, boolean, DataBindingComponent)
     */
    @Deprecated
    @NonNull
    public static ScuiViewCheckboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and does not attach, so the caller must place the returned root
        // view itself.
        return (ScuiViewCheckboxBinding)ViewDataBinding.inflateInternal(inflater, R.layout.scui_view_checkbox, null, false, bindingComponent);
    }
    @NonNull
    public static ScuiViewCheckboxBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.bind(View, DataBindingComponent)
     */
    @Deprecated
    @NonNull
    public static ScuiViewCheckboxBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds an existing, already-inflated view of this layout rather than inflating a new one.
        return (ScuiViewCheckboxBinding)bind(bindingComponent, view, R.layout.scui_view_checkbox);
    }
}
