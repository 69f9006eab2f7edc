package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUIStepperVM;

/**
 * The base class for the 'scui_view_stepper.xml' layout.
 *
 * Binding class having all the views with an ID in the layout, plus the variables defined
 * in the layout file.
 */
public abstract class ScuiViewStepperBinding extends ViewDataBinding {
  /**
   * The button instance for decreasing value
   */
  public final Button scuiViewButtonDecremButton;

  /**
   * The button instance for increasing value
   */
  public final Button scuiViewButtonIncremButton;

  // variables
  @Bindable
  protected SCUIStepperVM mStepperVM;

  /**
   * Element view model; its disabled state decides whether both buttons are enabled.
   */
  @Bindable
  protected SCUIElementVM mElementVM;

  /**
   * Style source for the container's alpha, background and padding and the buttons' tint and text
   * size.
   */
  @Bindable
  protected SCUIStyleControl mStyleControl;

  /**
   * _localFieldCount is the number of observable slots the subclass registers; the subclass passes
   * 4.
   */
  protected ScuiViewStepperBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button scuiViewButtonDecremButton, Button scuiViewButtonIncremButton) {
    super(_bindingComponent, _root, _localFieldCount);
        this.scuiViewButtonDecremButton = scuiViewButtonDecremButton;
        this.scuiViewButtonIncremButton = scuiViewButtonIncremButton;
  }

  /**
   * Subclasses decide whether setting the stepper model triggers a rebind.
   */
  public abstract void setStepperVM(@Nullable com.calsavio.matrui.views.SCUIStepperVM StepperVM);

  @Nullable
  public com.calsavio.matrui.views.SCUIStepperVM getStepperVM() {
    return mStepperVM;
  }

  public abstract void setElementVM(@Nullable com.calsavio.matrui.views.SCUIElementVM ElementVM);

  @Nullable
  public com.calsavio.matrui.views.SCUIElementVM getElementVM() {
    return mElementVM;
  }

  public abstract void setStyleControl(@Nullable com.calsavio.matrui.styles.SCUIStyleControl StyleControl);

  @Nullable
  public com.calsavio.matrui.styles.SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  /**
   * Inflates the views in the layout.
   *
   * @param inflater The LayoutInflater used to inflate the views.
   * @return The binding instance for the inflated layout.
   */
  @NonNull
  public static ScuiViewStepperBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the component set through DataBindingUtil as default, which may be null.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the views in the layout.
   *
   * @param inflater The LayoutInflater used to inflate the views. Views will be inflated using the
   *     context of this LayoutInflater.
   * @param bindingComponent The DataBindingComponent to use.
   * @return The binding instance for the inflated layout.
   */
  @NonNull
  @Deprecated
  public static ScuiViewStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and no attachment, so layout params come from the layout alone.
    return (ScuiViewStepperBinding) ViewDataBinding.inflateInternal(inflater, R.layout.scui_view_stepper, null, false, bindingComponent);
  }

  /**
   * Inflates the views in the layout and returns the binding instance.
   *
   * @param inflater The LayoutInflater used to inflate the views. Views will be inflated using the
   *     context of this LayoutInflater.
   * @param viewGroup Optional ViewGroup to attach the views to and inflate the view hierarchy.
   * @param attachToParent Whether the inflated view hierarchy should be attached to the parent.
   *     Ignored when {@code viewGroup == null}.
   * @return The binding instance for the inflated layout.
   */
  @NonNull
  public static ScuiViewStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup viewGroup, boolean attachToParent) {
    return inflate(inflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the views in the layout into the viewGroup and returns the binding class.
   *
   * @param inflater The LayoutInflater used to inflate the views. Views will be inflated using the
   *     context of this LayoutInflater.
   * @param viewGroup Optional ViewGroup to attach the views to and inflate the view hierarchy.
   * @param attachToParent Whether the inflated view hierarchy should be attached to the parent.
   *     Ignored when {@code viewGroup == null}.
   * @param bindingComponent The DataBindingComponent to use.
   * @return The binding instance for the inflated layout.
   */
  @NonNull
  @Deprecated
  public static ScuiViewStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup viewGroup, boolean attachToParent,
      @Nullable Object bindingComponent) {
    // When viewGroup is null attachToParent has no effect.
    return (ScuiViewStepperBinding) ViewDataBinding.inflateInternal(inflater, R.layout.scui_view_stepper, viewGroup, attachToParent, bindingComponent);
  }

  /**
   * @param view the view to be bound.
   * @return Bind binds the supplied view to the instance of ScuiViewStepperBinding.
   */
  @NonNull
  public static ScuiViewStepperBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @param view the view to be bound.
   * @param bindingComponent the DataBindingComponent to use.
   * @return Bind binds the supplied view to the instance of ScuiViewStepperBinding.
   */
  @NonNull
  @Deprecated
  public static ScuiViewStepperBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view must be the root of a scui_view_stepper layout, or binding fails.
    return (ScuiViewStepperBinding)bind(bindingComponent, view, R.layout.scui_view_stepper);
  }
}
