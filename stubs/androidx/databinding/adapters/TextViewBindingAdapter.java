// Stand-in for androidx.databinding's adapters (databinding-adapters), which no registry here serves.
// Written from this project's callers; only the members they use.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView setters the bindings call for android:text and android:textSize.
 */
public class TextViewBindingAdapter {

    /**
     * Sets the text unless the view already shows it, so a value the view itself wrote back does
     * not reset the cursor of an edit text. Null counts as empty.
     */
    public static void setText(TextView view, CharSequence text) {
        if (TextUtils.equals(text == null ? "" : text, view.getText())) {
            return;
        }
        view.setText(text);
    }

    /** Sets the text size in pixels, as android:textSize does. */
    public static void setTextSize(TextView view, float size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
