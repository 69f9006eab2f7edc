/*
 * Checks the three Timer constructor arguments by name and type, rejects a delay of zero or below,
 * and wraps the checked values in a new timer literal.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFunctionReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNumeric;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCTimerLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.Enums.LiteralType;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds a Timer from a delay in seconds, the module function to run when it fires and whether it
 * repeats. The timer is not started here.
 */
public class SCTimerLiteralConstructor extends SCInstanceConstructor {

    /**
     * Argument names the base class checks and looks up; a rule must pass arguments under exactly
     * these names.
     */
    public static final String delay = "delay";
    public static final String functionReference = "functionReference";
    public static final String repeat = "repeat";

    @Override
    public SCLiteral evaluate() throws MatrException {

        // All three arguments are required.
        evaluateNumberOfParams(new ArrayList(Arrays.asList(delay, functionReference, repeat)));

        // The delay may be an Integer or a Double number of seconds.
        ArrayList numericTypes = new ArrayList(Arrays.asList(LiteralType.Double.toString(), LiteralType.Integer.toString()));
        // Each argument gets its own list of accepted type names, built from the LiteralType enum
        // names.
        ArrayList functionTypes = new ArrayList(Arrays.asList(LiteralType.FunctionRef.toString()));
        ArrayList boolTypes = new ArrayList(Arrays.asList(LiteralType.Bool.toString()));

        // Each call is given the list of type names allowed for that argument.
        SCSimpleLiteral delayLiteral = evaluateParamName(delay, false, false, numericTypes);
        SCSimpleLiteral functionLiteral = evaluateParamName(functionReference, false, false, functionTypes);
        SCSimpleLiteral repeatLiteral = evaluateParamName(repeat, false, false, boolTypes);

        // The delay must be above zero, for example 0.5 or 2.
        if ((delayLiteral instanceof SCInteger && ((SCInteger) delayLiteral).getNumber() <= 0)
                || (delayLiteral instanceof SCDouble && ((SCDouble) delayLiteral).getNumber() <= 0)) {
            // Integer and Double delays are compared as numbers, so 0 and -1 both throw here while
            // 0.5 passes.
            throw new MatrException.MatrTimerException("'delay' argument cannot be negative or zero value.");
        }

        // The casts rely on the type checks above. The repeat flag is passed on as a plain boolean
        // rather than as a literal.
        return new SCTimerLiteral((SCNumeric) delayLiteral, (SCFunctionReference) functionLiteral, ((SCBoolean) repeatLiteral).isBool());
    }

    @Override
    protected String getConstructorName() {
        // The constructor name that the SCInstanceConstructor base asks for.
        return Enums.TIMER_CONSTRUCTOR;
    }

}
