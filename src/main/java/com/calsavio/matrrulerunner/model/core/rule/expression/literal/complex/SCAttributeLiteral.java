/*
 * Wraps one model attribute as an assignable literal: reads unwrap to the attribute's current
 * value, and assignments store the new simple value and then move back-references, so a referenced
 * model value or collection is told which attribute name of which model points at it.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.ISCReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCollection;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrutil.MatrException;

public class SCAttributeLiteral extends SCComplexLiteral implements ISCAssignable {

    private Attribute attribute;

    public SCAttributeLiteral(Attribute attribute) {
        this.attribute = attribute;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    /**
     * Without an attribute, the wrapper itself is the value.
     */
    public SCLiteral getSimpleLiteral() throws MatrException.MatrVariableException {
        if (this.attribute != null) {
            return this.attribute.getLiteral().getSimpleLiteral();
        } else
            return this;
    }

    public SCLiteral assignLiteral(SCLiteral literal) throws MatrException {
        // Once the value is set, the previous value's reference is removed and the incoming
        // literal's added.
        SCLiteral previous = this.attribute.getLiteral();
        this.attribute.setValue(literal.getSimpleLiteral());
        removeReference(previous);
        addReference(literal);
        // Returns this wrapper, not the assigned value.
        return this;
    }

    /**
     * A model literal whose value supports references is unlinked from this attribute's name and
     * model and the method stops there; otherwise a collection that is itself a reference holder
     * is unlinked.
     */
    private void removeReference(SCLiteral literal){
        if (literal instanceof SCModelLiteral) {
            SCModelLiteral scModelLiteral = (SCModelLiteral) literal;
            if (scModelLiteral.getValue() instanceof ISCReference) {
                scModelLiteral.getValue().removeReference(this.attribute.getName(), this.attribute.getModel());
                return;
            }
        }
        if (literal instanceof SCCollection && literal instanceof ISCReference) {
            SCCollection scCollection = (SCCollection) literal;
            scCollection.removeReference(this.attribute.getName(), this.attribute.getModel());

        }
    }

    /**
     * Mirrors removeReference but links instead; literals of any other kind get no reference at
     * all.
     */
    private void addReference(SCLiteral literal){
        if (literal instanceof SCModelLiteral) {
            SCModelLiteral scModelLiteral = (SCModelLiteral) literal;
            if (scModelLiteral.getValue() instanceof ISCReference) {
                scModelLiteral.getValue().addReference(this.attribute.getName(), this.attribute.getModel());
                return;
            }
        }
        if (literal instanceof SCCollection && literal instanceof ISCReference) {
            SCCollection scCollection = (SCCollection) literal;
            scCollection.addReference(this.attribute.getName(), this.attribute.getModel());

        }
    }

}
