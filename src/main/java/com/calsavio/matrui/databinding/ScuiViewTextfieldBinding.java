/*
 * Declares the typed binding for the scui_view_textfield layout. It exposes the layout's
 * SCUICustomEditText as a final field and holds two bindable variables, a text field view model
 * and a style control, with getters here and setters left abstract for an implementing class. The
 * inflate overloads create the binding by inflating that layout, and the bind overloads attach one
 * to an existing root view. The forms without a component argument pass on DataBindingUtil's
 * default component.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUICustomEditText;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUITextFieldVM;

public abstract class ScuiViewTextfieldBinding extends ViewDataBinding {

    // variables
    @Bindable
    protected SCUITextFieldVM mTextFieldVM;

    @Bindable
    protected SCUIStyleControl mStyleControl;

    // res variables
    public final SCUICustomEditText scuiViewTextfieldEdittext;

    /**
     * localFieldCount comes from the implementing class and sizes its set of observable slots. The
     * edit text is resolved by the caller and fixed from then on.
     */
    protected ScuiViewTextfieldBinding(Object bindingComponent, View root, int localFieldCount,
       SCUICustomEditText scuiViewTextfieldEdittext) {
        super(bindingComponent, root, localFieldCount);
           this.scuiViewTextfieldEdittext = scuiViewTextfieldEdittext;
    }
    /**
     * These setters are abstract so an implementation can register for change notifications and
     * schedule a rebind when a new value arrives.
     */
    public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);
    public abstract void setTextFieldVM(@Nullable SCUITextFieldVM viewModel);


    @Nullable
    public SCUITextFieldVM getTextFieldVM() {
        return mTextFieldVM;
    }

    @Nullable
    public SCUIStyleControl getStyleControl() {
        return mStyleControl;
    }

    @NonNull
    public static ScuiViewTextfieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ScuiViewTextfieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.scui_view_textfield; when attachToRoot is false, root only supplies
        // layout parameters.
        return ViewDataBinding.<ScuiViewTextfieldBinding>inflateInternal(inflater, R.layout.scui_view_textfield, root, attachToRoot, component);
    }
    @NonNull
    public static ScuiViewTextfieldBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ScuiViewTextfieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // There is no parent here, so the caller must add the returned root to a container itself.
        return ViewDataBinding.<ScuiViewTextfieldBinding>inflateInternal(inflater, R.layout.scui_view_textfield, null, false, component);
    }
    public static ScuiViewTextfieldBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScuiViewTextfieldBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id decides which binding class is built for view, which lets the result be
        // cast to this type.
        return (ScuiViewTextfieldBinding)bind(component, view, R.layout.scui_view_textfield);
    }
}
