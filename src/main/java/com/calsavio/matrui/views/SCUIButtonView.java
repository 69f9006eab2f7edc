/*
 * Draws a button whose text and style come from an SCUIButtonVM through data binding, and turns
 * taps and long presses into the configured actions. init inflates the layout, binds the view
 * model and style, connects listeners to the text view, lets the view model fill in its text and
 * then applies the normal style state. Each action runs on its own thread, but the caller waits
 * for it and a static lock serializes them, so actions run one after another in list order. Touch
 * down switches to the selected style state and touch up switches back to the normal one.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiViewButtonBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.styles.SCUIElementStyle;

/**
 * Custom view that renders a button
 */
public class SCUIButtonView extends SCCustomView {

    private ImageButton imageButton;
    private SCUIElementStyle style;
    private TextView textView;
    private SCUIButtonVM vm;
    /**
     * Static, so action runs from every button instance in the process are serialized against each
     * other.
     */
    private static final Object lock = new Object();
    private ScuiViewButtonBinding binding;

    public SCUIButtonView(Context context) {
        super(context);
        this.init(context);

    }

    public SCUIButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public SCUIButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * The vm must be assigned before init, because init binds it and reads its style control.
     */
    public SCUIButtonView(Context context, SCUIButtonVM buttonVM) {
        super(context);
        this.vm = buttonVM;
        this.init(context);
    }

    /**
     * Builds a fresh view model from only the model and attribute names, then sets up the view as
     * if that vm had been passed in.
     */
    public SCUIButtonView(Context context, String model, String attribute) {
        super(context);
        SCUIButtonVM buttonVM = new SCUIButtonVM();
        buttonVM.setModel(model);
        buttonVM.setAttribute(attribute);
        this.vm = buttonVM;
        this.init(context);
    }

    private void init(Context context) {
        // Attaches the inflated layout to this view; the image button and text view below come
        // from the generated binding.
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.scui_view_button, this, true);
        this.binding.setButtonVM(this.vm);
        this.binding.setStyleControl(this.vm.getStyleControl());
        this.imageButton = this.binding.scuiViewButtonImagebutton;
        this.textView = this.binding.scuiViewButtonTextview;

        this.imageButton.setFocusableInTouchMode(true);
        this.style = new SCUIElementStyle();
        this.textView.setTypeface(SCUIElementStyle.setFont(this.vm.getStyleControl().getFontFamily(), this.getContext()));

        this.textView.setOnClickListener(this::onClickButton);
        this.textView.setOnLongClickListener(this::onLongClickButton);
        this.textView.setOnTouchListener(this::onTouchButton);

        // update() fills in the text before the style states are set up.
        this.vm.update();
        // The base colours and image must be copied into the normal state before setNormalState
        // applies it.
        setInitialStateButton();
        this.setNormalState();

        super.setupUI(this.textView);
    }

    public void onClickButton(View v) {
        // The check is on getEvents(), but the loop goes over getOnTapEvent().
        if (this.vm.getEvents() != null && this.vm.getEvents().size() > 0) {
            imageButton.requestFocus();
            for(SCUIAction action : this.vm.getOnTapEvent()){
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        synchronized (lock) {
                            // Each action gets the view's context and the vm's data source item
                            // while it holds the shared lock.
                            action.execute(getContext(), vm.getDataSourceObjectItem());
                        }
                    }
                });
                try {
                    t.start();
                    // join makes the click handler wait until this action finishes before it
                    // starts the next one.
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean onLongClickButton(View v) {
        if (this.vm.getEvents() != null && this.vm.getEvents().size() > 0) {
            this.imageButton.requestFocus();
            for(SCUIAction action : this.vm.getOnLongPressEvent()){
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        synchronized (lock) {
                            action.execute(getContext(), vm.getDataSourceObjectItem());
                        }
                    }
                });
                try {
                    t.start();
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
        // Returning true consumes the long press, so Android does not deliver a normal click for
        // the same gesture.
        return true;
    }

    public boolean onTouchButton(View v, MotionEvent event) {
        // Stops the parent, such as a scrolling container, from taking over the gesture while the
        // button is pressed.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setSelectedState();
                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners still get it.
                return false;
            case MotionEvent.ACTION_UP:
                this.setNormalState();
                return false;
        }
        return false;
    }

    /**
     * Copies the style control's background colour, text colour and background image into its
     * normal state, which setNormalState later applies.
     */
    public void setInitialStateButton() {
        vm.getStyleControl().getNormalState().setBackgroundColor(vm.getStyleControl().getBackgroundColor());
        vm.getStyleControl().getNormalState().setTextColor(vm.getStyleControl().getTextColor());
        vm.getStyleControl().getNormalState().setBackgroundImage(vm.getStyleControl().getBackgroundImage());
    }

    private void setNormalState() {
        this.style.setNormalState(this, vm.getStyleControl());
    }

    private void setSelectedState() {
        this.style.setSelectedState(this, vm.getStyleControl());
    }

    public ImageButton getImageButton() {
        return imageButton;
    }

    public void setImageButton(ImageButton imageButton) {
        this.imageButton = imageButton;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public SCUIButtonVM getVm() {
        return vm;
    }

    public void setVm(SCUIButtonVM vm) {
        this.vm = vm;
    }
}
