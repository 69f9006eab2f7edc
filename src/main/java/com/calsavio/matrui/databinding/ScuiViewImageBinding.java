/*
 * Declares the binding for the image layout: a public ImageView reference, a bindable
 * style-control field with its getter, and an abstract setter that a subclass implements. Every
 * static inflate and bind overload resolves R.layout.scui_view_image through the data binding
 * library. The overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;

public abstract class ScuiViewImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView scuiViewImageImageView;

  /**
   * Protected so the subclass setter can store the value; null until a style object is set.
   */
  @Bindable
  protected SCUIStyleControl mStyleControl;

  /**
   * _localFieldCount tells the base class how many observable slots the subclass may register.
   */
  protected ScuiViewImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView scuiViewImageImageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiViewImageImageView = scuiViewImageImageView;
  }

  /**
   * The implementation stores the field and schedules a rebind.
   */
  public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);

  @Nullable
  public SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  @NonNull
  public static ScuiViewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // root supplies layout parameters, and the view is added to it only when attachToRoot is true.
    return ViewDataBinding.<ScuiViewImageBinding>inflateInternal(inflater, R.layout.scui_view_image, root, attachToRoot, component);
  }

  @NonNull
  public static ScuiViewImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated view is neither attached nor given parent layout
    // parameters.
    return ViewDataBinding.<ScuiViewImageBinding>inflateInternal(inflater, R.layout.scui_view_image, null, false, component);
  }

  @NonNull
  public static ScuiViewImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScuiViewImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of an inflated scui_view_image layout; the result is cast to
    // this type.
    return (ScuiViewImageBinding)bind(component, view, R.layout.scui_view_image);
  }
}
