package com.calsavio.matrui.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports a reselection of the current position to the selected-item listener,
 * which a plain spinner skips.
 */
public class SCCustomSpinnerView extends AppCompatSpinner {
    public SCCustomSpinnerView(Context context) {
        super(context);
    }

    public SCCustomSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SCCustomSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * On a reselection, this method calls the listener itself and synchronously. A listener must
     * therefore accept a call with the position it already shows.
     */
    @Override
    public void setSelection(int position) {
        // Must be read before super.setSelection changes the selected position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }


    @Override
    public void setSelection(int position, boolean animate) {
        // Read before super, for the same reason as in the one-argument overload.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    /**
     * Sets the listener that setSelection also calls when the position is already selected.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        // Same as setOnItemSelectedListener, because both setSelection overloads report
        // reselections to whatever listener is set.
        setOnItemSelectedListener(listener);
    }
}
