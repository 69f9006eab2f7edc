/*
 * Builds an SCList from a list of element expressions: each one is evaluated in this scope and
 * unwrapped to a simple literal, its type is checked against the type seen so far, and the
 * finished list is tagged with a representative element literal through setOf.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

import java.util.ArrayList;
import java.util.List;

public class SCArrayConstructor extends SCComplexLiteral {
    private List<SCExpression> params;

    public SCLiteral evaluate() throws MatrException {
        String type = null;

        ArrayList<Object> elements = new ArrayList<>();
        SCLiteral elementLiteral = null;
        for(SCExpression expression: this.params){
            expression.scope = this.scope;
            SCLiteral lit = expression.evaluate().getSimpleLiteral();
            String currentType = lit.getType();

            // Null elements neither set nor check the type.
            if (type != null) {
                if (!currentType.equals(Enums.LiteralType.Null.toString())) {
                    // A compatible type replaces the current one unless it contains Any, so a
                    // concrete type is kept over Any; e.g. an Any element after a compatible
                    // Number element leaves the type Number.
                    if (MatrUtils.isCompatibleType(type, currentType)) {
                        if (!currentType.contains("Any")) {
                            elementLiteral = lit;
                            type = currentType;
                        }
                    } else {
                        throw new MatrException.MatrCallableMethodException("Type mismatch adding an element value of different type in a collection.");
                    }
                }
            }
            else if (!currentType.equals(Enums.LiteralType.Null.toString())){
                type = currentType;
                elementLiteral = lit;
            }
            // Every element, including nulls, is kept in its original order.
            elements.add(lit);
        }
        SCList list = new SCList(elements);
        // An empty or all-null list leaves elementLiteral null, so the list gets no element type.
        list.setOf(elementLiteral);
        return list;
    }

    public List<SCExpression> getParams() {
        return params;
    }

    public void setParams(List<SCExpression> params) {
        this.params = params;
    }

}
