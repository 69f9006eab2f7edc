/*
 * Declares the typed binding for the scui_view_video layout. It exposes the RelativeLayout and
 * VideoView found there and holds a bindable SCUIStyleControl. Its static inflate and bind
 * factories all end in the base class with R.layout.scui_view_video and cast the result back to
 * this type. A subclass supplies setStyleControl.
 */
package com.calsavio.matrui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIStyleControl;

public abstract class ScuiViewVideoBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout relativeVideo;

  @NonNull
  public final VideoView scuiViewVideoVideoView;

  @Bindable
  protected SCUIStyleControl mStyleControl;

  protected ScuiViewVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout relativeVideo, VideoView scuiViewVideoVideoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.relativeVideo = relativeVideo;
    this.scuiViewVideoVideoView = scuiViewVideoVideoView;
  }

  public abstract void setStyleControl(@Nullable SCUIStyleControl StyleControl);

  @Nullable
  public SCUIStyleControl getStyleControl() {
    return mStyleControl;
  }

  @NonNull
  public static ScuiViewVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The deprecated variants take an explicit binding component. The others pass
   * DataBindingUtil.getDefaultComponent().
   */
  @NonNull
  @Deprecated
  public static ScuiViewVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ScuiViewVideoBinding)inflateInternal(inflater, R.layout.scui_view_video, root, attachToRoot, component);
  }

  @NonNull
  public static ScuiViewVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScuiViewVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the new root is never attached.
    return (ScuiViewVideoBinding)inflateInternal(inflater, R.layout.scui_view_video, null, false, component);
  }

  /**
   * Wraps an already inflated view of this layout instead of inflating a new one.
   */
  public static ScuiViewVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScuiViewVideoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ScuiViewVideoBinding)bind(component, view, R.layout.scui_view_video);
  }
}
