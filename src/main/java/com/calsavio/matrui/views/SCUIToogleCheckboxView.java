/*
 * A checkbox view bound to a toggle view model. A tap or long press writes the box's state into
 * the model, redraws the button image and then runs the model's tap or long-press actions with its
 * data source item. Button images can come from "on" and "off" URLs in the style control; these
 * are loaded asynchronously with Universal Image Loader and scaled to 32 dp squares, and the
 * bundled checked and unchecked drawables are used until an image has loaded. The view hands
 * itself to the model through setView, so that when the model's value changes, refreshView redraws
 * the button.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.IUIView;
import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiViewCheckboxBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class SCUIToogleCheckboxView extends SCCustomView implements IUIView {

    private ScuiViewCheckboxBinding binding;
    private CheckBox checkBox;
    private SCUIToogleVM vm;
    /**
     * Both stay null until their image finishes loading; refreshUi falls back to bundled drawables
     * while they are null.
     */
    private Drawable drawableImageOnURL;
    private Drawable drawableImageOffURL;

    public SCUIToogleCheckboxView(Context context) {
        super(context);
        init(context);
    }

    public SCUIToogleCheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIToogleCheckboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SCUIToogleCheckboxView(final Context context, SCUIToogleVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    private void init(Context context) {
        // A view made without a view model, as one inflated from a layout file is, stays empty.
        if (vm == null) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_checkbox, this, true);
        binding.setToogleVM(vm);
        binding.setElementVM(vm);
        binding.setStyleControl(vm.getStyleControl());
        checkBox = binding.scuiViewCheckboxCheckbox;
        checkBox.setOnClickListener(this::onClickCheckBox);
        checkBox.setOnLongClickListener(this::onLongClickCheckBox);
        super.setupUI(checkBox);
        vm.update();
        // Set after vm.update(), so that only later value changes in the model call refreshView on
        // this view.
        vm.setView(this);
        setImageCheckBoxFromURL();
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
    }

    private void setImageCheckBoxFromURL() {
        if (vm.getStyleControl() != null) {
            if (!StringUtil.isNullOrEmpty(this.vm.getStyleControl().getImageOnURL())) {
                loadImage(this.vm.getStyleControl().getImageOnURL(), true);
            }
            if (!StringUtil.isNullOrEmpty(this.vm.getStyleControl().getImageOffURL())) {
                loadImage(this.vm.getStyleControl().getImageOffURL(), false);
            }
        }
    }

    private void loadImage(String url, final boolean imageOn) {
        // A throwaway ImageView serves only as the loader's target; the bitmap is taken from the
        // completion callback.
        ImageView aux = new ImageView(SCUIToogleCheckboxView.this.getContext());
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, aux, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Drops the bitmap from the loader's memory cache, so later loads of the same URL
                // do not reuse that in-memory copy.
                MemoryCacheUtils.removeFromCache(imageUri, imageLoader.getMemoryCache());
                if (imageOn) {
                    setImageOnURL(loadedImage);
                } else {
                    setImageOffURL(loadedImage);
                }
            }
        });
    }

    private void setImageOnURL(Bitmap loadedImage) {
        Resources r = this.getContext().getResources();
        // Converts 32 dp to pixels for the current screen, for example 64 px at density 2.0; the
        // cast truncates any fraction.
        int px = (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics());
        // Scales to a square without filtering, so images that are not square are stretched.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(loadedImage, px, px, false);
        setDrawableImageOnURL(new BitmapDrawable(getResources(), resizedBitmap));
        checkBox.setButtonDrawable(drawableImageOnURL);
    }

    private void setImageOffURL(Bitmap loadedImage) {
        Resources r = this.getContext().getResources();
        int px = (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics());
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(loadedImage, px, px, false);
        setDrawableImageOffURL(new BitmapDrawable(getResources(), resizedBitmap));
        checkBox.setButtonDrawable(drawableImageOffURL);
    }

    /**
     * Reads the state from the clicked view and writes it to the model before running actions, so
     * the actions see the new value.
     */
    public void executeEvents(View view, boolean isOnTapEvent) {
        CheckBox checkBox = (CheckBox) view;
        setValueCheckBox(checkBox.isChecked());
        refreshUi();
        if (isOnTapEvent) {
            SCUIAction.threadExecutorActions(vm.getOnTapEvent(), this.getContext(), vm.getDataSourceObjectItem());
        } else {
            SCUIAction.threadExecutorActions(vm.getOnLongPressEvent(), this.getContext(), vm.getDataSourceObjectItem());
        }
    }

    public boolean onLongClickCheckBox(View view) {
        executeEvents(view, false);
        // Returning true consumes the long press, so no click follows; the box is therefore not
        // toggled, and its current state is what gets written.
        return true;
    }

    public void onClickCheckBox(View view) {
        executeEvents(view, true);
    }

    public void setValueCheckBox(boolean checked) {
        // Without a bind, only the model's local flag changes through setCheckbox; with a bind,
        // setChecked writes the value through to the data source.
        if (StringUtil.isNullOrEmpty(this.vm.getBind())) {
            vm.setCheckbox(checked);
        } else {
            this.vm.setChecked(checked);
        }
    }

    /**
     * Picks the button image from the model's flag rather than from the widget, preferring the
     * loaded URL image over the bundled drawable.
     */
    private void refreshUi() {
        if (vm.isChecked()) {
            if (drawableImageOnURL != null) {
                checkBox.setButtonDrawable(drawableImageOnURL);
            } else {
                Drawable checkBoxImage = this.getContext().getResources().getDrawable(R.drawable.checked_checkbox);
                checkBox.setButtonDrawable(checkBoxImage);
            }
        } else {
            if (drawableImageOffURL != null) {
                checkBox.setButtonDrawable(drawableImageOffURL);
            } else {
                Drawable checkBoxImage = this.getContext().getResources().getDrawable(R.drawable.unchecked_checkbox);
                checkBox.setButtonDrawable(checkBoxImage);
            }
        }
    }

    public void setDrawableImageOnURL(Drawable drawableImageOnURL) {
        this.drawableImageOnURL = drawableImageOnURL;
    }

    public void setDrawableImageOffURL(Drawable drawableImageOffURL) {
        this.drawableImageOffURL = drawableImageOffURL;
    }

    public SCUIToogleVM getVm() {
        return vm;
    }

    public void setVm(SCUIToogleVM vm) {
        this.vm = vm;
    }


    /**
     * Called by the model when its checked value changes.
     */
    @Override
    public void refreshView() {
        refreshUi();
    }
}
