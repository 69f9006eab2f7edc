/*
 * Implements unary minus for simple literals. Null operands are refused, integers and doubles are
 * negated into new literals, and any other type raises a MatrOperationException.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCUnaryOperator;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrException.MatrOperationException;

public class SCNegOperator implements SCUnaryOperator {

    @Override
    public SCLiteral operate(SCLiteral expression, SCSimpleLiteral operand) throws MatrException {

        // A null operand is rejected first; when it is also numeric, the message reports the Null
        // literal type name instead of the operand's own type.
        if (operand.isNull()) {
            String type = (operand.isNull() && operand.isNumeric()) ? Enums.LiteralType.Null.toString() : operand.getType();
            throw new MatrOperationException("Operation '%s' not supported for value type '%s'.", "-", type);
        }

        if (operand instanceof SCInteger) {
            SCInteger scInt = (SCInteger) operand;
            // A new literal is built rather than changing the operand, so 5 becomes a fresh
            // SCInteger holding -5.
            scInt = new SCInteger(scInt.getNumber() * -1);
            return scInt;
        }
        else if (operand instanceof SCDouble) {
            SCDouble d = (SCDouble) operand;
            d = new SCDouble(d.getNumber() * -1.0);
            return d;
        }
        else
            throw new MatrOperationException("Operation '%s' not supported for value type '%s'.", "-", operand.getType());
    }

}
