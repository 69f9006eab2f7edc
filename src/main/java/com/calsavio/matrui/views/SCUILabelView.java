/*
 * Displays an SCUILabelVM's text in a data-bound TextView and forwards taps and long presses to
 * the view model's action lists. init binds the view model into the layout, asks it to compute its
 * text, applies its font and registers it for attribute-updated and UI-change messages on its
 * layout. Later text changes therefore reach the TextView through data binding, not through this
 * class.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiViewLabelBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.MatrApp;

public class SCUILabelView extends SCCustomView {

    /** TextView master data.**/
    private TextView textView;

    /** VM element for TextView.**/
    private SCUILabelVM vm;

    /** TextView binding.*/
    private ScuiViewLabelBinding binding;

    /**
     * The constructors without a view model create an empty one with no model, attribute or layout
     * id.
     */
    public SCUILabelView(final Context context) {
        super(context);
        vm = new SCUILabelVM();
        init(context);
    }

    public SCUILabelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        vm = new SCUILabelVM();
        init(context);
    }

    public SCUILabelView(final Context context, final AttributeSet attrs, final int def) {
        super(context, attrs, def);
        vm = new SCUILabelVM();
        init(context);
    }

    /**
     * The supplied view model, normally from createView, already carries its layout id when init
     * registers it.
     */
    public SCUILabelView(final Context context, final SCUILabelVM labelVM) {
        super(context);
        vm = labelVM;
        init(context);
    }

    public SCUILabelView(final Context context, final String model, final String attribute) {
        super(context);
        SCUILabelVM labelVM = new SCUILabelVM();
        labelVM.setModel(model);
        labelVM.setAttribute(attribute);
        vm = labelVM;
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_label, this, true);
        // The same view model fills both layout variables, as label and as generic element.
        binding.setLabelVM(vm);
        binding.setElementVM(vm);
        binding.setStyleControl(vm.getStyleControl());
        textView = binding.scuiViewLabelTextview;

        // update runs before the font and shared setup, so the first text is in place when the
        // view is styled.
        vm.update();
        textView.setTypeface(SCUIElementStyle.setFont(vm.getStyleControl().getFontFamily(),  getContext()));
        super.setupUI(textView);

        // Registrations are keyed by the view model's layout id, so both message types reach the
        // view model rather than this view.
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_UI_CHANGE, vm);

         // Labels bound to a template get no click or long-click listeners, so their actions never
         // run from here.
         if (!vm.hasBindTemplate()) {
             textView.setOnClickListener(this::onClickTextView);
             textView.setOnLongClickListener(this::onLongClickTextView);
         }
    }

    /**
     * Click action on label.
     * @param view the view.
     */
    public void onClickTextView(final View view) {
        SCUIAction.threadExecutorActions(vm.getOnTapEvent(), getContext(), vm.getDataSourceObjectItem());
    }

    /**
     * Long Click action for textview. Runs the long press event.
     * @param view The view.
     * @return boolean true.
     */
    public boolean onLongClickTextView(final View view) {
        SCUIAction.threadExecutorActions(vm.getOnLongPressEvent(), getContext(), vm.getDataSourceObjectItem());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }


    public TextView getTextView() {
        return textView;
    }

    public void setTextView(final TextView textView) {
        this.textView = textView;
    }

    public SCUILabelVM getVm() {
        return vm;
    }

    /**
     * Only replaces the field; the binding and observer registrations from init keep the earlier
     * view model.
     */
    public void setVm(final SCUILabelVM vm) {
        this.vm = vm;
    }
}
