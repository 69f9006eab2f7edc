/*
 * Runs a for-each loop: the list expression is evaluated once into an SCList in a local child
 * scope, and for each index the element variable is declared there, set to that item, and the body
 * expressions run in the same scope. The scope is cleaned after each pass and once more at the
 * end. On any exception, SCInfo is given the element and the current iteration before the
 * exception is rethrown.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.iterator;

import com.calsavio.matrrulerunner.SCInfo;
import com.calsavio.matrrulerunner.model.core.rule.SCScope;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarDef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MatrException;

import java.util.List;

public class SCFor extends SCExpression {

    public SCVarDef element;
    public SCExpression list;
    public List<SCExpression> content;
    private SCScope localScope;
    /**
     * Kept as a field so the catch block can report which pass failed.
     */
    private int iteration;

    public SCLiteral evaluate() throws MatrException {
        try {
            this.localScope = new SCScope();
            this.localScope.parentScope = this.scope;
            this.list.scope = this.localScope;
            SCLiteral lit = this.list.evaluate().getSimpleLiteral();
            // A null simple literal skips the loop entirely; any non-list value fails the SCList
            // cast.
            if (lit != null) {
                SCList sclist = (SCList) lit;
                int count = sclist.numberOfObject();
                iteration = 0;
                while (iteration < count) {
                    // The element variable is declared again on each pass because clean() runs at
                    // the end of the previous one.
                    element.scope = this.localScope;
                    element.evaluate();
                    SCSimpleLiteral elementValue = (SCSimpleLiteral) sclist.getObjectAtIndex(iteration);
                    element.scope.addValue(element.getName(), elementValue);
                    for (SCExpression expression : content) {
                        expression.scope = this.localScope;
                        expression.evaluate();
                    }
                    // The count is reread after the body, so items appended during a pass are also
                    // visited; e.g. a 2-item list that gains one item in pass 0 runs three passes.
                    count = sclist.numberOfObject();
                    this.localScope.clean();
                    iteration++;
                }
                this.localScope.clean();
            }
            return null;
        } catch (Exception e) {
            new SCInfo().getForInfo(element, iteration);
            throw e;
        }

    }
}
