// Stand-in for androidx.databinding's adapters (databinding-adapters), which no registry here serves.
// Written from this project's callers; only the members they use.
package androidx.databinding.adapters;

import android.widget.CompoundButton;

/**
 * CompoundButton setter the bindings call for android:checked.
 */
public class CompoundButtonBindingAdapter {

    /**
     * Changes the state only if it differs, so the button's listener does not fire when a value
     * the button itself wrote back returns.
     */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
