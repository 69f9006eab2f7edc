/*
 * Gives typed access to the scui_view_pdf layout's container and its two image views, plus one
 * bindable styleControl variable. The four inflate overloads end in
 * ViewDataBinding.inflateInternal with that layout id, and the two bind overloads end in the
 * inherited bind with that id. Each overload without a component argument passes DataBindingUtil's
 * default component. The concrete subclass implements setStyleControl and the re-binding.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;

public abstract class ScuiViewPdfBinding extends ViewDataBinding {
  /**
   * The three view fields are assigned once in the constructor from views looked up by id and
   * never change afterwards.
   */
  @NonNull
  public final RelativeLayout scuiViewPdfContainer;

  @NonNull
  public final ImageView scuiViewPdfImageViewPdf;

  @NonNull
  public final ImageView scuiViewPdfImageViewPdfThumb;

  /**
   * Holds the last value given to setStyleControl; null until one is set.
   */
  @Bindable
  protected SCUIStyleControl mStyleControl;

  protected ScuiViewPdfBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout scuiViewPdfContainer, ImageView scuiViewPdfImageViewPdf,
      ImageView scuiViewPdfImageViewPdfThumb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scuiViewPdfContainer = scuiViewPdfContainer;
    this.scuiViewPdfImageViewPdf = scuiViewPdfImageViewPdf;
    this.scuiViewPdfImageViewPdfThumb = scuiViewPdfImageViewPdfThumb;
  }

  /**
   * Implementations store the value and schedule a re-bind; getStyleControl only returns the
   * field.
   */
  public abstract void setStyleControl(@Nullable SCUIStyleControl styleControl);

  @Nullable
  public SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  @NonNull
  public static ScuiViewPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the tree is not added to
    // it, per the usual LayoutInflater contract.
    return ViewDataBinding.<ScuiViewPdfBinding>inflateInternal(inflater, R.layout.scui_view_pdf, root, attachToRoot, component);
  }

  @NonNull
  public static ScuiViewPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent at all, so the inflated tree is returned detached.
    return ViewDataBinding.<ScuiViewPdfBinding>inflateInternal(inflater, R.layout.scui_view_pdf, null, false, component);
  }

  public static ScuiViewPdfBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScuiViewPdfBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from scui_view_pdf.
    return (ScuiViewPdfBinding)bind(component, view, R.layout.scui_view_pdf);
  }
}
