package com.calsavio.matrutil;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: screen units and sizes, the type rules of the rule engine, dates and text.
 */
public class MatrUtils {

    /**
     * Width in pixels of the layout being laid out; 0 until a layout has measured itself.
     */
    public static int WIDTH_LAYOUT = 0;

    /**
     * Locale of the dates the rules build and format.
     */
    public static Locale LOCALE_DATE = Locale.getDefault();

    /**
     * Default format of dates, e.g. "2020-01-02T03:04:05 +0000".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss Z";

    /**
     * A date with seconds, optional fractions and a time zone as "Z", "+hh:mm" or "+hhmm".
     */
    private static final Pattern ISO_DATE = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?\\s*(Z|[+-]\\d{2}:?\\d{2})$");

    /**
     * Integer, Double and Numeric form one family: any two are compatible, and any Number fits
     * each of them.
     */
    private static final List<String> NUMERIC_TYPES = Arrays.asList(
            Enums.LiteralType.Integer.toString(), Enums.LiteralType.Double.toString(), Enums.LiteralType.Numeric.toString());

    /**
     * Types of the language that are not models. Location, DeviceData and DeviceAccess are
     * models that the app model declares.
     */
    private static final Set<String> NOT_MODEL_TYPES = new HashSet<>();

    /**
     * Methods that change the value they are called on, so its observers are told.
     */
    private static final List<String> MODIFIER_METHODS = Arrays.asList(
            Enums.CallMethod.add.toString(), Enums.CallMethod.remove.toString(), Enums.CallMethod.set.toString(),
            Enums.CallMethod.setSelected.toString(), Enums.CallMethod.push.toString(), Enums.CallMethod.pop.toString(),
            Enums.CallMethod.unshift.toString(), Enums.CallMethod.shift.toString(), Enums.CallMethod.append.toString(),
            Enums.CallMethod.sort.toString(), Enums.CallMethod.sortBy.toString(), Enums.CallMethod.reverse.toString(),
            Enums.CallMethod.removeAll.toString());

    static {
        // Every literal type except the three below, which count as models.
        for (Enums.LiteralType type : Enums.LiteralType.values()) {
            NOT_MODEL_TYPES.add(type.toString());
        }
        NOT_MODEL_TYPES.remove(Enums.LiteralType.Location.toString());
        NOT_MODEL_TYPES.remove(Enums.LiteralType.DeviceData.toString());
        NOT_MODEL_TYPES.remove(Enums.LiteralType.DeviceAccess.toString());
    }

    //region Screen units

    public static float convertDpToPixel(float dp, Context context) {
        // For example, 16 dp at density 2.0 is 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts dp to pixels with the density of the app's screen.
     */
    public static float convertDpToPixelWithFactor(float dp) {
        return convertDpToPixel(dp, MatrApp.getContext());
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts a font size in pixels to scaled pixels of the app's screen.
     */
    public static float convertPixelsToSp(float size) {
        // scaledDensity includes the user's font scale. For example, 42 px at 3.0 is 14 sp.
        return size / MatrApp.getContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Width in pixels the layout offers: the measured width of the layout, or the screen's.
     */
    public static int calculateTotalWithInPx(Context context) {
        // Once a layout has measured itself, its width is used instead of the screen's.
        if (WIDTH_LAYOUT > 0) {
            return WIDTH_LAYOUT;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * @param percentage 0 to 100 of the width the layout offers.
     */
    public static int calculatePercentageWidthInPx(float percentage, Context context) {
        // For example, 25 of a 1080 px width is 270 px.
        return Math.round(calculateTotalWithInPx(context) * percentage / 100);
    }

    /**
     * @param percentage 0 to 100 of the parent's width.
     * @param parentWidthDp the parent's width in dp.
     */
    public static int calculatePercentageWidthInPx(float percentage, int parentWidthDp, Context context) {
        // The percentage is applied in dp before converting. For example, 50 of 360 dp at density
        // 2.0 is 360 px.
        return Math.round(convertDpToPixel(parentWidthDp * percentage / 100, context));
    }

    /**
     * @param percentage 0 to 100 of the parent's height.
     * @param parentHeightDp the parent's height in dp.
     */
    public static float calculatePercentageHeightInPx(float percentage, int parentHeightDp, Context context) {
        // Unlike the width, this is not rounded.
        return convertDpToPixel(parentHeightDp * percentage / 100, context);
    }

    /**
     * Takes the focus from the focused view of the current screen.
     */
    public static void clearViewFocus() {
        Activity activity = MatrCurrentActivity.getActivity();
        // Does nothing when no activity is current or nothing has focus.
        View focused = activity != null ? activity.getCurrentFocus() : null;
        if (focused != null) {
            focused.clearFocus();
        }
    }

    //endregion

    //region Types of the rule engine

    /**
     * Whether a value of one type can stand where the other is expected: the same type, a null,
     * two numbers, a model where "Model" is asked, and collections of the same kind whose elements
     * are compatible ("Any" being the elements of an empty collection).
     */
    public static boolean isCompatibleType(String type, String otherType) {
        // Two nulls are compatible; a single null is not.
        if (type == null || otherType == null) {
            return type == otherType;
        }
        // Type names are compared ignoring case, but the "Null" check is exact.
        if (type.equalsIgnoreCase(otherType)
                || type.equals(Enums.LiteralType.Null.toString()) || otherType.equals(Enums.LiteralType.Null.toString())) {
            return true;
        }
        if (NUMERIC_TYPES.contains(type) && NUMERIC_TYPES.contains(otherType)) {
            return true;
        }
        // "Model" accepts any model type, on either side.
        if ((type.equals(Enums.LiteralType.Model.toString()) && isModel(otherType))
                || (otherType.equals(Enums.LiteralType.Model.toString()) && isModel(type))) {
            return true;
        }
        int open = type.indexOf('<');
        int otherOpen = otherType.indexOf('<');
        // open > 0 needs a name before '<'. The kinds are compared ignoring case, then the element
        // types recursively, so "Array<Array<Integer>>" nests.
        if (open > 0 && otherOpen > 0 && type.endsWith(">") && otherType.endsWith(">")
                && type.substring(0, open).equalsIgnoreCase(otherType.substring(0, otherOpen))) {
            String of = type.substring(open + 1, type.length() - 1);
            String otherOf = otherType.substring(otherOpen + 1, otherType.length() - 1);
            // "Any" on either side matches any element type, e.g. "Array<Any>" against
            // "Array<String>".
            return of.equals("Any") || otherOf.equals("Any") || isCompatibleType(of, otherOf);
        }
        return false;
    }

    /**
     * Whether a value read from JSON (null, a number, text, a boolean, a list or a map) fits a
     * type of the rule engine.
     */
    public static boolean checkCompatibleType(String type, Object value) {
        // null fits every type.
        if (value == null) {
            return true;
        }
        if (NUMERIC_TYPES.contains(type)) {
            return value instanceof Number;
        }
        if (type.equals(Enums.LiteralType.String.toString())) {
            return value instanceof String;
        }
        if (type.equals(Enums.LiteralType.Bool.toString())) {
            return value instanceof Boolean;
        }
        // A date may arrive as text or as a number.
        if (type.equals(Enums.LiteralType.Date.toString())) {
            return value instanceof String || value instanceof Number;
        }
        // Matched by prefix only, so the elements of the list are not checked.
        if (type.startsWith(Enums.LiteralType.Array.toString())) {
            return value instanceof List;
        }
        // Maps and models both arrive as JSON objects.
        if (type.startsWith(Enums.LiteralType.Map.toString()) || type.equals(Enums.LiteralType.Model.toString()) || isModel(type)) {
            return value instanceof Map;
        }
        return false;
    }

    /**
     * The JSON type of a value read from JSON, for error messages.
     */
    public static String getObjectType(Object value) {
        if (value == null) {
            return Enums.LiteralType.Null.toString();
        }
        if (value instanceof Number) {
            return Enums.JsonTypes.Numeric.toString();
        }
        if (value instanceof String) {
            return Enums.JsonTypes.String.toString();
        }
        if (value instanceof Boolean) {
            return Enums.JsonTypes.Boolean.toString();
        }
        if (value instanceof List) {
            return Enums.JsonTypes.Array.toString();
        }
        if (value instanceof Map) {
            return Enums.JsonTypes.Dictionary.toString();
        }
        // Any other value is named by its Java class.
        return value.getClass().getSimpleName();
    }

    /**
     * A collection type as a user reads it: "Array<Any>", the type of an empty array, is "Array".
     */
    public static String getReadableGenericArgumentType(String type) {
        // Only "<Any>" is removed: "Array<String>" stays as it is.
        return type == null ? null : type.replace("<Any>", "");
    }

    /**
     * Whether a type names a model of the app.
     */
    public static boolean isModel(String type) {
        // Any non-empty name that is not a literal type, not generic and not "Any" is taken as a
        // model, including the three types removed from NOT_MODEL_TYPES.
        return !StringUtil.isNullOrEmpty(type) && !type.contains("<") && !type.equals("Any") && !NOT_MODEL_TYPES.contains(type);
    }

    public static boolean isModifierMethod(String methodName) {
        return MODIFIER_METHODS.contains(methodName);
    }

    /**
     * Picks the overload whose parameters match the arguments in number.
     *
     * @param overloads the specs of a method: {name, parameter classes, nullable flags, type names}, the last two optional.
     * @param arguments the arguments of the call.
     * @return the spec with its four elements, or four nulls when no overload matches.
     */
    public static Object[] resolveParams(List<Object[]> overloads, Object[] arguments) {
        Object[] resolved = new Object[4];
        for (Object[] overload : overloads) {
            // The first overload with as many parameters as arguments wins; parameter types are
            // not compared.
            if (((Class<?>[]) overload[1]).length == arguments.length) {
                // Copies only the elements the spec has, so a two-element spec leaves the flags
                // and type names null.
                System.arraycopy(overload, 0, resolved, 0, overload.length);
                break;
            }
        }
        return resolved;
    }

    //endregion

    //region Dates

    /**
     * Makes a date text readable by the default format: fractions of seconds are dropped and the
     * time zone is written as " +hhmm". Other texts are returned as they are.
     */
    public static String validateStringDateFormat(String date) {
        if (StringUtil.isNullOrEmpty(date)) {
            return date;
        }
        Matcher matcher = ISO_DATE.matcher(date.trim());
        if (!matcher.matches()) {
            return date;
        }
        // For example, "2020-01-02T03:04:05.123+01:00" becomes "2020-01-02T03:04:05 +0100", and a
        // "Z" zone becomes "+0000", which DATE_FORMAT's Z reads.
        String zone = matcher.group(3).equals("Z") ? "+0000" : matcher.group(3).replace(":", "");
        return matcher.group(1) + " " + zone;
    }

    public static Date removeTimeFromDate(Date date) {
        // Uses the default time zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Refreshes the locale of dates after the device's time, zone or locale changed.
     */
    public static void setLocaleDate(String timeZoneDisplayName) {
        LOCALE_DATE = Locale.getDefault();
    }

    public static String getCurrentDate() {
        // A new formatter on each call, so callers on different threads never share one.
        return new SimpleDateFormat(DATE_FORMAT, LOCALE_DATE).format(new Date());
    }

    /**
     * @param calendarDayOfWeek a day of Calendar, Sunday being 1.
     * @return the day of the week from Monday, 1, to Sunday, 7.
     */
    public static Integer getDayOkWeek(int calendarDayOfWeek) {
        // For example, Monday (2) is 1, Saturday (7) is 6 and Sunday (1) is 7.
        return calendarDayOfWeek == Calendar.SUNDAY ? 7 : calendarDayOfWeek - 1;
    }

    public static long convertTimeZoneOffsetMilliSeconds(double hours) {
        // Fractional hours are allowed. For example, 5.5 hours is 19800000 ms.
        return Math.round(hours * 60 * 60 * 1000);
    }

    //endregion

    //region Text

    /**
     * @return 1st, 2nd, 3rd, 4th... 11th, 12th, 13th... 21st...
     */
    public static String ordinal(int number) {
        String[] suffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        // 11, 12 and 13, like 111 to 113, take "th" whatever their last digit.
        int lastTwo = number % 100;
        if (lastTwo >= 11 && lastTwo <= 13) {
            return number + "th";
        }
        // For example, 22 gives "22nd" and 101 gives "101st".
        return number + suffixes[number % 10];
    }

    /**
     * @return the MD5 of the text in 32 lowercase hexadecimal digits.
     */
    public static String md5(String text) {
        try {
            // Encoded as UTF-8, so the same text gives the same digest whatever the device's
            // default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x restores leading zeros, so there are
            // always 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    //endregion
}
