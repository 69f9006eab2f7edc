/*
 * Contract for operators that combine two literals into a result literal.
 */
package com.calsavio.matrrulerunner.model.core.rule.operator;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

public interface SCBinaryOperator {
     SCLiteral operate(SCLiteral leftValue, SCLiteral rightValue) throws MatrException;

     /**
      * SCArithmetic throws an operation error when either side is null and returns false
      * otherwise.
      */
     boolean checkIfParamsNulls(SCSimpleLiteral leftParam, SCSimpleLiteral rightParam) throws MatrException.MatrNullException, MatrException.MatrOperationException;
}
