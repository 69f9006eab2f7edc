/*
 * Wraps a Model as a rule-language literal whose type is a model name, and keeps that pairing:
 * setValue accepts only a model whose name equals type. A literal built from just a type name
 * holds no model until evaluate or an attribute call runs setEmptyModel, which deep-copies the
 * registered template for that type. Attribute calls resolve to the model's Attribute wrapped in
 * SCAttributeLiteral, and method calls go to the superclass. toDictionary flattens attributes to
 * raw values, equality is left to Model.isEqualTo, and ordering comparisons are rejected.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.ModelHelper;
import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCAttributeLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallAttribute;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallMethod;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallSignature;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.rits.cloning.Cloner;

import java.util.LinkedHashMap;

public class SCModelLiteral extends SCSimpleCallableLiteral implements ISCCallable, ISCAssignable {
    /**
     * Null until it is set or filled from a template; isNull reports exactly this.
     */
    private Model value;
    /**
     * The model name this literal is bound to. Only the constructors set it, and setValue checks
     * every incoming model against it.
     */
    private String type;
    /**
     * Pattern used for Date attributes in toDictionary; it has no sub-second field.
     */
    private final String defaultFormat = "yyyy-MM-dd'T'HH:mm:ss Z";

    public SCModelLiteral(){
        value = null;
        type = Enums.LiteralType.Model.toString();

        this.registerMethods();
    }

    /**
     * Binds the type to the model's name; a null model throws NullPointerException here.
     */
    public SCModelLiteral(Model value)
    {
        this.value = value;
        type = value.getName();

        this.registerMethods();
    }

    public SCModelLiteral(String name)
    {
        value = null;
        type = name;

        this.registerMethods();
    }

    @Override
    public Model getValue()  {
        return value;
    }

    /**
     * Only a model whose name matches the literal's type may be assigned. A null argument throws
     * NullPointerException.
     */
    public void setValue(Model value) throws MatrException {
        if(!this.type.equals(value.getName())){
            throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.", this.getType(), this.getType(), value.getName());
        }
        this.value = value;
        this.registerMethods();
    }

    /**
     * Builds a map from attribute name to raw value, in the model's attribute iteration order. A
     * model whose attributes are null gives an empty map.
     */
    public LinkedHashMap<String, Object> toDictionary() throws MatrException {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();

        if(this.value.getAttributes() != null) {
            for (Attribute attribute : this.value.getAttributes().values()) {
                if (attribute.getType().equals(Enums.LiteralType.Date.toString())) {
                    // Each Date is formatted, parsed back and written into the attribute's SCDate,
                    // so afterwards the attribute holds the parsed-back value of the returned
                    // string.
                    SCDateFormatter formatter = new SCDateFormatter(defaultFormat);
                    SCString formattedDate = formatter.stringFromDate((SCDate) attribute.getLiteral());
                    ((SCDate) attribute.getLiteral()).setDate(formatter.dateFromString(formattedDate).getDate());
                    result.put(attribute.getName(), formattedDate.getString());
                } else {
                    // Every attribute that is not a Date goes through Serialization.getValueAsRaw
                    // instead.
                    Object value = Serialization.getValueAsRaw(attribute.getLiteral());

                    result.put(attribute.getName(), value);
                }
            }
        }

        return result;
    }

    public LinkedHashMap<String, Object> toDictionary(LinkedHashMap cache) throws MatrException {
        return Serialization.serializeModel(this, cache);
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Fills a missing model, or one whose attributes are still null, by taking a deep copy of the
     * registered template named by the literal's type.
     */
    public void setEmptyModel() throws MatrException, MatrException.MatrModelNotFoundException {
        if(this.getValue() == null || this.getValue().getAttributes() == null){
            // The template is deep-copied before use, so edits to this literal's model do not
            // reach the repository's template or other literals filled from it.
            Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(this.getType());

            Model clonedModel = new Cloner().deepClone(model);

            // Cloner returns null for a null template, and that case is reported as model not
            // found.
            if(clonedModel == null){
                throw new MatrException.MatrModelNotFoundException("Model '%s' not found.", this.getType());
            }

            // setValue's name check passes only if the template's name equals this literal's type.
            this.setValue(clonedModel);
        }
    }

    @Override
    public SCLiteral call(SCCallSignature call) throws MatrException {
        // Attribute access first fills an empty model, so attributes of a type-only literal can be
        // read. A name not in the model throws MatrAttributeNotFoundException.
        if(call instanceof SCCallAttribute){
            SCCallAttribute attributeCall = (SCCallAttribute)call;
            this.setEmptyModel();
            if(this.getValue().getAttributes().containsKey(attributeCall.getName())){
                SCAttributeLiteral result = new SCAttributeLiteral((Attribute) this.getValue().getAttributes().get(attributeCall.getName()));
                return result;
            } else {
                throw new MatrException.MatrAttributeNotFoundException("Attribute '%s' not found in model '%s'.", attributeCall.getName(), this.getType());
            }
        } else if(call instanceof SCCallMethod){
            return super.call(call);
        } else {
            // Any other kind of call signature yields null.
            return null;
        }
    }


    /////////////////////////////////////////////////////////////////////////
    ///ISCAssignable implementation
    /////////////////////////////////////////////////////////////////////////
    @Override
    public SCLiteral assignLiteral(SCLiteral left) throws MatrException {
        // Assigns by reference, so both literals then hold the same Model. setValue's check
        // rejects a model with a different name.
        if(left instanceof SCModelLiteral){
            this.setValue(((SCModelLiteral)left).getValue());
        } else {
            throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.", this.getValue().getName(), this.getType(), left.getType());
        }

        return this;
    }

    public void registerMethods(){
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.clone.toString(), new Class[]{}}, Enums.CallMethod.clone.toString());
        // Only clone and isEqualTo are registered; the isEqualTo entry carries this literal's
        // type.
        super.registerMethodToSignatureName(new Object[]{Enums.CallMethod.isEqualTo.toString(), new Class[]{Object.class}, new boolean[]{true}, new String[] {this.getType()}}, Enums.CallMethod.isEqualTo.toString());
    }

    @Override
    public SCLiteral clone(){
        // Deep-copies the whole literal, model included, so edits to the copy's model do not reach
        // this one.
        SCModelLiteral result = new Cloner().deepClone(this);

        ModelHelper.removeCloudId(result);

        return result;
    }

    @Override
    public SCBoolean isEqualTo(Object value) throws MatrException {
        if(value instanceof SCModelLiteral){
            SCModelLiteral  right = (SCModelLiteral)value;

            // A right side with no model is unequal; any other comparison is left to
            // Model.isEqualTo.
            if(right.getValue() == null){
                return new SCBoolean(false);
            }


            boolean result = this.value.isEqualTo(right.getValue());

           return new SCBoolean(result);
        } else {
            return new SCBoolean(false);
        }
    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    @Override
    public boolean compareTo(SCSimpleLiteral literal) {
        try {
            // A literal with no model matches an SCNull. Otherwise both must be model literals
            // that pass isValidType, and equality is decided by the models' hashCode. Any
            // exception, such as a null model on either side, yields false.
            if (this.getValue() == null && literal instanceof SCNull) {
                return true;
            } else if(literal instanceof SCModelLiteral == false || isValidType(this, literal) == false) {
                return false;
            }

            return (this.getValue().hashCode() == ((SCModelLiteral) literal).getValue().hashCode());
        } catch (Exception e){
            return false;
        }
    }

    @Override
    public int compare(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        // Models support neither compare nor ordering; this and the four ordering methods throw
        // MatrOperationException naming the operator.
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "==", this.getType(), literal.getType());
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral literal) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), literal.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), right.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), right.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral right) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), right.getType());
    }

    /**
     * Fills an empty model from its template and returns this same literal, not a copy.
     */
    @Override
    public SCLiteral evaluate() throws MatrException {
        this.setEmptyModel();
        return this;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public SCLiteral call(SCCallSignature call, SCLiteral literal) throws MatrException {
        // Calls that pass a literal are not handled and always yield null.
        return null;
    }
}
