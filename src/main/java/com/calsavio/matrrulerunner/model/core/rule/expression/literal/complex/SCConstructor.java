/*
 * Creates a model instance: a template copy of the named model is fetched from the data source
 * repository, each listed attribute expression is evaluated in this scope and assigned through
 * SCAttributeLiteral so that reference links are updated, and the filled copy is wrapped in an
 * SCModelLiteral.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCollection;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

import java.util.LinkedHashMap;

public class SCConstructor extends SCComplexLiteral {

    private String model;
    /**
     * Insertion order is kept, so attribute expressions are evaluated in the order they were
     * given.
     */
    private LinkedHashMap<String, SCExpression> attributes;

    public LinkedHashMap<String, SCExpression> getAttributes() {
        return attributes;
    }

    public void setAttributes(LinkedHashMap<String, SCExpression> attributes) {
        this.attributes = attributes;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String name) {
        this.model = name;
    }

    public SCLiteral evaluate() throws MatrException {

        Model modelCopy = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(getModel());

        // An unknown model name fails before any attribute expression is evaluated.
        if (modelCopy == null)
            throw new MatrException.MatrModelNotFoundException("Model '%s' not found.", getModel());

        if (this.attributes != null) {

            for (String attributeName : this.attributes.keySet()) {
                SCExpression attributeExpression = attributes.get(attributeName);
                attributeExpression.scope = this.scope;
                SCLiteral literal = attributeExpression.evaluate();
                // A null result, either from the expression or from unwrapping it, ends the whole
                // construction with null rather than an error; attributes already assigned stay
                // only on the discarded copy.
                if (literal == null)
                    return null;
                SCSimpleLiteral expressionLiteral = (SCSimpleLiteral) literal.getSimpleLiteral();
                if (expressionLiteral == null)
                    return null;

                // Attribute names must exist on the model; an unknown name throws after earlier
                // attributes were already evaluated and assigned.
                Attribute attribute = (Attribute) modelCopy.getAttributes().get(attributeName);
                if (attribute == null )
                    throw new MatrException.MatrAttributeNotFoundException("Attribute '%s' not found in model '%s'.", attributeName, modelCopy.getName());
                else {
                    // A collection whose literal has an element type must match the attribute's
                    // element type exactly; e.g. a collection typed String assigned to an
                    // attribute whose element type is Number throws, while a collection with no
                    // getOf value passes unchecked.
                    if (expressionLiteral instanceof SCCollection && literal.getOf() != null
                            && !attribute.getOfType().equals(expressionLiteral.getType())
                            && !(expressionLiteral instanceof SCNull))
                        throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'."
                                , attribute.getName(), attribute.getType(), expressionLiteral.getType());
                    // Assignment goes through SCAttributeLiteral so reference links are recorded
                    // the same way as for later attribute assignments.
                    new SCAttributeLiteral(attribute).assignLiteral(expressionLiteral);
                }
            }
        }

        return new SCModelLiteral(modelCopy);
    }

}
