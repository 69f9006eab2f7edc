/*
 * Declares the typed binding for the scui_view_switch layout. It keeps the layout's Switch as a
 * final field and holds three bindable variables: an element view model, a toggle view model and a
 * style control. Getters read those variables here, while the setters are left abstract so an
 * implementing class can push their values into the views. The inflate overloads build a binding
 * by inflating that layout, and the bind overloads attach one to a root view that is already
 * inflated; the forms without a component argument pass on DataBindingUtil's default component.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUIToogleVM;

public abstract class ScuiViewSwitchBinding extends ViewDataBinding {

    // variables
    @Bindable
    protected SCUIElementVM mElementVM;

    @Bindable
    protected SCUIToogleVM mToogleVM;

    @Bindable
    protected SCUIStyleControl mStyleControl;

    // res variables
    public final Switch scuiViewSwitchSwitch;

    /**
     * localFieldCount is the number of observable slots the implementing class tracks. The Switch
     * is resolved by the caller and kept for the binding's whole life.
     */
    protected ScuiViewSwitchBinding(Object bindingComponent, View root, int localFieldCount,
       Switch scuiViewSwitchSwitch) {
        super(bindingComponent, root, localFieldCount);
           this.scuiViewSwitchSwitch = scuiViewSwitchSwitch;
    }
    /**
     * These setters are abstract so an implementation can register for change notifications and
     * schedule a rebind, rather than only storing the field.
     */
    public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);
    public abstract void setToogleVM(@Nullable SCUIToogleVM toogleVM);
    public abstract void setElementVM(@Nullable SCUIElementVM elementVM);


    @Nullable
    public SCUIToogleVM getToogleVM() {
        return mToogleVM;
    }

    @Nullable
    public SCUIElementVM getElementVM() {
        return mElementVM;
    }

    @Nullable
    public SCUIStyleControl getStyleControl() {
        return mStyleControl;
    }

    @NonNull
    public static ScuiViewSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ScuiViewSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot follows LayoutInflater: when true, the inflated tree is added to root; when
        // false, root only supplies layout parameters.
        return ViewDataBinding.<ScuiViewSwitchBinding>inflateInternal(inflater, R.layout.scui_view_switch, root, attachToRoot, component);
    }
    @NonNull
    public static ScuiViewSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ScuiViewSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passing a null parent and false returns a detached tree, so the caller must add its root
        // to a container.
        return ViewDataBinding.<ScuiViewSwitchBinding>inflateInternal(inflater, R.layout.scui_view_switch, null, false, component);
    }
    public static ScuiViewSwitchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScuiViewSwitchBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id decides which binding class is built for view, which is what lets the
        // result be cast to this type.
        return (ScuiViewSwitchBinding)bind(component, view, R.layout.scui_view_switch);
    }
}
