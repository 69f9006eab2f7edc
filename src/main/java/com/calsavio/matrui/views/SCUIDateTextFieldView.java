/*
 * Shows a date or time value from an SCUITextFieldVM in a text field that never opens the
 * keyboard; tapping or focusing the field opens pickers instead. setDateTimeField reads the
 * optional minimum and maximum dates from the vm as UTC and drops them if they conflict. It then
 * builds the dialogs for the selection mode: DATE, TIME, or DATEANDTIME, where choosing a date
 * opens a time picker seeded within the bounds. A shared Calendar carries the current value:
 * showPickers reloads it from the vm each time, and the listeners write the chosen value back as
 * an SCDate. init also registers the vm for attribute-update messages on its layout.
 */
package com.calsavio.matrui.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiViewTextfieldBinding;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SCUIDateTextFieldView extends LinearLayout implements   View.OnClickListener, View.OnFocusChangeListener {

    private EditText editText;
    private SCUITextFieldVM vm;
    /**
     * The working value. setDateValue resets it from the vm before the dialogs are built and
     * before each showing, and the listeners change it in place.
     */
    private Calendar calendar;

    /**
     * Built once in setDateTimeField for the DATE and DATEANDTIME modes.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Built once for TIME mode; in DATEANDTIME mode a new one is made each time a date is chosen.
     */
    private TimePickerDialog timePickerDialog;
    private ScuiViewTextfieldBinding binding;


    public SCUIDateTextFieldView(Context context) {
        super(context);
        init(context);
    }

    public SCUIDateTextFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIDateTextFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SCUIDateTextFieldView(Context context, SCUITextFieldVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    public SCUIDateTextFieldView(Context context, String model, String attribute) {
        super(context);
        SCUITextFieldVM viewModel = new SCUITextFieldVM();
        viewModel.setModel(model);
        viewModel.setAttribute(attribute);
        this.vm = viewModel;
        init(context);
    }

    private void init(Context context) {
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.scui_view_textfield, this, true);
        // Without a vm only the layout is inflated, so no listeners, pickers or observer
        // registration are set up.
        if (this.vm == null) {
            return;
        }
        this.binding.setTextFieldVM(this.vm);
        this.binding.setStyleControl(this.vm.getStyleControl());
        this.editText = this.binding.scuiViewTextfieldEdittext;
        // TYPE_NULL stops the soft keyboard, so the value can only be changed through the pickers.
        this.editText.setInputType(InputType.TYPE_NULL);
        // Focus is requested before setDateTimeField attaches the focus listener, so this request
        // opens no picker.
        this.editText.requestFocus();

        // update() must run first so that the vm's date value and selection mode are ready when
        // setDateTimeField reads them.
        this.vm.update();
        setDateTimeField();

        // Sends MATR_ATTRIBUTES_UPDATED messages for this vm's layout to the vm.
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
    }

    @Override
    public void onClick(View view) {
        // Gaining focus opens the pickers through onFocusChange; this click path covers taps on a
        // field that already has focus.
        if(view == editText) {
            showPickers();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v == editText) {
            if(hasFocus) {
                showPickers();
            }
        }
    }

    /**
     * Attaches the listeners, seeds the calendar from the vm, parses and checks the bounds, then
     * builds the dialogs for the selection mode.
     */
    private void setDateTimeField() {
        editText.setOnClickListener(this);
        editText.setOnFocusChangeListener(this);
        String selectionMode = this.vm.getSelectionMode();
        calendar = Calendar.getInstance();
        setDateValue();
        Date minDateWithoutHour = null;
        Date maxDateWithoutHour = null;
        // The bounds use MIN_MAX_DATE_FORMAT in the DATE_DEFAULT_UTC zone after the string check.
        // If the maximum fails to parse, the exception skips the minimum as well, so both stay
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat(SCUIElementStyle.MIN_MAX_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone(SCUIElementStyle.DATE_DEFAULT_UTC));
        try {
            if (this.vm.getMaximumDate() != null) {
                maxDateWithoutHour = sdf.parse(MatrUtils.validateStringDateFormat(this.vm.getMaximumDate()));
            }
            if (this.vm.getMinimumDate() != null) {
                minDateWithoutHour = sdf.parse(MatrUtils.validateStringDateFormat(this.vm.getMinimumDate()));
            }
        } catch (ParseException e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(this.getClass().getName(), e.getMessage(), e);
            }
        }

        // Inconsistent bounds are discarded
        if(minDateWithoutHour != null && maxDateWithoutHour != null) {
            // A minimum later than the maximum means no range fits, so neither limit is applied to
            // the dialogs or to isInRange.
            if (minDateWithoutHour.getTime() > maxDateWithoutHour.getTime()) {
                minDateWithoutHour = null;
                maxDateWithoutHour = null;
            }
        }

        // The mode is compared without regard to case; any other value builds no dialog.
        if (selectionMode.toUpperCase().equals("DATE")) {
            Date finalMaxDateWithoutHour = maxDateWithoutHour;
            Date finalMinDateWithoutHour = minDateWithoutHour;
            this.datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The chosen day is checked again against the bounds, ignoring the time of
                    // day; a day out of range leaves the value unchanged.
                    if(isInRange(year, monthOfYear, dayOfMonth, finalMaxDateWithoutHour, finalMinDateWithoutHour)) {
                        // Only the year, month and day change; the hour and minute already in the
                        // calendar are kept.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        vm.setDateValue(new SCDate(calendar.getTime()));
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // The picker itself also blocks days outside the bounds, using their exact millisecond
            // instants.
            Calendar bounds = Calendar.getInstance();
            if (maxDateWithoutHour != null) {
                bounds.setTime(maxDateWithoutHour);
                datePickerDialog.getDatePicker().setMaxDate(bounds.getTimeInMillis());
            }
            if (minDateWithoutHour != null) {
                bounds.setTime(minDateWithoutHour);
                datePickerDialog.getDatePicker().setMinDate(bounds.getTimeInMillis());
            }

        } else if (selectionMode.toUpperCase().equals("TIME")) {
            // The dialog starts at the current value's time and shows a 24-hour clock.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            this.timePickerDialog = new TimePickerDialog(getContext(), R.style.abirStyle, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minuteOfHour);
                    vm.setDateValue(new SCDate(calendar.getTime()));
                }
            }, hour, minute, true);
            // The dialog window's background is made transparent so that only the content styled
            // by the given theme shows.
            timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else if (selectionMode.toUpperCase().equals("DATEANDTIME")) {

            // newDate is the same object as calendar, so the listeners below change the shared
            // working value.
            Calendar newDate = calendar;
            Date finalMaxDateWithoutHour = maxDateWithoutHour;
            Date finalMinDateWithoutHour = minDateWithoutHour;
            this.datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Acts only while the picker view is on screen.
                    if (view.isShown()) {
                        if(isInRange(year, monthOfYear, dayOfMonth, finalMaxDateWithoutHour, finalMinDateWithoutHour)) {
                            newDate.set(year, monthOfYear, dayOfMonth);
                            //time picker
                            Calendar bounds = Calendar.getInstance();
                            Calendar dateToCheck = Calendar.getInstance();
                            dateToCheck.set(Calendar.YEAR, year);
                            dateToCheck.set(Calendar.MONTH, monthOfYear);
                            dateToCheck.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The time dialog starts at the stored time, then is moved inside the
                            // bounds if the chosen day is a boundary day.
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);
                            // On the maximum's day, a later start time is lowered to the bound's
                            // hour and minute. Example: bound 14:30 and stored time 16:05 gives
                            // 14:30; a stored time of 14:10 stays. The bound's hour and minute are
                            // read in the device's time zone.
                            if (finalMaxDateWithoutHour != null) {
                                bounds.setTime(finalMaxDateWithoutHour);
                                if (datesAreEquals(bounds, dateToCheck)) {
                                    int hBound = bounds.get(Calendar.HOUR_OF_DAY);
                                    int mBound = bounds.get(Calendar.MINUTE);

                                    bounds = Calendar.getInstance();
                                    bounds.setTime(finalMaxDateWithoutHour);
                                    if (hour > bounds.get(Calendar.HOUR_OF_DAY)) {
                                        hour = bounds.get(Calendar.HOUR_OF_DAY);
                                        minute = bounds.get(Calendar.MINUTE);
                                    } else if (hour == bounds.get(Calendar.HOUR_OF_DAY)) {
                                        if (minute > bounds.get(Calendar.MINUTE)) {
                                            hour = bounds.get(Calendar.HOUR_OF_DAY);
                                            minute = bounds.get(Calendar.MINUTE);
                                        }
                                    }
                                }
                            }
                            // On the minimum's day, an earlier start time is raised in the same
                            // way. Example: bound 09:15 and stored time 08:40 gives 09:15.
                            if (finalMinDateWithoutHour != null) {
                                bounds.setTime(finalMinDateWithoutHour);
                                if (datesAreEquals(bounds, dateToCheck)) {
                                    int hBound = bounds.get(Calendar.HOUR_OF_DAY);
                                    int mBound = bounds.get(Calendar.MINUTE);

                                    bounds = Calendar.getInstance();
                                    bounds.setTime(finalMinDateWithoutHour);

                                    if (hour < bounds.get(Calendar.HOUR_OF_DAY)) {
                                        hour = bounds.get(Calendar.HOUR_OF_DAY);
                                        minute = bounds.get(Calendar.MINUTE);
                                    } else if (hour == bounds.get(Calendar.HOUR_OF_DAY)) {
                                        if (minute < bounds.get(Calendar.MINUTE)) {
                                            hour = bounds.get(Calendar.HOUR_OF_DAY);
                                            minute = bounds.get(Calendar.MINUTE);
                                        }
                                    }
                                }
                            }

                            // The clamped hour and minute only seed the dialog. The value is
                            // written to the vm only when a time is set, and seconds are set to
                            // zero.
                            timePickerDialog = new TimePickerDialog(getContext(), R.style.abirStyle, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    newDate.set(Calendar.MINUTE, minute);
                                    newDate.set(Calendar.SECOND, 0);
                                    vm.setDateValue(new SCDate(newDate.getTime()));
                                }
                            }, hour, minute, true);
                            timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            timePickerDialog.show();
                        }
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            Calendar bounds = Calendar.getInstance();
            if (maxDateWithoutHour != null) {
                bounds.setTime(maxDateWithoutHour);
                datePickerDialog.getDatePicker().setMaxDate(bounds.getTimeInMillis());
            }
            if (minDateWithoutHour != null) {
                bounds.setTime(minDateWithoutHour);
                datePickerDialog.getDatePicker().setMinDate(bounds.getTimeInMillis());
            }
        }
    }

    /**
     * Returns false when the day is after the maximum's day, before the minimum's day, in a year
     * before the epoch year, or when a comparison throws. Times are removed first, so a day equal
     * to a bound's day passes.
     */
    private boolean isInRange(int year, int monthOfYear, int dayOfMonth, Date maxDate, Date minDate) {
        boolean ret = true;
        Calendar dateToCheck = Calendar.getInstance();
        dateToCheck.set(Calendar.YEAR, year);
        dateToCheck.set(Calendar.MONTH, monthOfYear);
        dateToCheck.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Calendar bounds = Calendar.getInstance();

        if (maxDate != null) {
            Date maxDateWithoutTime = MatrUtils.removeTimeFromDate(maxDate);
            SCDate sCDateMaxDateWithoutTime = new SCDate(maxDateWithoutTime);
            bounds.setTime(maxDate);
            boolean afterMaxDate;
            try {
                Date dateToCheckWithoutTime = MatrUtils.removeTimeFromDate(dateToCheck.getTime());
                // True when the maximum's day is earlier than the chosen day.
                afterMaxDate = sCDateMaxDateWithoutTime.compareLessThan(new SCDate(dateToCheckWithoutTime));
            } catch (MatrException.MatrOperationException e) {
                e.printStackTrace();
                return false;
            }
            if (afterMaxDate) {
                return false;
            }
        }
        if (minDate != null) {
            Date minDateWithoutTime = MatrUtils.removeTimeFromDate(minDate);
            SCDate sCDateMinDateWithoutTime = new SCDate(minDateWithoutTime);
            bounds.setTime(minDate);
            boolean beforeMinDate;
            try {
                Date dateToCheckWithoutTime = MatrUtils.removeTimeFromDate(dateToCheck.getTime());
                // True when the minimum's day is later than the chosen day.
                beforeMinDate = sCDateMinDateWithoutTime.compareGreaterThan(new SCDate(dateToCheckWithoutTime));
            } catch (MatrException.MatrOperationException e) {
                e.printStackTrace();
                return false;
            }
            if (beforeMinDate) {
                return false;
            }
        }
        // The epoch year is the year of Date(0) in the device's time zone.
        Date epoch = new Date(0);
        Calendar epochCalendar = Calendar.getInstance();
        epochCalendar.setTime(epoch);
        //check calendar have sensible year
        if (dateToCheck.get(Calendar.YEAR) < epochCalendar.get(Calendar.YEAR)) {
            return false;
        }

        return ret;
    }

    /**
     * Compares only the year, month and day fields, each read in its calendar's own time zone; the
     * time of day is ignored.
     */
    private boolean datesAreEquals(Calendar date1, Calendar date2) {
        boolean ret = true;
        if (date1.get(Calendar.YEAR) != date2.get(Calendar.YEAR)) {
            return false;
        }
        if (date1.get(Calendar.MONTH) != date2.get(Calendar.MONTH)) {
            return false;
        }
        if (date1.get(Calendar.DAY_OF_MONTH) != date2.get(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        return ret;
    }

    /**
     * Falls back to the current time when the vm holds no SCDate, including when it holds null.
     */
    private void setDateValue() {
        if(this.vm.getDateValue() instanceof SCDate) {
            Date date = ((SCDate)this.vm.getDateValue()).getDate();
            this.calendar.setTime(date);
        } else {
            this.calendar.setTime(new Date());
        }
    }

    /**
     * Shows the appropiate picker depending of the selection mode of the corresponding textfield.
     */
    private void showPickers() {
        // Reloads the calendar from the vm so that each dialog opens at the stored value, not at
        // an earlier unsaved choice.
        String selectionMode = this.vm.getSelectionMode();
        setDateValue();
        if (selectionMode.toUpperCase().equals("DATE")) {
            this.datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            this.datePickerDialog.show();
        } else if (selectionMode.toUpperCase().equals("TIME")) {
            this.timePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            this.timePickerDialog.show();
        } else if (selectionMode.toUpperCase().equals("DATEANDTIME")) {
            // Only the date dialog opens here; its date listener opens the time dialog.
            this.datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            this.datePickerDialog.show();
        }
    }
}
