/*
 * Runs a while loop: the condition is evaluated in a fresh child scope and converted to an
 * SCBoolean, and while it is true the body expressions run in that same scope, which is cleaned
 * before each re-check. Any exception first notifies SCInfo and is then rethrown.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.iterator;

import com.calsavio.matrrulerunner.SCInfo;
import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

import java.util.List;

public class SCWhile extends SCExpression {

    public SCExpression condition;
    public List<SCExpression> content;
    private SCScope localScope;

    public SCLiteral evaluate() throws MatrException {

        try {
            this.localScope = new SCScope();
            this.localScope.parentScope = this.scope;
            this.condition.scope = this.localScope;
            // The first check happens before any pass, so a condition that starts false runs the
            // body zero times.
            SCBoolean resultBoolean = evaluateCondition(this.condition.evaluate());
            while (resultBoolean.isBool()) {
                for (SCExpression expression : this.content) {
                    expression.scope = this.localScope;
                    expression.evaluate();
                }
                this.localScope.clean();
                // The condition is re-evaluated after clean(), still in the local scope assigned
                // to it before the loop.
                resultBoolean = evaluateCondition(this.condition.evaluate());
            }
            return null;
        } catch (Exception e) {
            new SCInfo().getWhileInfo();
            throw e;
        }
    }

    /**
     * Turns an evaluated condition into an SCBoolean: a variable reference is resolved by name in
     * the condition's scope, anything else is reduced to its simple literal, and both go through
     * asBoolean.
     */
    public SCBoolean evaluateCondition(SCLiteral literal) throws MatrException.MatrVariableException {
        SCBoolean variableBoolean;
        if (literal instanceof SCVarRef) {
            // The lookup uses the condition's scope, which is the local loop scope with the
            // enclosing scope as parent.
            SCSimpleLiteral elementValue = (SCSimpleLiteral) this.condition.scope.getVariable(((SCVarRef) literal).getName());
            variableBoolean = new SCBoolean(elementValue.asBoolean());
        } else {
            variableBoolean = new SCBoolean(((SCSimpleLiteral)literal.getSimpleLiteral()).asBoolean());
        }
        return variableBoolean;
    }
}
