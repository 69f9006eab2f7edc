/*
 * A text-entry view that binds an edit field to a text-field view model and copies the typed text
 * into that model when the user finishes editing. Finishing can be signalled by Enter or Back, the
 * IME Done action, the IME back key, loss of focus, or the soft keyboard closing. init wires all
 * of these to updateViewModel, or to onKey's own copy with pattern checking, and then registers
 * the view model for attribute updates on its layout. Keyboard closing is detected by a global
 * layout listener on the current activity's decor view. That listener is added on first focus, or
 * on attach while focused, and removed on detach, and isRegisterKeyboardListener keeps it to one
 * registration at a time.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiViewTextfieldBinding;
import com.calsavio.matrui.styles.SCUICustomEditText;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.StringUtil;

import java.util.regex.Pattern;

public class SCUITextFieldView extends SCCustomView {

    private ScuiViewTextfieldBinding binding;
    private SCUICustomEditText editText;
    private SCUITextFieldVM vm;
    public boolean isRegisterKeyboardListener = false;
    private View keyboardDecorView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;


    public SCUITextFieldView(Context context) {
        super(context);
        init(context);
    }

    public SCUITextFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUITextFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Used when the caller already holds a configured view model; the field must be set before
     * init reads it.
     */
    public SCUITextFieldView(final Context context, SCUITextFieldVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    /**
     * Builds a fresh view model bound to the given model name and attribute, then inflates with
     * it.
     */
    public SCUITextFieldView(final Context context, String model, String attribute) {
        super(context);
        SCUITextFieldVM vm = new SCUITextFieldVM();
        vm.setModel(model);
        vm.setAttribute(attribute);
        this.vm = vm;
        init(context);
    }

    /**
     * The view model must be set before this runs, since every step reads it; the constructors
     * without a view model leave the view empty.
     */
    private void init(Context context) {
        // A view made without a view model, as one inflated from a layout file is, stays empty.
        if (vm == null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_textfield, this, true);
        binding.setTextFieldVM(vm);
        binding.setStyleControl(vm.getStyleControl());
        editText = binding.scuiViewTextfieldEdittext;
        editText.setOnKeyListener(this::onKey);
        editText.setOnEditorActionListener(this::onEditorAction);
        editText.setKeyImeChangeListener(this::onKeyIme);
        editText.setOnFocusChangeListener(this::onFocusChange);
        // "NUMBER_SIGNED" allows digits and a leading sign only, while "NUMBER_DECIMAL_SIGNED"
        // also allows a decimal point; either replaces the input type's own key listener.
        if(vm.getStyleControl().getKeyboardType().equalsIgnoreCase("NUMBER_SIGNED")){
            editText.setKeyListener(DigitsKeyListener.getInstance(true, false));
        }
        if(vm.getStyleControl().getKeyboardType().equalsIgnoreCase("NUMBER_DECIMAL_SIGNED")){
            editText.setKeyListener(DigitsKeyListener.getInstance(true, true));
        }
        super.setupUI(editText);
        vm.update();
        editText.setTypeface(SCUIElementStyle.setFont(vm.getStyleControl().getFontFamily(), this.getContext()));
        // Lets attribute-update messages for this layout reach the view model, so it can reload
        // its text.
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
    }

    /**
     * Copies the whole current text, after StringUtil.applyNewLine, into the view model; every
     * commit path ends here except onKey, which also checks the pattern.
     */
    public void updateViewModel() {
        String text = editText.getText().toString();
        vm.setText(StringUtil.applyNewLine(text));
    }

    public SCUICustomEditText getEditText() {
        return editText;
    }

    public void setEditText(SCUICustomEditText editText) {
        this.editText = editText;
    }

    public SCUITextFieldVM getVm() {
        return vm;
    }

    public void setVm(SCUITextFieldVM vm) {
        this.vm = vm;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String text = editText.getText().toString();
        // Because && binds tighter than ||, Enter counts only on key down, while Back counts on
        // both down and up.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A text that fails the validation pattern is not stored; Enter is still consumed,
            // Back is passed on.
            if ((vm.getValidation() != null) && !Pattern.matches(vm.getValidation(), text)) {
                Toast.makeText(this.getContext(), "Pattern mismatch", Toast.LENGTH_SHORT).show();
                // Returning true consumes Enter; returning false for Back lets the platform go on
                // handling it.
                return event.getKeyCode() != KeyEvent.KEYCODE_BACK;
            }
            vm.setText(StringUtil.applyNewLine(text));
            return event.getKeyCode() != KeyEvent.KEYCODE_BACK;
        }
        return false;
    }

    /**
     * Always returns false, even after Done, so the platform's default handling of the editor
     * action still runs.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            updateViewModel();
        }
        return handled;
    }

    /**
     * Called by the custom edit text for keys seen while the input method is showing; only Back
     * commits the text.
     */
    public void onKeyIme(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            updateViewModel();
        }
    }

    /**
     * Gaining focus forwards the click to parent views and adds the keyboard listener once; losing
     * focus commits the text.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            SCUIElementStyle.propagateClickToParents(v);
            if (!isRegisterKeyboardListener) {
                initKeyBoardListener();
                isRegisterKeyboardListener = true;
            }
        } else {
            updateViewModel();
        }
    }

    /**
     * The global layout listener is removed when this view is detached from the window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers a view that is attached again while it still has focus, since detaching removed
        // the listener and cleared the flag.
        if (editText != null && editText.hasFocus() && !isRegisterKeyboardListener) {
            initKeyBoardListener();
            isRegisterKeyboardListener = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (keyboardListener != null) {
            // Removes the listener from the decor view it was added to, kept in keyboardDecorView,
            // because the current activity may have changed since then.
            keyboardDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = null;
            keyboardDecorView = null;
            isRegisterKeyboardListener = false;
        }
    }

    private void initKeyBoardListener(){
        // The listener watches the activity current when focus arrives, not necessarily the one
        // that holds this view's context.
        final View decorView = MatrCurrentActivity.getActivity().getWindow().getDecorView();
        keyboardDecorView = decorView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect windowVisibleDisplayFrame = new Rect();
            // Starts at 0, so the first layout pass with any visible height above 150 px also
            // commits the text.
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // A notable growth of the visible area means the keyboard was hidden
                if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                    updateViewModel();
                }

                // Only the previous layout pass is compared: going from 1000 to 1600 px commits
                // (1150 < 1600), going from 1600 to 1000 does not, and going from 1000 to 1100
                // does not (1150 is not below 1100).
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }
}
