/*
 * Serves as the base binary operator for logical operators. operate casts both operands' simple
 * literals to SCSimpleLiteral and hands them to operateWithSimpleLiteral, which SCAndOperator and
 * SCOrOperator override.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator.logic;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCBinaryOperator;
import com.calsavio.matrutil.MatrException;

public class SCLogic implements SCBinaryOperator {

    public SCLogic() {

    }

    @Override
    public SCLiteral operate(SCLiteral left, SCLiteral right) throws MatrException {
        // The cast requires getSimpleLiteral to return an SCSimpleLiteral; any other literal type
        // raises ClassCastException here.
        return operateWithSimpleLiteral( (SCSimpleLiteral) left.getSimpleLiteral(), (SCSimpleLiteral) right.getSimpleLiteral() );
    }

    @Override
    public boolean checkIfParamsNulls(SCSimpleLiteral left, SCSimpleLiteral right) {
        // Only reports nulls and never throws.
        return (left.isNull() || right.isNull());
    }

    public SCLiteral operateWithSimpleLiteral(SCSimpleLiteral left, SCSimpleLiteral right) throws MatrException {
        return operateWithSimpleLiteral(left, right);
    }

}
