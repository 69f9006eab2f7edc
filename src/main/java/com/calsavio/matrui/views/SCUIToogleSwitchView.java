/*
 * A switch view bound to a toggle view model. Unlike the checkbox and text views, it creates an
 * empty view model when none is given, so a layout-inflated instance still inflates and binds.
 * Taps write the switch's new state into the model through setChecked, and every checked-state
 * change recolours the thumb and track from the style control's colours.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiViewSwitchBinding;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.MatrApp;

public class SCUIToogleSwitchView extends SCCustomView {

    private ScuiViewSwitchBinding binding;
    private SCUIToogleVM vm;
    private Switch uiswitch;

    public SCUIToogleSwitchView(Context context) {
        super(context);
        init(context);
    }

    public SCUIToogleSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIToogleSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SCUIToogleSwitchView(final Context context, SCUIToogleVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    public SCUIToogleSwitchView(final Context context, String model, String attribute) {
        super(context);
        SCUIToogleVM vm = new SCUIToogleVM();
        vm.setModel(model);
        vm.setAttribute(attribute);
        this.vm = vm;
        init(context);
    }

    private void init(Context context) {
        if (vm == null) {
            // An empty model has no model or attribute set, so its update reads nothing from a
            // data source.
            vm = new SCUIToogleVM();
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_switch, this, true);
        binding.setToogleVM(vm);
        binding.setElementVM(vm);
        binding.setStyleControl(vm.getStyleControl());
        uiswitch = binding.scuiViewSwitchSwitch;
        uiswitch.setOnClickListener(this::onClickSwitch);
        uiswitch.setOnCheckedChangeListener(this::onCheckedSwitch);
        vm.update();
        super.setupUI(uiswitch);
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
    }

    /**
     * Thumb and track are tinted in opposite states: the thumb takes the thumb tint when checked
     * and light grey otherwise, while the track takes the tint colour when unchecked and light
     * grey when checked. MULTIPLY blends the colour with the drawable, and Color.parseColor throws
     * IllegalArgumentException on strings it cannot parse.
     */
    private void switchColor(boolean isChecked) {
        if (vm.getStyleControl() != null) {
            if (vm.getStyleControl().getThumbTintColor() != null) {
                uiswitch.getThumbDrawable().setColorFilter(isChecked ? Color.parseColor(vm.getStyleControl().getThumbTintColor()) : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (vm.getStyleControl().getTintColor() != null) {
                uiswitch.getTrackDrawable().setColorFilter(!isChecked ? Color.parseColor(vm.getStyleControl().getTintColor()) : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public Switch getUiswitch() {
        return uiswitch;
    }

    public void setUiswitch(Switch uiswitch) {
        this.uiswitch = uiswitch;
    }


    public SCUIToogleVM getVm() {
        return vm;
    }

    public void setVm(SCUIToogleVM vm) {
        this.vm = vm;
    }

    /**
     * The click arrives after the switch has toggled, so isChecked is already the new value.
     */
    public void onClickSwitch(View view) {
        Switch uiswitch = (Switch) view;
        boolean isChecked = uiswitch.isChecked();
        vm.setChecked(isChecked);
    }

    /**
     * Runs on every checked-state change, including ones set from code, so the colours follow the
     * state however it changes.
     */
    public void onCheckedSwitch(CompoundButton buttonView, boolean isChecked) {
        switchColor(isChecked);
    }
}
