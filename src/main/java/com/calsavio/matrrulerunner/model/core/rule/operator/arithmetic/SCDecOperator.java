/*
 * Implements the -- operator. The current value comes from fromLiteralData, and the decremented
 * value is assigned into finalResultLiteralData, whose assignLiteral result is returned. Only
 * non-null integer and double values are accepted, and the target must be assignable.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic;

import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCUnaryOperator;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.NumberUtil;

public class SCDecOperator implements SCUnaryOperator {
    @Override
    public SCLiteral operate(SCLiteral finalResultLiteralData, SCSimpleLiteral fromLiteralData) throws MatrException {

        //Check null.
        if (fromLiteralData.isNull()) {
            // Inside this branch isNull is already true, so a numeric null is reported under the
            // Null type name and any other null under its own type.
            String literalValueType = (fromLiteralData.isNull() && fromLiteralData.isNumeric()) ? Enums.LiteralType.Null.toString() : fromLiteralData.getType();
            throw (new MatrException.MatrOperationException("Operation '%s' not supported for value type '%s'.", "--", literalValueType));
        }

        // Integers stay integers: 5 becomes a new SCInteger 4. NumberUtil.safeNegativeInteger must
        // accept that value or an overflow error is thrown.
        if (fromLiteralData instanceof SCInteger) {
            // Decrementing needs somewhere to store the result, so a non-assignable target is
            // rejected.
            if (!(finalResultLiteralData instanceof ISCAssignable))
                throw (new MatrException.MatrOperationException("Operation '%s' not supported for value type '%s'.", "--", fromLiteralData.getType()));
            //Check if is within boundaries.
            if (!NumberUtil.safeNegativeInteger(((SCInteger) fromLiteralData).getNumber().intValue() - 1))
                throw (new MatrException.MatrOperationException("Has been an overflow error."));

            //Perform operation: Decrement and assign.
            return (((ISCAssignable) finalResultLiteralData).assignLiteral(new SCInteger(((SCInteger) fromLiteralData).getNumber().intValue() - 1)));
        }else if(fromLiteralData instanceof SCDouble){
            // Doubles follow the same steps, e.g. 2.5 becomes SCDouble 1.5, checked by
            // NumberUtil.safeNegativeDouble.
            if (!(finalResultLiteralData instanceof ISCAssignable))
                throw (new MatrException.MatrOperationException("Operation '%s' not supported for value type '%s'.", "--", fromLiteralData.getType()));
            //Check if is within boundaries.
            if (!NumberUtil.safeNegativeDouble(((SCDouble) fromLiteralData).getNumber() - 1))
                throw (new MatrException.MatrOperationException("Has been an overflow error."));

            //Perform operation: Decrement and assign.
            return (((ISCAssignable) finalResultLiteralData).assignLiteral(new SCDouble(((SCDouble) fromLiteralData).getNumber() - 1)));
        }

        // Any other non-null type, including non-numeric ones, cannot be decremented.
        throw (new MatrException.MatrOperationException("Operation '%s' not supported for value type '%s'.", "--", fromLiteralData.getType()));
    }
}
