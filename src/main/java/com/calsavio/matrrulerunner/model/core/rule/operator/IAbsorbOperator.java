package com.calsavio.matrrulerunner.model.core.rule.operator;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrutil.MatrException;

/**
 * Implemented by operators that can short-circuit on their left operand.
 */
public interface IAbsorbOperator {

    /*Short-circuit evaluation support:
     * tells whether the left operand alone already decides the result.*/
    public Boolean canAbsorbResultWithSimpleLeftOperating(SCLiteral otherValue, SCBoolean leftOperatingBooleanValue) throws MatrException;
}
