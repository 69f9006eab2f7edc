/*
 * Carries a rule's return value out of nested evaluation by being thrown: SCReturnExpression fills
 * returnValue and throws it, and SCTryCatch rethrows it instead of handling it, so it unwinds to
 * whatever code catches it.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.controlReturn;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

public class SCReturnException extends MatrException {

    private MatrException.CustomExceptionReturn returnException;
    public SCLiteral returnValue;

    public SCReturnException(MatrException.CustomExceptionReturn returnException){
        // The wrapped descriptor supplies the exception message and is also kept for
        // getReturnException.
        super(returnException.getMessage());
        this.returnException = returnException;
    }

    public SCLiteral getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(SCLiteral returnValue) {
        this.returnValue = returnValue;
    }

    public MatrException.CustomExceptionReturn getReturnException() {
        return returnException;
    }

    public void setReturnException(MatrException.CustomExceptionReturn returnException) {
        this.returnException = returnException;
    }

}
