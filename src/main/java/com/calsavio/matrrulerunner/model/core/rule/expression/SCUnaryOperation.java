/*
 * Evaluates a one-operand expression in its parent's scope and applies the operator, passing both
 * the full literal and its simple form. On failure it logs outside standalone mode, records
 * operator information when an operand exists, and rethrows the same exception.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression;

import android.util.Log;

import com.calsavio.matrrulerunner.SCInfo;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCUnaryOperator;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrException;

public class SCUnaryOperation extends SCExpression {

    public SCExpression operand;
    public SCUnaryOperator op;

    public SCLiteral evaluate() throws MatrException {
        operand.scope = scope;

        SCLiteral operand1 = null;
        if (this.operand != null) {
            operand1 = this.operand.evaluate();
        }

        try {
            return op.operate(operand1, (SCSimpleLiteral) operand1.getSimpleLiteral());
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            if (operand1 != null)
                new SCInfo().getUnaryInfo(operand1, op);
            throw e;
        }
    }
}
