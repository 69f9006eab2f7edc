/*
 * Declares the typed binding for the button layout. It holds the image button and the text view as
 * final fields, keeps styleControl and buttonVM as bindable variables, and leaves their setters to
 * a subclass that applies them to the views. The static inflate and bind methods produce an
 * instance for R.layout.scui_view_button. The overloads without a component use DataBindingUtil's
 * default component and delegate to the overloads that take one as an Object.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIButtonVM;

public abstract class ScuiViewButtonBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton scuiViewButtonImagebutton;
    @NonNull
    public final TextView scuiViewButtonTextview;

    /**
     * Holds the last value passed to setStyleControl; the getter returns it unchanged, including
     * null.
     */
    @Bindable
    protected SCUIStyleControl mStyleControl;
    @Bindable
    protected SCUIButtonVM mButtonVM;

    /**
     * _localFieldCount is the number of observable objects the subclass listens to; the view
     * arguments arrive already resolved from the inflated hierarchy.
     */
    protected ScuiViewButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageButton scuiViewButtonImagebutton, TextView scuiViewButtonTextview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scuiViewButtonImagebutton = scuiViewButtonImagebutton;
        this.scuiViewButtonTextview = scuiViewButtonTextview;
    }
    public abstract void setStyleControl(@Nullable SCUIStyleControl StyleControl);
    @Nullable
    public SCUIStyleControl getStyleControl() {
        return mStyleControl;
    }
    public abstract void setButtonVM(@Nullable SCUIButtonVM ButtonVM);
    @Nullable
    public SCUIButtonVM getButtonVM() {
        return mButtonVM;
    }

    /**
     * attachToRoot decides whether the inflated layout is added to root; root may be null.
     */
    @NonNull
    public static ScuiViewButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int, ViewGroup, boolean, DataBindingComponent)
     */
    @Deprecated
    @NonNull
    public static ScuiViewButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only when the layout resource maps to this binding type.
        return (ScuiViewButtonBinding)ViewDataBinding.inflateInternal(inflater, R.layout.scui_view_button, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ScuiViewButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int, ViewGroup, boolean, DataBindingComponent)
     */
    @Deprecated
    @NonNull
    public static ScuiViewButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent, so the caller must add the root view to a hierarchy itself.
        return (ScuiViewButtonBinding)ViewDataBinding.inflateInternal(inflater, R.layout.scui_view_button, null, false, bindingComponent);
    }
    @NonNull
    public static ScuiViewButtonBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.bind(View, DataBindingComponent)
     */
    @Deprecated
    @NonNull
    public static ScuiViewButtonBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds an already-inflated view of this layout instead of inflating a new one.
        return (ScuiViewButtonBinding)bind(bindingComponent, view, R.layout.scui_view_button);
    }
}
