/*
 * Forms the common base of simple literal values and their view as data-source items. Plain values
 * are read through Value.getValue, model literals expose their model as a data source, and
 * getValueWithFormat turns a value into display text. Subclasses supply the null check and the
 * comparison operations the rule evaluator uses.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;

import java.util.Locale;

public abstract class SCSimpleLiteral extends com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral implements com.calsavio.matrdatasource.ISCDataSourceObject, com.calsavio.matrdatasource.SCIItemDataSourceObject {
    public abstract boolean compareTo(SCSimpleLiteral literal);
    public abstract boolean isNull();

    /**
     * Default truthiness is only non-nullness; SCString overrides it so an empty string counts as
     * false.
     */
    public boolean asBoolean() {
        return !isNull();
    }

    @Override
    public com.calsavio.matrdatasource.ISCDataSource getDataSource() {

        // Only model literals act as a data source; every other simple literal returns null.
        if (this instanceof SCModelLiteral)    return ((SCModelLiteral) this).getValue();

        return null;
    }

    @Override
    public Object getValue() {

        return com.calsavio.matrrulerunner.model.custom.Value.getValue(this);
    }

    @Override
    public String getValueWithFormat(String format) {

        // For a model, the format is a template. Each name found between < and > that is an
        // attribute of the model is replaced by its value, with doubles shown to two decimals in
        // the default locale and nulls as empty text. With a price attribute of 3.5, "Total
        // <price>" becomes "Total 3.50" where the locale uses a point; names that are not
        // attributes stay as written.
        if (this instanceof SCModelLiteral && format!=null) {

            Model model = ((SCModelLiteral) this).getValue();
            for (String s : com.calsavio.matrutil.StringUtil.getStringsWithDelimiter(format, '<', '>'))
            {
                if (model.getAttributes().containsKey(s))  {
                    String attributeValueString;

                    if (((Attribute) model.getAttributes().get(s)).getValue() instanceof Double) attributeValueString = String.format(Locale.getDefault(),"%.2f", ((Attribute) model.getAttributes().get(s)).getValue());
                    else attributeValueString = java.util.Objects.toString(((Attribute) model.getAttributes().get(s)).getValue(), "");

                    format = format.replace("<" + s + ">", attributeValueString);
                }
            }

            return format;
        }
        else if (this instanceof SCDouble) {

            // Doubles are shown with two decimals, and a missing value gives empty text.
            if(com.calsavio.matrrulerunner.model.custom.Value.getValue(this)==null) return new String ("");
            return String.format(Locale.getDefault(),"%.2f", com.calsavio.matrrulerunner.model.custom.Value.getValue(this));
        }
        else if (((this instanceof SCInteger) || (this instanceof SCString)) && com.calsavio.matrrulerunner.model.custom.Value.getValue(this)==null) {

            return new String ("");
        }
        else if (this instanceof SCNull) {

            return new String ("");
        }

        return com.calsavio.matrrulerunner.model.custom.Value.getValue(this).toString();
    }

    @Override
    public com.calsavio.matrdatasource.SCDataSourceTypes.DSBasicTypes getDSBasicTypes() {

        return com.calsavio.matrdatasource.SCDataSourceTypes.DSBasicTypes.DS_TYPE_NONBASIC;
    }

    /**
     * Returns true or throws; it never returns false, so callers use it as a guard.
     */
    public boolean isNotNull(SCLiteral literal) throws com.calsavio.matrutil.MatrException {

        if (!(literal == null || literal instanceof SCNull)) return true;

        throw new com.calsavio.matrutil.MatrException.MatrNullException("Error when trying to access a null reference.");
    }

    /**
     * Two numeric literals pass even when their type names differ; otherwise the type strings must
     * be equal. As with isNotNull, a mismatch throws rather than returning false.
     */
    public boolean isValidType(SCLiteral lLiter, SCLiteral rLiter) throws com.calsavio.matrutil.MatrException {

        if ((lLiter instanceof SCNumeric && rLiter instanceof SCNumeric) || lLiter.getType().equals(rLiter.getType())) {

            return true;
        }

        throw new com.calsavio.matrutil.MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", "","");
    }

    public abstract int compare(SCSimpleLiteral other) throws com.calsavio.matrutil.MatrException.MatrOperationException;
    public abstract boolean compareGreaterThan(SCSimpleLiteral other) throws com.calsavio.matrutil.MatrException.MatrOperationException;
    public abstract boolean compareLessThan(SCSimpleLiteral other) throws com.calsavio.matrutil.MatrException.MatrOperationException;
    public abstract boolean compareGreaterThanOrEqual(SCSimpleLiteral other) throws com.calsavio.matrutil.MatrException.MatrOperationException;
    public abstract boolean compareLessThanOrEqual(SCSimpleLiteral other) throws com.calsavio.matrutil.MatrException.MatrOperationException;
    public abstract com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean isEqualTo(Object oLiteral) throws com.calsavio.matrutil.MatrException;
}
