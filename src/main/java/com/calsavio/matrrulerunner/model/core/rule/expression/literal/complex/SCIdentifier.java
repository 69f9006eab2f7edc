/*
 * Wraps a name that resolves to either a whole Model or a single Attribute, and lets rule code
 * read it, reach its attributes and assign to it. The name constructor sets at most one of the two
 * fields, using whatever ModelHelper returns. getSimpleLiteral prefers the attribute when one is
 * set, and call and assignLiteral work on the model side only.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.ModelHelper;
import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallAttribute;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallSignature;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

import java.util.LinkedHashMap;

public class SCIdentifier extends SCComplexLiteral implements ISCCallable, ISCAssignable {

    private Model model;
    private Attribute attribute;

    public SCIdentifier() {
    }

    /**
     * If the lookup returns neither a Model nor an Attribute, both fields stay null.
     */
    public SCIdentifier(String name) {
        Object obj = ModelHelper.getModelAttribute(name);
        if (obj instanceof Model) {
            this.model = (Model) obj;
        } else if (obj instanceof Attribute) {
            this.attribute = (Attribute) obj;
        }
    }

    public Model getModel() {
        return model;
    }
    public void setModel(Model model) {
        this.model = model;
    }
    public Attribute getAttribute() {
        return attribute;
    }
    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    /**
     * Builds an ordered name-to-string map of the model's attributes using each value's toString.
     * It needs a non-null model and non-null attribute values.
     */
    public LinkedHashMap<String, String> toDictionary(){
        LinkedHashMap modelDictionary = new LinkedHashMap<String, String>();
        LinkedHashMap<String, Attribute> attrs = this.model.getAttributes();
        for (Attribute attr: attrs.values()){
            modelDictionary.put(attr.getName(),attr.getValue().toString());
        }
        return modelDictionary;
    }

    @Override
    public SCLiteral evaluate() throws MatrException {
        return null;
    }

    /**
     * Only attribute-access signatures are handled: a matching attribute name returns a new
     * SCAttributeLiteral around that Attribute. An unknown name, or any other signature kind,
     * gives null.
     */
    @Override
    public SCLiteral call(SCCallSignature signature) {
        if (signature instanceof SCCallAttribute) {
            SCCallAttribute callAttribute = (SCCallAttribute) signature;
            if (getModel().getAttributes().containsKey(callAttribute.getName())) {
                return new SCAttributeLiteral((Attribute) getModel().getAttributes().get(callAttribute.getName()));
            }
        }
        return null;
    }

    @Override
    public SCLiteral call(SCCallSignature signature, SCLiteral argument) throws MatrException {
        return null;
    }

    /**
     * Assignment replaces this model's attribute map with the one from the assigned model literal
     * and returns this identifier. Any other literal type, including Null, throws a type mismatch
     * error.
     */
    @Override
    public SCLiteral assignLiteral(SCLiteral literal) throws MatrException {
        if (literal instanceof SCModelLiteral) {
            this.model.setAttributes(((SCModelLiteral) literal).getValue().getAttributes());
            return this;
        }
        throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.",
                this.getModel().getName(),this.getType(),literal.getType());
    }

    /**
     * When both fields are set, the attribute takes priority. With no attribute, the result wraps
     * the model, even if the model is null.
     */
    @Override
    public SCLiteral getSimpleLiteral() throws MatrException.MatrVariableException {
        if (this.attribute != null){
            return this.attribute.getLiteral();
        }
        return new SCModelLiteral(this.model);
    }
}
