/*
 * Checks whether int or double arithmetic would leave a fixed range, without computing the result,
 * and clamps boxed values to that range. Each safe* method returns true when the operation stays
 * in range and false when it would not. The checks are rearranged so that the comparison itself
 * cannot overflow, for example a > MAX - b instead of a + b > MAX.
 */
package com.calsavio.matrutil;

public class NumberUtil {

    public static final int MAX_VALUE_INTEGER = Integer.MAX_VALUE;
    public static final int MIN_VALUE_INTEGER = Integer.MIN_VALUE;
    /**
     * Math.ulp(Double.MAX_VALUE) is the spacing between Double.MAX_VALUE and the next smaller
     * double. Every double check and clamp in this class uses this value and its negation as
     * bounds, not the full double range.
     */
    public static final double MAX_VALUE_DOUBLE = Math.ulp(Double.MAX_VALUE);
    public static final double MIN_VALUE_DOUBLE = -Math.ulp(Double.MAX_VALUE);

    /**
     * Clamps the number to the Integer range.
     * @param number The number to check
     */
    public static Integer detectOverflowInt( Integer number ){
        // A null argument is returned as is.
        if ( number != null ){
            if ( number > Integer.MAX_VALUE ){
                number = new Integer( Integer.MAX_VALUE );
            }
            else if ( number < Integer.MIN_VALUE ){
                number = new Integer( Integer.MIN_VALUE );
            }
        }
        return number;
    }

    /**
     * Clamps the number to the range between MIN_VALUE_DOUBLE and MAX_VALUE_DOUBLE.
     * @param number The number to check
     */
    public static Double detectOverflowDouble( Double number ){
        if ( number != null ) {
            if (number > MAX_VALUE_DOUBLE) {
                number = new Double(MAX_VALUE_DOUBLE);
            } else if (number < MIN_VALUE_DOUBLE) {
                number = new Double(MIN_VALUE_DOUBLE);
            }
        }
        return number;
    }

    public static boolean safeSumDouble( double a, double b) {
        if ((b >= 0) ? a > MAX_VALUE_DOUBLE - b : a < MIN_VALUE_DOUBLE - b) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safeSubtractDouble( double a, double b) {
        if (b > 0 ? a < MIN_VALUE_DOUBLE + b : a > MAX_VALUE_DOUBLE + b) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safeMultiplyDouble( double a, double b ) {
        // Uses the same three branches as safeMultiplyInteger. A b of 0, or a b between -1 and 0,
        // matches none of them and reports safe.
        if (b > 0 ? a > MAX_VALUE_DOUBLE  / b || a < MIN_VALUE_DOUBLE / b :
                b < -1 ? a > MIN_VALUE_DOUBLE / b  || a < MAX_VALUE_DOUBLE / b :
                b == -1 && a == MIN_VALUE_DOUBLE) {

            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safeDivideDouble(double a, double b) {
        // b == 0.0 is also true for -0.0, so both zeros report unsafe.
        if ((b == 0.0 ) || (a == MIN_VALUE_DOUBLE && b == -1.0) ) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safeNegativeDouble(double a) {
        if(a <= MIN_VALUE_DOUBLE) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safePositiveDouble(double a) {
        if(a >= MAX_VALUE_DOUBLE) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safeMultiplyInteger( int a, int b ) {
        // For b > 0, a * b leaves the range when a is beyond MAX / b or MIN / b. For b < -1 the
        // bounds swap because the sign flips. For b == -1, only MIN fails, since its negation does
        // not fit. b == 0 is always safe. Example: with b = 2, MAX / 2 is 1073741823, so a =
        // 1073741824 is unsafe.
        if (b > 0 ? a > MAX_VALUE_INTEGER / b || a < MIN_VALUE_INTEGER / b :
                b < -1 ? a > MIN_VALUE_INTEGER / b  || a < MAX_VALUE_INTEGER / b :
                        b == -1 && a == MIN_VALUE_INTEGER) {

            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safeDivideInteger(int a, int b) {
        // MIN / -1 would be 2147483648, one past MAX, so it is rejected along with division by
        // zero.
        if ((b == 0 ) || (a == MIN_VALUE_INTEGER && b == -1) ) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safeNegativeInteger(int a) {
        // Both extremes report false, and -MIN does not fit in an int.
        return (a > MIN_VALUE_INTEGER && a < MAX_VALUE_INTEGER);
    }

    public static boolean safePositiveInteger(int a) {
        return (a < MAX_VALUE_INTEGER && a > MIN_VALUE_INTEGER);
    }

    public static boolean safeSubtractInteger(int a, int b) {
        // Example: a = MIN and b = 1 gives MIN < MIN + 1, so the result is unsafe. In its own
        // branch, MIN + b and MAX + b never overflow.
        if (b > 0 ? a < MIN_VALUE_INTEGER + b : a > MAX_VALUE_INTEGER + b) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean safeSumInteger( int a, int b) {
        // Example: a = MAX - 1 and b = 2 gives a > MAX - 2, so the result is unsafe.
        if (b > 0 ? a > MAX_VALUE_INTEGER - b : a < MIN_VALUE_INTEGER - b) {
            return false;
        }
        else {
            return true;
        }
    }
}
