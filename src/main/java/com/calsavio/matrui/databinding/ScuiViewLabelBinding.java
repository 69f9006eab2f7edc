/*
 * Declares the binding for the label layout. It exposes the TextView and three bindable variables
 * (a label model, an element model and a style object), each with a getter and an abstract setter
 * that a subclass implements. The inflate and bind overloads work like those of the image binding
 * but resolve R.layout.scui_view_label. The getters return whatever the subclass setters stored,
 * and null before any set.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUILabelVM;

public abstract class ScuiViewLabelBinding extends ViewDataBinding {
  /**
   * The TextView from the layout, handed in by the subclass constructor.
   */
  @NonNull
  public final TextView scuiViewLabelTextview;

  @Bindable
  protected SCUILabelVM mLabelVM;

  @Bindable
  protected SCUIElementVM mElementVM;

  @Bindable
  protected SCUIStyleControl mStyleControl;

  /**
   * _localFieldCount sets how many observable slots the subclass may register for these variables.
   */
  protected ScuiViewLabelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView scuiViewLabelTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiViewLabelTextview = scuiViewLabelTextview;
  }

  /**
   * Each abstract setter is implemented by the subclass, which stores the field and schedules a
   * rebind.
   */
  public abstract void setLabelVM(@Nullable SCUILabelVM labelVM);

  /**
   * Returns null until setLabelVM has been called.
   */
  @Nullable
  public SCUILabelVM getLabelVM() {
    return mLabelVM;
  }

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

  /**
   * Overloads without a component pass DataBindingUtil.getDefaultComponent().
   */
  @NonNull
  public static ScuiViewLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and the view is attached to it only when attachToRoot is
    // true.
    return ViewDataBinding.<ScuiViewLabelBinding>inflateInternal(inflater, R.layout.scui_view_label, root, attachToRoot, component);
  }

  @NonNull
  public static ScuiViewLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the view is left unattached.
    return ViewDataBinding.<ScuiViewLabelBinding>inflateInternal(inflater, R.layout.scui_view_label, null, false, component);
  }

  @NonNull
  public static ScuiViewLabelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view should be the root of an inflated scui_view_label layout; the result is cast to this
   * type.
   */
  @Deprecated
  public static ScuiViewLabelBinding bind(@NonNull View view, @Nullable Object component) {
    return (ScuiViewLabelBinding)bind(component, view, R.layout.scui_view_label);
  }
}
