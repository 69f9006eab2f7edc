/*
 * Gives typed access to the scui_view_mapview layout's map frame and its styleControl variable.
 * The four inflate overloads end in ViewDataBinding.inflateInternal with that layout id, and the
 * two bind overloads end in the inherited bind with that id. Each overload without a component
 * argument passes DataBindingUtil's default component.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;

/**
 * Binding for layout scui_view_mapview, which exposes the map frame by id and holds one bindable
 * style variable; the concrete class supplies the setter and the dirty-flag logic.
 */
public abstract class ScuiViewMapviewBinding extends ViewDataBinding {
  /**
   * Set once by the constructor from the view found by id, and final, so it stays the same view
   * for the binding's lifetime.
   */
  @NonNull
  public final FrameLayout scuiViewMapviewFragment;

  /**
   * Holds the last value given to setStyleControl and is null until one is set; getStyleControl
   * returns this field as it stands.
   */
  @Bindable
  protected SCUIStyleControl mStyleControl;

  protected ScuiViewMapviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout scuiViewMapviewFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiViewMapviewFragment = scuiViewMapviewFragment;
  }

  /**
   * Implementations store the value here and schedule a re-bind; the getter below only reads the
   * stored field.
   */
  public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);

  @Nullable
  public SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  @NonNull
  public static ScuiViewMapviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewMapviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the inflated tree is not
    // added to it, per LayoutInflater's usual contract.
    return ViewDataBinding.<ScuiViewMapviewBinding>inflateInternal(inflater, R.layout.scui_view_mapview, root, attachToRoot, component);
  }

  @NonNull
  public static ScuiViewMapviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewMapviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing no parent at all returns the inflated tree detached.
    return ViewDataBinding.<ScuiViewMapviewBinding>inflateInternal(inflater, R.layout.scui_view_mapview, null, false, component);
  }

  public static ScuiViewMapviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScuiViewMapviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from scui_view_mapview.
    return (ScuiViewMapviewBinding)bind(component, view, R.layout.scui_view_mapview);
  }
}
