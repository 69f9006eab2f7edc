/*
 * Runs a conditional block in a fresh child scope whose parent is the enclosing scope, so names
 * declared in the condition or in either branch are visible only there. The condition is reduced
 * to a boolean, then each expression of the chosen branch is evaluated in order with the child
 * scope. A failure inside a branch records THEN or ELSE information and is caught again by the
 * outer handler, which also records IF information before rethrowing.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.conditional;

import com.calsavio.matrrulerunner.SCInfo;
import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.List;

public class SCIf extends SCExpression {

    public SCExpression condition;
    public List<SCExpression> positive;
    public List<SCExpression> negative;

    /**
     * Replaced on every evaluation; cleared only after a branch completes without an exception.
     */
    private SCScope localScope;

    public SCLiteral evaluate() throws MatrException {
        try {
            localScope = new SCScope();
            localScope.parentScope = scope;

            condition.scope = localScope;
            SCLiteral comparison = condition.evaluate();
            SCBoolean result = evaluateCondition(comparison);

            if (result != null) {

                if (result.isBool()) {
                    try {
                        for (SCExpression expression : positive) {
                            expression.scope = localScope;
                            expression.evaluate();
                        }
                    } catch (Exception e) {
                        new SCInfo().getIfInfo(Enums.IfBlock.THEN);
                        throw e;
                    }

                } else {
                    try {
                        for (SCExpression expression : negative) {
                            expression.scope = localScope;
                            expression.evaluate();
                        }
                    } catch (Exception e) {
                        new SCInfo().getIfInfo(Enums.IfBlock.ELSE);
                        throw e;
                    }
                }
                localScope.clean();
            }
        } catch (Exception e) {
            new SCInfo().getIfInfo(Enums.IfBlock.IF);
            throw e;
        }
        // Always returns null, whichever branch runs.
        return null;// no decimos que regresa un valor
    }

    /**
     * A variable reference is looked up through the condition's scope, which is the local scope,
     * so it reaches outer variables through the parent chain. Any other literal is reduced to its
     * simple form before it is converted to a boolean.
     */
    public SCBoolean evaluateCondition(SCLiteral value) throws MatrException.MatrVariableException {
        SCSimpleLiteral literalResult = null;
        if(value instanceof SCVarRef) {
            literalResult = (SCSimpleLiteral) condition.scope.getVariable(((SCVarRef) value).getName());
            return new SCBoolean(literalResult.asBoolean());
        }
        return new SCBoolean(((SCSimpleLiteral) value.getSimpleLiteral()).asBoolean());
    }

}
