/*
 * Declares the typed handle for the vertical-container layout: it holds the root LinearLayout and
 * the bindable style control, and offers inflate and bind entry points that all resolve to
 * R.layout.scui_container_verticalcontainer. setStyleControl is abstract, so the concrete subclass
 * decides how a new control reaches the view.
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

public abstract class ScuiContainerVerticalcontainerBinding extends ViewDataBinding {
  /**
   * The layout's LinearLayout, handed in by the subclass constructor and fixed for the life of the
   * binding.
   */
  @NonNull
  public final LinearLayout scuiContainerVerticalcontainer;

  @Bindable
  protected SCUIStyleControl mStyleControl;

  /**
   * _localFieldCount sets how many observable objects the subclass may register listeners on.
   */
  protected ScuiContainerVerticalcontainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout scuiContainerVerticalcontainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiContainerVerticalcontainer = scuiContainerVerticalcontainer;
  }

  public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);

  /**
   * Returns whatever was last set, or null before any call.
   */
  @Nullable
  public SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  /**
   * Fills in the default DataBindingComponent and delegates to the Object-typed overload.
   */
  @NonNull
  public static ScuiContainerVerticalcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ScuiContainerVerticalcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; attachToRoot decides whether
    // the new view is added to root.
    return ViewDataBinding.<ScuiContainerVerticalcontainerBinding>inflateInternal(inflater, R.layout.scui_container_verticalcontainer, root, attachToRoot, component);
  }

  @NonNull
  public static ScuiContainerVerticalcontainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ScuiContainerVerticalcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the view is inflated detached, and the caller must add the binding's root
    // itself.
    return ViewDataBinding.<ScuiContainerVerticalcontainerBinding>inflateInternal(inflater, R.layout.scui_container_verticalcontainer, null, false, component);
  }

  @NonNull
  public static ScuiContainerVerticalcontainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ScuiContainerVerticalcontainerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Attaches to a view already inflated from this layout; the cast holds only for such a view.
    return (ScuiContainerVerticalcontainerBinding)bind(component, view, R.layout.scui_container_verticalcontainer);
  }
}
