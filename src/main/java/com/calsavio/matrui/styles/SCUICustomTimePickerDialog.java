package com.calsavio.matrui.styles;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.calsavio.matrui.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@SuppressWarnings("all")
public class SCUICustomTimePickerDialog extends TimePickerDialog {

    /**
     * The defaults -1 and 25/61 fall outside every real hour and minute, so no limit applies until
     * setMin or setMax is called.
     */
    private int minHour=-1,minMinute=-1;
    private int maxHour=25,maxMinute=61;
    private int currentHour=0,currentMinute=0;

    public SCUICustomTimePickerDialog(Context context, OnTimeSetListener listener, int currentHour, int currentMinute, boolean is24HourView) {
        super(context, listener, currentHour, currentMinute, is24HourView);

        this.currentHour = currentHour;
        this.currentMinute = currentMinute;

        fixSpinner(context,currentHour,currentMinute,is24HourView);
    }

    @Override
    public void updateTime(int hour, int minuteOfHour) {
        super.updateTime(hour, minuteOfHour);
        // Rebuilds the spinner with minMinute as the minute, not the minute passed in. With the
        // default -1 that value reaches the spinner.
        fixSpinner(getContext(),hour,minMinute,true);
    }

    /** Set min time. -1 represents any time
     * @param minHour the hour that you want to set as min, -1 for any hour is valid
     * @param minMinute the minute that you want to set as min, -1 for any minute is valid
     */
    public void setMin(int minHour, int minMinute) {
        this.minHour = minHour;
        this.minMinute = minMinute;
    }

    /**  Set max time. 25 and 61 represents any time
     * @param maxHour the hour that you want to set as max, 25 for any hour is valid
     * @param maxMinute the minute that you want to set as min, 61 for any minute is valid
     */
    public void setMax(int maxHour, int maxMinute) {
        this.maxHour = maxHour;
        this.maxMinute = maxMinute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {

        boolean validTime = true;
        // The minute is compared only when the hour equals the bound. For example, with min 9:30,
        // 9:15 is rejected and 10:05 is accepted.
        if(hour < minHour || (hour == minHour && minute < minMinute))
            validTime = false;

        if(hour > maxHour || (hour == maxHour && minute > maxMinute))
            validTime = false;

        if(validTime) {
            currentHour = hour;
            currentMinute = minute;
            // updateTime calls fixSpinner again, which only replaces the delegate when it is not a
            // spinner, so repeated calls keep the same spinner.
            updateTime(currentHour, currentMinute);
            super.onTimeChanged(view, currentHour, currentMinute);
        } else {
            // Out of range: go back to the last valid time
            updateTime(currentHour, currentMinute);
        }
        //Update title
        setTitle(getContext().getString(R.string.time_picker_title));
    }

    /**
     * Forces the spinner style when the theme asks for clock mode, by swapping the hidden delegate
     * through reflection. Any reflection failure is rethrown unchecked and breaks dialog creation.
     */
    private void fixSpinner(Context context, int hour, int minute, boolean is24HourView) {
        // android:timePickerMode spinner and clock began in Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            // Get the theme's android:timePickerMode
            final Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            final Field timePickerStyleableField = styleableClass.getField("TimePicker");
            final int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
            final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
            final Field timePickerModeStyleableField = styleableClass.getField("TimePicker_timePickerMode");
            final int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
            // Reads the theme's timePickerMode, defaulting to 2; only that value triggers the
            // swap.
            final int mode = a.getInt(timePickerModeStyleable, 2);
            a.recycle();

            if (mode == 2) {
                // findField falls back to the first field of the right type when the expected name
                // is absent, and returns null if there is none.
                final TimePicker timePicker = (TimePicker)findField(TimePickerDialog.class, TimePicker.class, "mTimePicker").get(this);
                final Field field = findField(TimePicker.class, Class.forName("android.widget.TimePicker$TimePickerDelegate"), "mDelegate");
                Object delegate = field.get(timePicker);
                Class<?> spinnerDelegateClass;
                if(Build.VERSION.SDK_INT != 21) {
                    spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                } else {
                    // On API 21 the spinner delegate class is named TimePickerClockDelegate
                    spinnerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
                }
                // When the delegate is already the spinner class, nothing is changed.
                if (delegate.getClass() != spinnerDelegateClass) {
                    field.set(timePicker, null); // drop the current delegate
                    timePicker.removeAllViews(); // remove the current delegate's views
                    // The constructor must take exactly (TimePicker, Context, AttributeSet, int,
                    // int), or an exception is thrown and wrapped.
                    Constructor spinnerDelegateConstructor = spinnerDelegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                    spinnerDelegateConstructor.setAccessible(true);
                    // Instantiate the spinner delegate
                    delegate = spinnerDelegateConstructor.newInstance(timePicker, context, null, android.R.attr.timePickerStyle, 0);
                    field.set(timePicker, delegate); // set the TimePicker.mDelegate to the spinner delegate
                    // Set up the TimePicker again, with the spinner delegate
                    timePicker.setIs24HourView(is24HourView);
                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minute);
                    timePicker.setOnTimeChangedListener(this);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Searches only fields declared on objectClass itself, not on its superclasses.
     */
    private static Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {} // ignore

        // search for it if it wasn't found under the expected ivar name
        for (Field searchField : objectClass.getDeclaredFields()) {
            if (searchField.getType() == fieldClass) {
                searchField.setAccessible(true);
                return searchField;
            }
        }
        return null;
    }

}
