/*
 * Abstract data-binding class for the horizontal container layout, shaped like the element
 * container binding. It has a final field for the root LinearLayout and a bindable
 * SCUIStyleControl whose setter a subclass implements. Its static inflate and bind methods for
 * scui_container_horizontalcontainer default the binding component through DataBindingUtil.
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
import com.calsavio.matrui.styles.SCUIStyleControl;

public abstract class ScuiContainerHorizontalcontainerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout scuiContainerHorizontalcontainer;

  @Bindable
  protected SCUIStyleControl mStyleControl;

  protected ScuiContainerHorizontalcontainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout scuiContainerHorizontalcontainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiContainerHorizontalcontainer = scuiContainerHorizontalcontainer;
  }

  public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);

  @Nullable
  public SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  /**
   * Attaches the inflated layout to root only when attachToRoot is true.
   */
  @NonNull
  public static ScuiContainerHorizontalcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiContainerHorizontalcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ScuiContainerHorizontalcontainerBinding>inflateInternal(inflater, R.layout.scui_container_horizontalcontainer, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent or attaching, so the caller adds the returned root view.
   */
  @NonNull
  public static ScuiContainerHorizontalcontainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiContainerHorizontalcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ScuiContainerHorizontalcontainerBinding>inflateInternal(inflater, R.layout.scui_container_horizontalcontainer, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static ScuiContainerHorizontalcontainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScuiContainerHorizontalcontainerBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ScuiContainerHorizontalcontainerBinding)bind(component, view, R.layout.scui_container_horizontalcontainer);
  }
}
