/*
 * Abstract data-binding class for the element container layout. It exposes the layout's root
 * LinearLayout as a final field and holds one bindable SCUIStyleControl variable, whose setter a
 * concrete subclass implements. The static inflate and bind methods create or attach a binding for
 * scui_container_elementcontainer, and each shorter overload fills in DataBindingUtil's default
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

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;

public abstract class ScuiContainerElementcontainerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout scuiContainerElementcontainer;

  /**
   * Written by the subclass's setStyleControl and returned by getStyleControl; null until a style
   * is set.
   */
  @Bindable
  protected SCUIStyleControl mStyleControl;

  protected ScuiContainerElementcontainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout scuiContainerElementcontainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiContainerElementcontainer = scuiContainerElementcontainer;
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
  public static ScuiContainerElementcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiContainerElementcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ScuiContainerElementcontainerBinding>inflateInternal(inflater, R.layout.scui_container_elementcontainer, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ScuiContainerElementcontainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiContainerElementcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ScuiContainerElementcontainerBinding>inflateInternal(inflater, R.layout.scui_container_elementcontainer, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout instead of inflating a new one.
   */
  public static ScuiContainerElementcontainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScuiContainerElementcontainerBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ScuiContainerElementcontainerBinding)bind(component, view, R.layout.scui_container_elementcontainer);
  }
}
