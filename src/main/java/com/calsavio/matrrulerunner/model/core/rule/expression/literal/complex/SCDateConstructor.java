/*
 * Builds a Date literal from the constructor's named arguments, in one of four modes picked by
 * which keys are present. With no arguments at all it yields the current instant. A
 * timeIntervalSinceNow or timeIntervalSince1970 key gives an instant that many seconds from now or
 * from the epoch. Otherwise year, month, day, hour, minutes, seconds and UTCOffset are read as
 * calendar fields in that offset. Argument checks and evaluation come from the inherited helpers,
 * and the two private converters below turn either numeric literal into the Integer or Double form
 * each field needs.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNumeric;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.Enums.LiteralType;
import com.calsavio.matrutil.Enums.PropertiesDate;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SCDateConstructor extends SCInstanceConstructor {

    /**
     * Checks run in a fixed order: null params, then the since-now key, then the since-1970 key,
     * then the field form. So a since-now key wins even if other keys are also present, although
     * evaluateNumberOfParams then rejects the mix.
     */
    @Override
    public SCLiteral evaluate() throws MatrException {

        // A null map means the call had no arguments, which is different from an empty map. It
        // must be checked first because the inherited helpers read params.
        if (this.params == null) {
            Date now = new Date();
            return new SCDate(now);
        }
        //Number params
        ArrayList numericTypes = new ArrayList(Arrays.asList(LiteralType.Double.toString(), LiteralType.Integer.toString()));
        // Only the named key is allowed here, so any other key alongside it makes
        // evaluateNumberOfParams throw.
        if (this.params.get(PropertiesDate.timeIntervalSinceNow.toString()) != null) {
            evaluateNumberOfParams(new ArrayList(Arrays.asList(PropertiesDate.timeIntervalSinceNow.toString())));
            SCDouble intervalLiteral = this.validateDoubleParams((SCNumeric)
                    evaluateParamName(PropertiesDate.timeIntervalSinceNow.toString(), false, false, numericTypes));

            Date now = new Date();
            TimeZone tz = TimeZone.getTimeZone("GMT");
            tz.setRawOffset(0);
            Calendar calendar = Calendar.getInstance(tz,MatrUtils.LOCALE_DATE);
            calendar.setTime(now);
            // setTimeInMillis replaces the time set just above. The interval is in seconds, so 1.5
            // adds 1500 ms, and the cast to long drops any fraction of a millisecond.
            calendar.setTimeInMillis(now.getTime() + (long) (intervalLiteral.getNumber() * 1000));
            return new SCDate(calendar.getTime());
        }
        if (this.params.get(PropertiesDate.timeIntervalSince1970.toString()) != null) {
            evaluateNumberOfParams(new ArrayList(Arrays.asList(PropertiesDate.timeIntervalSince1970.toString())));
            SCDouble intervalLiteral = this.validateDoubleParams((SCNumeric)
                    evaluateParamName(PropertiesDate.timeIntervalSince1970.toString(), false, false, numericTypes));

            Date date1970 = new Date(0);
            TimeZone tz = TimeZone.getTimeZone("GMT");
            tz.setRawOffset(0);
            Calendar calendar = Calendar.getInstance(tz,MatrUtils.LOCALE_DATE);
            calendar.setTime(date1970);
            // Starting from epoch 0, an interval of 86400 gives 86,400,000 ms, which is midnight
            // GMT on the second day of 1970.
            calendar.setTimeInMillis((long) (calendar.getTimeInMillis() + intervalLiteral.getNumber() * 1000));

            return new SCDate(calendar.getTime());

        }

        // Every key is optional for this check, but each evaluateParamName call below passes
        // optional=false, so all seven keys are in fact required.
        evaluateNumberOfParams(new ArrayList(Arrays.asList(PropertiesDate.year.toString(),
                PropertiesDate.month.toString(), PropertiesDate.day.toString(),
                PropertiesDate.hour.toString(), PropertiesDate.minutes.toString(),
                PropertiesDate.seconds.toString(), PropertiesDate.UTCOffset.toString())));

        SCSimpleLiteral yearLiteral = evaluateParamName(PropertiesDate.year.toString(), false, false, numericTypes);
        SCSimpleLiteral monthLiteral = evaluateParamName(PropertiesDate.month.toString(), false, false, numericTypes);
        SCSimpleLiteral dayLiteral = evaluateParamName(PropertiesDate.day.toString(), false, false, numericTypes);
        SCSimpleLiteral hourLiteral = evaluateParamName(PropertiesDate.hour.toString(), false, false, numericTypes);
        SCSimpleLiteral minutesLiteral = evaluateParamName(PropertiesDate.minutes.toString(), false, false, numericTypes);
        SCSimpleLiteral secondsLiteral = evaluateParamName(PropertiesDate.seconds.toString(), false, false, numericTypes);
        SCSimpleLiteral UTCOffsetLiteral = evaluateParamName(PropertiesDate.UTCOffset.toString(), false, false, numericTypes);


        // The casts to SCNumeric hold because evaluateParamName has already limited each value to
        // Double or Integer and rejected Null.
        SCInteger year = this.validateIntegerParams((SCNumeric) yearLiteral);
        SCInteger month = this.validateIntegerParams((SCNumeric) monthLiteral);
        SCInteger day = this.validateIntegerParams((SCNumeric) dayLiteral);
        SCInteger hour = this.validateIntegerParams((SCNumeric) hourLiteral);
        SCInteger minutes = this.validateIntegerParams((SCNumeric) minutesLiteral);
        SCDouble seconds = this.validateDoubleParams((SCNumeric) secondsLiteral);
        SCDouble UTCOffset = this.validateDoubleParams((SCNumeric) UTCOffsetLiteral);
        // The limit applies to the raw UTCOffset value before conversion, so both -18 and 18 are
        // accepted and 18.5 is rejected.
        if (UTCOffset.getNumber() > 18
                || UTCOffset.getNumber() < (-18)) {
            throw new MatrException.MatrDateFormatException("Error trying to create a '%s' instance with an out of range timezone offset. Range must be between -18 to +18.", LiteralType.Date.toString());
        }

        // The input month counts from 1 but GregorianCalendar counts from 0, so month 3 becomes 2,
        // which is March. Seconds are passed as the integer form given by getIntegerNumber.
        Calendar calendar = new GregorianCalendar(year.getNumber(),month.getNumber()-1, day.getNumber(), hour.getNumber(), minutes.getNumber(), seconds.getIntegerNumber());

        TimeZone tz = TimeZone.getTimeZone("GMT");
        tz.setRawOffset((int) MatrUtils.convertTimeZoneOffsetMilliSeconds(UTCOffset.getNumber()));
        // The zone is set before the time is first computed by getTime, so the fields above are
        // read as wall-clock time at the given offset, not in the JVM default zone.
        calendar.setTimeZone(tz);

        Date datef = calendar.getTime();

        return new SCDate(datef);
    }

    /**
     * A Double becomes an Integer through getIntegerNumber, and an Integer passes through
     * unchanged. Any other numeric subtype gives null.
     */
    private SCInteger validateIntegerParams(SCNumeric arg) {
        SCInteger literal = null;
        if (arg instanceof SCDouble) {
            literal = new SCInteger(((SCDouble) arg).getIntegerNumber());
        } else if (arg instanceof SCInteger) {
            literal = (SCInteger) arg;
        }
        return literal;

    }

    /**
     * Both branches build a new SCDouble, so the caller never gets back the argument object
     * itself.
     */
    private SCDouble validateDoubleParams(SCNumeric arg) {
        SCDouble literal = null;
        if (arg instanceof SCInteger) {
            literal = new SCDouble(new Double(((SCInteger) arg).getNumber()));
        } else if (arg instanceof SCDouble) {
            literal = new SCDouble(new Double(((SCDouble) arg).getNumber()));
        }
        return literal;

    }

    @Override
    protected String getConstructorName() {
        return "Date()";
    }

}
