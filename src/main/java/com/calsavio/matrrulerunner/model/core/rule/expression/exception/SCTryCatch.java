/*
 * Runs a try block and, on any exception other than a return signal, binds that exception to the
 * declared error variable and runs the catch block. Try and catch each get their own fresh child
 * scope of the enclosing scope, so variables declared in one are not visible in the other. When it
 * completes normally it yields null.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.exception;

import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.controlReturn.SCReturnException;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarDef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCException;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

import java.util.List;

public class SCTryCatch extends SCExpression {

    public List<SCExpression> scTry;
    public List<SCExpression> scCatch;
    public SCVarDef error;
    private SCScope localScopeTry;
    private SCScope localScopeCatch;

    public SCLiteral evaluate() throws MatrException {

        this.localScopeTry = new SCScope();
        this.localScopeTry.parentScope = this.scope;

        this.localScopeCatch = new SCScope();
        this.localScopeCatch.parentScope = this.scope;
        // The error variable is declared in the catch scope before the try block runs, so it
        // exists even when nothing is thrown.
        error.scope = localScopeCatch;
        this.error.evaluate();
        try {
            for (SCExpression expression: this.scTry) {
                expression.scope = this.localScopeTry;
                expression.evaluate();
            }
        } catch (Exception e) {
            // Return signals pass through untouched so a return inside the try block still
            // propagates outward.
            if (e instanceof  SCReturnException) {
                throw e;
            }
            // The failure is treated as handled here: the cancel-execution flag is cleared and the
            // loading indicator hidden before the catch block runs.
            MatrException.setCancelExecution(false);
            MatrLoadingIndicator.getInstance().hide();
            // Any other exception, MatrException or not, is wrapped in an SCException and stored
            // under the error variable's name.
            this.error.scope.addValue(this.error.getName(), new SCException(e));
            // Exceptions raised by the catch block are not caught here and propagate.
            for (SCExpression expression: this.scCatch){
                expression.scope = this.localScopeCatch;
                expression.evaluate();
                }
            }
        return null;
    }
}
