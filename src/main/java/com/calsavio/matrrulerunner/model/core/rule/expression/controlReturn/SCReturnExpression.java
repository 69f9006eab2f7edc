/*
 * Evaluates a return statement by never returning normally: it builds an SCReturnException, stores
 * the optional expression's simple-literal value in it and throws it.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.controlReturn;

import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

public class SCReturnExpression  extends SCExpression {

    public SCExpression expression;

    public SCLiteral evaluate() throws MatrException {

        SCReturnException mre = new SCReturnException(new MatrException.CustomExceptionReturn("Return value"));
        // A bare return throws with a null return value.
        if(this.expression == null){
            mre.returnValue = null;
            throw mre;
        }
        try {
            // The inner expression evaluates in this statement's scope so it sees the same
            // variables.
            this.expression.scope = scope;
            mre.returnValue = this.expression.evaluate().getSimpleLiteral();
            throw mre;
        } catch (MatrException e){
            throw e;
        }
    }
}
