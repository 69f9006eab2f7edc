// Stand-in for androidx.databinding's adapters (databinding-adapters), which no registry here serves.
// Written from this project's callers; only the members they use.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View setters the bindings call for android:background and the android:padding* sides.
 */
public class ViewBindingAdapter {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Sets the bottom padding to a size in pixels, keeping the other sides. */
    public static void setPaddingBottom(View view, float paddingFloat) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                toPixelSize(paddingFloat));
    }

    /** Sets the left padding to a size in pixels, keeping the other sides. */
    public static void setPaddingLeft(View view, float paddingFloat) {
        view.setPadding(toPixelSize(paddingFloat), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom());
    }

    /** Sets the right padding to a size in pixels, keeping the other sides. */
    public static void setPaddingRight(View view, float paddingFloat) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), toPixelSize(paddingFloat),
                view.getPaddingBottom());
    }

    /** Sets the top padding to a size in pixels, keeping the other sides. */
    public static void setPaddingTop(View view, float paddingFloat) {
        view.setPadding(view.getPaddingLeft(), toPixelSize(paddingFloat), view.getPaddingRight(),
                view.getPaddingBottom());
    }

    /**
     * Rounds like a dimension pixel size: to the nearest pixel, but a non-zero size never
     * becomes 0.
     */
    private static int toPixelSize(float pixels) {
        // Math.round here; the library adds 0.5 and truncates, so negative sizes differ: -2.7
        // gives -3 here, -2 there.
        int size = Math.round(pixels);
        if (size == 0 && pixels != 0) {
            return pixels > 0 ? 1 : -1;
        }
        return size;
    }
}
