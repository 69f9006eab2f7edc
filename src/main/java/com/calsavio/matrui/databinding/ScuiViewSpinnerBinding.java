/*
 * Gives typed access to the scui_view_spinner layout's container and its custom spinner view, and
 * declares two bindable variables: an element view model and a style control. The four inflate
 * overloads end in ViewDataBinding.inflateInternal with that layout id, and the two bind overloads
 * end in the inherited bind with that id. Each overload without a component argument passes
 * DataBindingUtil's default component. Setting either variable is left to the concrete subclass,
 * while the getters just return the stored fields.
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

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCCustomSpinnerView;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;

public abstract class ScuiViewSpinnerBinding extends ViewDataBinding {
  /**
   * Both view fields are set once in the constructor and stay the same views for the binding's
   * lifetime.
   */
  @NonNull
  public final LinearLayout scuiContainerSpinner;

  @NonNull
  public final SCCustomSpinnerView scuiViewSpinnerSpinner;

  /**
   * Both variables are null until their setters are called; nothing here links one to the other.
   */
  @Bindable
  protected SCUIElementVM mElementVM;

  @Bindable
  protected SCUIStyleControl mStyleControl;

  protected ScuiViewSpinnerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout scuiContainerSpinner, SCCustomSpinnerView scuiViewSpinnerSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiContainerSpinner = scuiContainerSpinner;
    this.scuiViewSpinnerSpinner = scuiViewSpinnerSpinner;
  }

  /**
   * Abstract: the subclass stores the value and decides what in the layout it updates.
   */
  public abstract void setElementVM(@Nullable SCUIElementVM elementVM);

  @Nullable
  public SCUIElementVM getElementVM() {
    return mElementVM;
  }

  public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);

  @Nullable
  public SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  @NonNull
  public static ScuiViewSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the tree stays detached, and root only gives layout parameters.
    return ViewDataBinding.<ScuiViewSpinnerBinding>inflateInternal(inflater, R.layout.scui_view_spinner, root, attachToRoot, component);
  }

  @NonNull
  public static ScuiViewSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ScuiViewSpinnerBinding>inflateInternal(inflater, R.layout.scui_view_spinner, null, false, component);
  }

  public static ScuiViewSpinnerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScuiViewSpinnerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from scui_view_spinner.
    return (ScuiViewSpinnerBinding)bind(component, view, R.layout.scui_view_spinner);
  }
}
