/*
 * Declares the list layout's binding type. It holds the root LinearLayout and its RecyclerView,
 * keeps the bindable element view model and style control, and leaves their setters abstract. The
 * static inflate and bind methods load or attach R.layout.scui_view_list through ViewDataBinding
 * and cast the result to this type. The non-deprecated overloads supply DataBindingUtil's default
 * component.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;

public abstract class ScuiViewListBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout scuiViewList;
    @NonNull
    public final RecyclerView scuiViewListListview;
    @Bindable
    protected SCUIElementVM mElementVM;
    @Bindable
    protected SCUIStyleControl mStyleControl;

    /**
     * _localFieldCount is the number of observable slots the concrete binding registers. The two
     * views come from the inflated tree.
     */
    protected ScuiViewListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout scuiViewList
        , RecyclerView scuiViewListListview
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scuiViewList = scuiViewList;
        this.scuiViewListListview = scuiViewListListview;
    }
    /**
     * The setters are abstract so the concrete binding can register the value for change tracking
     * and mark it dirty before rebinding.
     */
    public abstract void setElementVM(@Nullable SCUIElementVM ElementVM);
    @Nullable
    public SCUIElementVM getElementVM() {
        return mElementVM;
    }
    public abstract void setStyleControl(@Nullable SCUIStyleControl StyleControl);
    @Nullable
    public SCUIStyleControl getStyleControl() {
        return mStyleControl;
    }
    @NonNull
    public static ScuiViewListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ScuiViewListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ScuiViewListBinding)ViewDataBinding.<ScuiViewListBinding>inflateInternal(inflater, R.layout.scui_view_list, root, attachToRoot, component);
    }
    @NonNull
    public static ScuiViewListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ScuiViewListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ScuiViewListBinding)ViewDataBinding.<ScuiViewListBinding>inflateInternal(inflater, R.layout.scui_view_list, null, false, component);
    }
    /**
     * Binds a view already inflated from this layout instead of inflating a new one.
     */
    public static ScuiViewListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScuiViewListBinding bind(@NonNull View view, @Nullable Object component) {
        return (ScuiViewListBinding)bind(component, view, R.layout.scui_view_list);
    }
}
