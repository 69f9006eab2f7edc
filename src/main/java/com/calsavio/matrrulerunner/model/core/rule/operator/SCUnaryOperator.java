/*
 * Contract for single-operand operators. In increment and decrement, the value is read from the
 * second argument and the result is assigned into the first.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public interface SCUnaryOperator {
     SCLiteral operate(SCLiteral finalResultLiteralData, SCSimpleLiteral fromLiteralData) throws MatrException;
}
