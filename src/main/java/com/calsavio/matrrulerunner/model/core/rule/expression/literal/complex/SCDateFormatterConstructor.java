/*
 * Builds a DateFormatter literal from an optional pattern string and an optional UTC offset. With
 * no arguments it returns the default formatter. Otherwise it accepts only the format and
 * utcTimeZoneOffset keys, requires format to be a String, and widens an Integer or Double offset
 * to a Double before choosing the two-argument or one-argument SCDateFormatter.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDateFormatter;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums.LiteralType;
import com.calsavio.matrutil.Enums.PropertiesDate;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;

public class SCDateFormatterConstructor extends SCInstanceConstructor {

    @Override
    public SCLiteral evaluate() throws MatrException {
        if (params==null) return new SCDateFormatter();

        evaluateNumberOfParams(new ArrayList(Arrays.asList(PropertiesDate.format.toString(), PropertiesDate.utcTimeZoneOffset.toString())));

        ArrayList numericTypes = new ArrayList(Arrays.asList(LiteralType.Double.toString(), LiteralType.Integer.toString()));
        ArrayList stringTypes = new ArrayList(Arrays.asList(LiteralType.String.toString()));

        SCSimpleLiteral format = evaluateParamName(PropertiesDate.format.toString(), false, false, stringTypes);
        // The offset is optional, so it comes back null when the key is absent, and that selects
        // the single-argument formatter below. A Null literal is still rejected because
        // supportsNullValue is false.
        SCSimpleLiteral utcTimeZoneOffset = evaluateParamName(PropertiesDate.utcTimeZoneOffset.toString(), true, false, numericTypes);

        if (format != null && utcTimeZoneOffset != null) {
            // An Integer offset of 2 becomes 2.0, so both numeric types reach the formatter as a
            // Double.
            Double UTCOffset = 0d;
            if (utcTimeZoneOffset instanceof SCInteger){
                UTCOffset = new Double(((SCInteger) utcTimeZoneOffset).getNumber());
            } else if (utcTimeZoneOffset instanceof SCDouble){
                UTCOffset = new Double(((SCDouble) utcTimeZoneOffset).getNumber());
            }
            return new SCDateFormatter(((SCString) format).getString(), UTCOffset);
        } else if (format != null) {
            return new SCDateFormatter(((SCString) format).getString());
        }
        return null;
    }

    @Override
    protected String getConstructorName() {
        return "DateFormatter()";
    }
}
