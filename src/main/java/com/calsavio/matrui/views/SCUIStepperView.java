/*
 * Inflates the stepper layout through data binding and hands the view model to it as both stepper
 * and element model. It wires the two buttons to move the step by one. A change is kept only if it
 * stays within minValue and maxValue inclusive; it is then stored and written out through update.
 * init also calls update once when a view model is present, so the initial step reaches the data
 * source as soon as the view is built.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiViewStepperBinding;

public class SCUIStepperView extends LinearLayout {

    private ScuiViewStepperBinding binding;
    private SCUIStepperVM vm;
    private Button incremButton;
    private Button decremButton;

    public SCUIStepperView(Context context) {
        super(context);
        init(context);
    }

    public SCUIStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIStepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Constructor used by the view model's createView; the other single-argument constructors
     * leave vm null, and init then skips the calls that need it.
     */
    public SCUIStepperView(Context context, SCUIStepperVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    /**
     * Builds its own view model from the model and attribute names without setting a layout id.
     */
    public SCUIStepperView(Context context, String model, String attribute) {
        super(context);
        SCUIStepperVM vm = new SCUIStepperVM();
        vm.setModel(model);
        vm.setAttribute(attribute);
        this.vm = vm;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_stepper, this, true);
        // Both binding variables get the same object, and they get null from the constructors that
        // take no view model.
        binding.setStepperVM(vm);
        binding.setElementVM(vm);
        if (vm != null) {
            binding.setStyleControl(vm.getStyleControl());
        }

        // The buttons are looked up after inflation; the layout must contain both ids or the
        // listener calls below throw.
        incremButton = (Button) binding.getRoot().findViewById(R.id.scui_view_button_increm_button);
        decremButton = (Button) binding.getRoot().findViewById(R.id.scui_view_button_decrem_button);

        incremButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vm == null) {
                    return;
                }
                // Example: step 5, min 0, max 5 gives 6, which is above the bound and ignored,
                // while the decrement button would accept 4. The candidate, not the current step,
                // is range-checked, so a step already outside the range can move back in by one.
                int value = vm.getStep() + 1;
                if (value >= vm.getMinValue() && value <= vm.getMaxValue()) {
                    vm.setStep(value);
                    vm.update();
                }
            }
        });

        decremButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vm == null) {
                    return;
                }
                int value = vm.getStep() - 1;
                if (value >= vm.getMinValue() && value <= vm.getMaxValue()) {
                    vm.setStep(value);
                    vm.update();
                }
            }
        });
        if (vm != null) {
            vm.update();
        }
    }

    public Button getIncremButton() {
        return incremButton;
    }

    public Button getDecremButton() {
        return decremButton;
    }
}
