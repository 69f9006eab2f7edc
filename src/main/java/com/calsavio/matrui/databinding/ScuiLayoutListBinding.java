/*
 * Declares the typed handle for the list layout: four views from R.layout.scui_layout_list plus a
 * bindable style control, with inflate and bind entry points. The outer scuiLayout, the header and
 * content LinearLayouts and the ScrollView are fixed at construction; only the style control
 * changes afterward, through the abstract setter.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;

public abstract class ScuiLayoutListBinding extends ViewDataBinding {
  /**
   * The four view fields are handed in by the subclass constructor and never reassigned.
   */
  @NonNull
  public final LinearLayout scuiLayout;

  @NonNull
  public final LinearLayout scuiLayoutListContent;

  @NonNull
  public final LinearLayout scuiLayoutListHeader;

  @NonNull
  public final ScrollView scuiLayoutRootScroll;

  @Bindable
  protected SCUIStyleControl mStyleControl;

  /**
   * The subclass passes each view already looked up from the layout, with the number of observable
   * objects it will watch.
   */
  protected ScuiLayoutListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout scuiLayout, LinearLayout scuiLayoutListContent, LinearLayout scuiLayoutListHeader,
      ScrollView scuiLayoutRootScroll) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiLayout = scuiLayout;
    this.scuiLayoutListContent = scuiLayoutListContent;
    this.scuiLayoutListHeader = scuiLayoutListHeader;
    this.scuiLayoutRootScroll = scuiLayoutRootScroll;
  }

  /**
   * Abstract: the concrete subclass decides how a new control is observed and applied to the
   * views.
   */
  public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);

  /**
   * Null until a control has been set.
   */
  @Nullable
  public SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  /**
   * Uses the default DataBindingComponent and delegates to the Object-typed overload.
   */
  @NonNull
  public static ScuiLayoutListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ScuiLayoutListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the list layout, adding it to root only when attachToRoot is true, and returns its
    // binding.
    return ViewDataBinding.<ScuiLayoutListBinding>inflateInternal(inflater, R.layout.scui_layout_list, root, attachToRoot, component);
  }

  @NonNull
  public static ScuiLayoutListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ScuiLayoutListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent to supply layout parameters.
    return ViewDataBinding.<ScuiLayoutListBinding>inflateInternal(inflater, R.layout.scui_layout_list, null, false, component);
  }

  @NonNull
  public static ScuiLayoutListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ScuiLayoutListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view was inflated from the list layout.
    return (ScuiLayoutListBinding)bind(component, view, R.layout.scui_layout_list);
  }
}
