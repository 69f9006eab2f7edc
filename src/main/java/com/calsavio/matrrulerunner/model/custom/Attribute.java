/*
 * Holds one named, typed attribute whose value is an SCLiteral, and reports changes to that value.
 * Both setValue overloads read the old raw value through Serialization.getValueAsRaw before
 * storing the new literal. Only when the raw values differ do they notify the application observer
 * and the owning Model, which passes the change on to that model's path observers. The SCLiteral
 * overload also checks the literal's type against getOfType and throws on a mismatch instead of
 * storing, while the Object overload converts its input with Value.parseValue using type and of.
 */
package com.calsavio.matrrulerunner.model.custom;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attribute
{
    private String id;
    private String name;
    private String type;

    public SCLiteral value;
    /**
     * Literal that gives the element type for array and map attributes; getOfType reads its type.
     */
    private SCLiteral of;
    /**
     * Owning model, reached by notifyValueChange; when it is null only the application observer is
     * told of a change. Being transient, Java serialization skips it.
     */
    private transient Model model;
    private Object content;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Object getContent()
    {
        return content;
    }

    public void setContent(Object content)
    {
        this.content=content;
    }

    public SCLiteral getOf()
    {
        return of;
    }

    public void setOf(SCLiteral of)
    {
        this.of = of;
    }

    public Model getModel()
    {
        return model;
    }

    public void setModel(Model model)
    {
        this.model = model;
    }

    public Object getValue()
    {
        return Value.getValue(this.value);
    }

    @JsonProperty("value")
    public void setValue (SCLiteral value) throws MatrException {
        Value.setOfEmptyValue(this, value);
        Value.setTypeLiteralForNull(this.value, value);

        String literalVariableName = this.getOfType();
        String literalValueName = value.getType();
        // The raw old value is taken before this.value is replaced, so the comparison below sees
        // the previous state.
        Object internalValue = Serialization.getValueAsRaw(this.value);
        Object newValue = Serialization.getValueAsRaw(value);

        boolean valueHasChanged=false;

        // Both null counts as unchanged; null to non-null, non-null to null, or two unequal raw
        // values count as a change.
        if(( internalValue == null && newValue != null ) ||
                ( internalValue != null && newValue == null ) ||
                ( internalValue != null && newValue != null && !internalValue.equals(newValue) ))
        {
            valueHasChanged=true;
        }

        // On a mismatch nothing is stored and no notification fires.
        if(MatrUtils.isCompatibleType(literalVariableName, literalValueName))
        {
            // The stored literal is whatever Value.validateNumeric returns for the declared type,
            // not necessarily the argument itself.
            this.value = Value.validateNumeric(value, this.type);

            //Notify value has changed to the interface
            if(valueHasChanged) notifyValueChange();
        }
        else
        {
            throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.", this.getName(), this.getType(), value.getType());
        }
    }

    @JsonIgnore
    public void setValue (Object value) throws MatrException {
        Object internalValue= Serialization.getValueAsRaw(this.value);
        // Value.parseValue turns the input into a literal using the declared type and the of
        // literal.
        Object newValueRaw= Serialization.getValueAsRaw(Value.parseValue(value, type, of));

        boolean valueHasChanged=false;

        if(( internalValue == null && newValueRaw != null ) ||
           ( internalValue != null && newValueRaw == null ) ||
           ( internalValue != null && newValueRaw != null && !internalValue.equals(newValueRaw) ))
        {
            valueHasChanged=true;
        }

        this.value = Value.parseValue(value, type, of);
        if(valueHasChanged) notifyValueChange();
    }

    /**
     * Stores the literal directly, with no type check and no change notification.
     */
    public void setValueModelLiteral (SCModelLiteral value) {
        this.value = value;
    }

    public SCLiteral getLiteral()
    {
        return this.value;
    }

    public SCLiteral getNotNullableLiteral() throws MatrException
    {
        // An SCNull is replaced, through setValue(Object), by the literal Value.parseValue makes
        // for a null of this type, and that call can notify observers. If the model is not found,
        // the stack trace is printed and the SCNull is returned.
        if (this.getLiteral() instanceof SCNull)
        {
            try {
                setValue(Value.parseNullValue(getType(), getOf()));
            } catch (MatrException.MatrModelNotFoundException e) {
                e.printStackTrace();
            }
        }
        return this.getLiteral();
    }

    private void notifyValueChange() throws MatrException
    {
        // The application observer gets this object's hash code; the model then gets the attribute
        // name as the changed path.
        MatrApp.getObserver().matrAttributesUpdated(this.hashCode());
        if(this.getModel()!=null) this.getModel().notifyObservers(this.getName());
    }

    public boolean isEqualTo(Attribute sc) throws MatrException
    {
        // Both values must be SCSimpleLiteral instances, otherwise the casts throw
        // ClassCastException.
        SCSimpleLiteral thisLiteral = (SCSimpleLiteral)this.value;
        return thisLiteral.isEqualTo((SCSimpleLiteral)sc.value).asBoolean();
    }

    public String getOfType() {
        // When the upper-cased type equals the ARRAY or MAP enum name, the element type is
        // appended, e.g. type "Array" with an of literal of type "Number" gives "Array<Number>";
        // other types come back unchanged.
        if(this.getType().toUpperCase().equals(Enums.ModellerName.ARRAY.toString()) ||
                this.getType().toUpperCase().equals(Enums.ModellerName.MAP.toString())) {
            return this.getType()+"<"+this.getOf().getType()+">";
        } else {
            return this.getType();
        }
    }

}
