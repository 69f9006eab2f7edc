package com.calsavio.matrui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calsavio.matrutil.MatrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the element views: a LinearLayout into which each view inflates its binding layout.
 * A touch on a view set up with {@link #setupUI(View)} ends any text entry on the screen.
 */
public class SCCustomView extends LinearLayout {

    /** Views whose touch hides the soft keyboard and takes the focus from the focused field.**/
    private final List<View> touchViews = new ArrayList<>();

    public SCCustomView(Context context) {
        super(context);
    }

    public SCCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SCCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * From now on a touch on view, unless it is an edit text, hides the soft keyboard and clears
     * the focus, so a text field being edited loses it and stores its text. The touch still
     * reaches the view and its own listeners.
     */
    protected void setupUI(View view) {
        // Touching a field itself must not close the keyboard it needs, so edit texts are never
        // watched.
        if (!(view instanceof EditText)) {
            // Views are held for this view's life. Adding one twice only repeats a test that stops
            // at the first hit.
            touchViews.add(view);
        }
    }

    /**
     * Only watches the start of each touch; it never takes the touch from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the press is tested, so a drag or a release over a watched view does nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            for (View view : touchViews) {
                if (view.getGlobalVisibleRect(bounds) && bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                    hideKeyboard();
                    // One hide per touch, even where watched views overlap.
                    break;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        MatrUtils.clearViewFocus();
    }
}
