/*
 * Wraps a nullable java.util.Date as a callable rule literal. It offers calendar fields, intervals
 * in seconds, adding seconds, string conversion, equality and ordering. Every constructor ends
 * with registerMethods, which registers the signatures the engine can call. The field getters read
 * a Calendar from getCalendar, which uses GMT and MatrUtils.LOCALE_DATE, so their results do not
 * depend on the JVM's default time zone. Each registered accessor returns null instead of a value
 * when the date is null. The string constructor parses with the current service's date formatter,
 * or with defaultFormat when there is none.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.model.core.SCService;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;
import com.rits.cloning.Cloner;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class SCDate extends SCSimpleCallableLiteral implements SCIItemDataSourceObject, Comparator {
    /**
     * Null means no value. isNull tests it, and the registered accessors return null while it is
     * null.
     */
    private Date date;
    /**
     * Each registered accessor clears this flag on entry. Only timeIntervalSinceDate sets it back
     * to true, after a successful calculation.
     */
    private boolean didChange = false;
    private java.text.SimpleDateFormat dateFormat;
    /**
     * Date and time separated by a literal T, then a space and a zone in the Z pattern form, such
     * as +0000.
     */
    private static final String defaultFormat = "yyyy-MM-dd'T'HH:mm:ss Z";


    public SCDate() {
        date = null;
        registerMethods();
    }

    public SCDate(Date dateValue) {
        date = dateValue;
        registerMethods();
    }

    /**
     * The text is first normalised by MatrUtils.validateStringDateFormat. If the result is null or
     * empty, the date stays null instead of failing. A ParseException becomes
     * MatrDateFormatException, whose message carries the text and the formatter's default format.
     */
    public SCDate(String dateStringValue) throws MatrException {
        dateStringValue = MatrUtils.validateStringDateFormat(dateStringValue);
        if (!StringUtil.isNullOrEmpty(dateStringValue)) {
            SCDateFormatter dateFormatter = null;
            try {
                SCService currentSCService = SCRuleRunnerRepository.getInstance().getCurrentService();
                // Falls back to a new SCDateFormatter built on defaultFormat when there is no
                // current service or the service has no formatter.
                dateFormatter = currentSCService != null && currentSCService.getDateFormatter() != null ? currentSCService.getDateFormatter() : new SCDateFormatter(defaultFormat);
                date = dateFormatter.getDateFormat().parse(dateStringValue);
            } catch (ParseException e) {
                throw new MatrException.MatrDateFormatException("Error trying to initialize a date from string:'%s' and format: '%s'.", dateStringValue, dateFormatter.getDefaultFormat());
            }
        } else {
            date = null;
        }
        registerMethods();
    }

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange_) {
        didChange = didChange_;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date_) {
        date = date_;
    }

    public SimpleDateFormat getDateFormat() {
        return this.dateFormat;
    }

    public void setDateFormat( SimpleDateFormat dateFormat_) {
        this.dateFormat = dateFormat_;
    }

    /**
     * year through dayOfWeek, the two interval-since calls and tostring take no arguments.
     * timeIntervalSinceDate takes an SCDate and dateByAddingTimeInterval takes an SCNumeric, each
     * with its boolean flag false. isEqualTo takes an Object with the flag true and its type
     * restricted to getType.
     */
    public void registerMethods() {
        Class<?>[] args_timeIntervalSinceDate = new Class<?>[]{SCDate.class};
        Class<?>[] args_dateByAddingTimeInterval = new Class<?>[]{SCNumeric.class};
        Class<?>[] arguments_empty = new Class<?>[0];
        Class<?>[] arguments_equal = new Class<?>[]{Object.class};

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.year.toString(), arguments_empty},
                Enums.DateMethods.year.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.month.toString(), arguments_empty},
                Enums.DateMethods.month.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.day.toString(), arguments_empty},
                Enums.DateMethods.day.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.hour.toString(), arguments_empty},
                Enums.DateMethods.hour.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.minutes.toString(), arguments_empty},
                Enums.DateMethods.minutes.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.seconds.toString(), arguments_empty},
                Enums.DateMethods.seconds.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.dayOfWeek.toString(), arguments_empty},
                Enums.DateMethods.dayOfWeek.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.timeIntervalSinceNow.toString(), arguments_empty},
                Enums.DateMethods.timeIntervalSinceNow.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.timeIntervalSince1970.toString(), arguments_empty},
                Enums.DateMethods.timeIntervalSince1970.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.timeIntervalSinceDate.toString(), args_timeIntervalSinceDate, new boolean[]{false}},
                Enums.DateMethods.timeIntervalSinceDate.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.DateMethods.dateByAddingTimeInterval.toString(), args_dateByAddingTimeInterval, new boolean[]{false}},
                Enums.DateMethods.dateByAddingTimeInterval.toString());

        registerMethodToSignatureName(
                new Object[]{"tostring", arguments_empty},
                Enums.DateMethods.toString.toString());

        registerMethodToSignatureName(
                new Object[]{Enums.CallMethod.isEqualTo.toString(), arguments_equal, new boolean[]{true}, new String[]{getType()}},
                Enums.CallMethod.isEqualTo.toString());

    }

    /**
     * Uses the LONG date-time style of the JVM's default locale and time zone, unlike the GMT
     * calendar behind the getters. Its text can therefore show a different day or hour than day()
     * or hour() for the same instant.
     */
    public SCString tostring() {
        didChange = false;
        if (!isNull()) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
            String date = df.format(this.date);
            return new SCString(date);
        }
        return null;
    }

    public SCInteger year() {
        didChange = false;
        if (!isNull()) {
            Calendar calendar = getCalendar();
            calendar.setTime(date);
            Integer value = calendar.get(Calendar.YEAR);
            return new SCInteger(value);
        }
        return null;
    }

    /**
     * Calendar.MONTH counts from 0, so adding 1 makes January 1 and December 12.
     */
    public SCInteger month() {
        didChange = false;
        if (!isNull()) {
            Calendar cal = getCalendar();
            cal.setTime(date);
            Integer value = cal.get(Calendar.MONTH);
            value = value.intValue() + 1;
            return new SCInteger(value);
        }
        return null;
    }

    public SCInteger day() {
        didChange = false;
        if (!isNull()) {
            Calendar cal = getCalendar();
            cal.setTime(date);
            Integer value = cal.get(Calendar.DAY_OF_MONTH);
            return new SCInteger(value);
        }
        return null;
    }

    public SCInteger hour() {
        didChange = false;
        if (!isNull()) {
            Calendar cal = getCalendar();
            cal.setTime(date);
            Integer value = cal.get(Calendar.HOUR_OF_DAY);
            return new SCInteger(value);
        }
        return null;
    }

    public SCInteger minutes() {
        didChange = false;
        if (!isNull()) {
            Calendar cal = getCalendar();
            cal.setTime(date);
            Integer value = cal.get(Calendar.MINUTE);
            return new SCInteger(value);
        }
        return null;
    }

    /**
     * Calendar.SECOND is a whole number from 0 to 59, so the SCDouble has no fractional part. For
     * example, 30 seconds and 700 ms gives 30.0.
     */
    public SCDouble seconds() {
        didChange = false;
        if (!isNull()) {
            Calendar cal = getCalendar();
            cal.setTime(date);
            Integer value = cal.get(Calendar.SECOND);
            return new SCDouble(value);
        }
        return null;
    }

    /**
     * Calendar numbers days from Sunday 1 to Saturday 7. That number is passed to
     * MatrUtils.getDayOkWeek, and its result is returned.
     */
    public SCInteger dayOfWeek() {
        didChange = false;
        if (!isNull()) {
            Calendar cal = getCalendar();
            cal.setTime(date);
            Integer value = MatrUtils.getDayOkWeek(cal.get(Calendar.DAY_OF_WEEK));
            return new SCInteger(value);
        }
        return null;
    }

    /**
     * Positive for future dates. For a date 90 s ahead, diff is -90000 ms, seconds is -90.0, and
     * the sign flip gives 90.0.
     */
    public SCDouble timeIntervalSinceNow() {
        didChange = false;
        if (!isNull()) {
            Date now = new Date();
            long diff = now.getTime() - date.getTime();
            // Dividing by a double keeps milliseconds as a fraction, so 1500 ms gives 1.5 and not
            // 1.
            double seconds = diff / (double)1000;
            double timeIntervalSinceNow = seconds * (-1);
            return new SCDouble(timeIntervalSinceNow);
        }
        return null;
    }

    /**
     * cal1970 is set to instant 0, so getTimeInMillis is 0 and the result is date.getTime() /
     * 1000. For example, 1500 ms after the epoch gives 1.5.
     */
    public SCDouble timeIntervalSince1970() {
        didChange = false;
        if (!isNull()) {
            Calendar cal1970 = getCalendar();
            cal1970.setTime(new Date(0));
            long diff = date.getTime() - cal1970.getTimeInMillis();
            double timeIntervalSince1970 = diff / (double)1000;
            return new SCDouble(timeIntervalSince1970);
        }
        return null;
    }

    /**
     * The result is this date minus the other, in seconds, so it is positive when this date is
     * later. It is null if either date is missing.
     */
    public SCDouble timeIntervalSinceDate(SCDate anotherDate) {
        didChange = false;
        if (!isNull() && !anotherDate.isNull()) {
            long diff = date.getTime() - anotherDate.getDate().getTime();
            double seconds = diff / (double)1000;
            didChange = true;
            return new SCDouble(seconds);
        }
        return null;
    }

    /**
     * Only SCInteger and SCDouble amounts are read, so any other SCNumeric adds 0 seconds.
     * Negative amounts move the date back, and 3600 moves it forward one hour. The result is a
     * deep clone of this literal carrying the shifted date, so this instance keeps its own date.
     */
    public SCDate dateByAddingTimeInterval(SCNumeric secs) {
        didChange = false;
        if (!isNull() && !secs.isNull()) {
            int secondsToAdd = 0;
            if (secs instanceof SCInteger) {
                secondsToAdd = ((SCInteger) secs).getNumber();
            } else if (secs instanceof SCDouble) {
                secondsToAdd = ((SCDouble) secs).getIntegerNumber();
            }
            Calendar calendar = getCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, secondsToAdd);
            SCDate result = new Cloner().deepClone(this);
            result.setDate(calendar.getTime());
            return result;
        }
        return null;
    }

    /**
     * Builds a fresh Calendar on every call, so the getters share no mutable calendar. GMT with a
     * raw offset of 0 has no daylight saving, so hour() returns the UTC hour.
     */
    public Calendar getCalendar() {
        TimeZone timezone = TimeZone.getTimeZone("GMT");
        timezone.setRawOffset(0);
        return Calendar.getInstance(timezone, MatrUtils.LOCALE_DATE);
    }

    /**
     * Any simple literal goes to compareTo, so only an SCDate for the same instant gives true, and
     * every other literal type gives false. An argument that is not a simple literal also gives
     * false.
     */
    @Override
    public SCBoolean isEqualTo(Object other) throws MatrException {
        if (other instanceof SCSimpleLiteral) {
            return new SCBoolean(compareTo((SCSimpleLiteral) other));
        }

        return new SCBoolean(false);
    }

    /**
     * String.replace changes every Z, not just a trailing one, into +0000 so the text fits the Z
     * zone pattern.
     */
    public String validateStringDateFormat(String stringDate) {
        if (stringDate.contains("Z")) {
            stringDate = stringDate.replace("Z", "+0000");
        }
        return stringDate;
    }

    @Override
    public String getType() {
        return Enums.LiteralType.Date.toString();
    }

    @Override
    public boolean isNull() {
        return date == null;
    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    @Override
    public boolean compareTo(SCSimpleLiteral otherValue) {
        if (otherValue instanceof SCDate) {
            // Date.compareTo throws on a null date, so a missing date equals only another missing one.
            Date otherDate = ((SCDate) otherValue).getDate();
            if (date == null || otherDate == null) {
                return date == otherDate;
            }
            int compare = date.compareTo(otherDate);
            if (compare == 0){
                return true;
            }
        }

        return false;
    }

    /**
     * A date operand is ordered by Date.compareTo. Every other literal type compares as greater,
     * with the result 1.
     */
    @Override
    public int compare(SCSimpleLiteral otherValue) {
        if (otherValue instanceof SCDate) {
            return date.compareTo(((SCDate) otherValue).getDate());
        }

        return 1;
    }

    /**
     * The four relational methods share one shape. A date operand is ordered by Date.compareTo,
     * and any other type throws MatrOperationException naming the operator and both types.
     */
    @Override
    public boolean compareGreaterThan(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        boolean result = false;

        if (otherValue instanceof SCDate) {
            result = date.compareTo(((SCDate) otherValue).getDate()) > 0;
        } else {
            throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", getType(), otherValue.getType());
        }

        return result;
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        boolean result = false;

        if (otherValue instanceof SCDate) {
            result = date.compareTo(((SCDate) otherValue).getDate()) < 0;
        } else {
            throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", getType(), otherValue.getType());
        }

        return result;
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        boolean result = false;

        if (otherValue instanceof SCDate) {
            result = date.compareTo(((SCDate) otherValue).getDate()) >= 0;
        } else {
            throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", getType(), otherValue.getType());
        }

        return result;
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral otherValue) throws MatrException.MatrOperationException {
        boolean result = false;

        if (otherValue instanceof SCDate) {
            result = date.compareTo(((SCDate) otherValue).getDate()) <= 0;
        } else {
            throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", getType(), otherValue.getType());
        }

        return result;
    }

    @Override
    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes(){
        return SCDataSourceTypes.DSBasicTypes.DS_TYPE_DATE;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compare((SCSimpleLiteral)o2);
    }

    @Override
    public boolean isComparable() {
        return true;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }
}
