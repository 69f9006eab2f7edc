/*
 * Tests whether a model's named attribute equals the filter value. Model references match by cloud
 * id; all other values use the attribute literal's compareTo.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;

public class SCFilterEqualTo extends SCFilter implements SCFilterValueType {
    public String attributeName;
    /**
     * Cast to SCSimpleLiteral in the non-model branch, so it must be one there.
     */
    public Object value;

    public SCFilterEqualTo() {
        this.type = FilterType.equalTo;
    }

    public boolean fitToAttributeInModel(SCModelLiteral modelLiteral) {

        SCSimpleLiteral literal;
        Model model = (Model) modelLiteral.getDataSource();
        literal = (SCSimpleLiteral) ((Attribute) model.getAttributes().get(attributeName)).getLiteral();

        // model references are compared by cloud id
        if (literal instanceof SCModelLiteral && value instanceof SCModelLiteral) {
            Model attributeModel = ((SCModelLiteral)literal).getValue();
            Model valueModel = ((SCModelLiteral)value).getValue();
            // An attribute model without a cloud id never matches, even when the value's id is
            // also null.
            return attributeModel.cloudId != null && attributeModel.cloudId.equals(valueModel.cloudId);
        } else {
            // If only one side is a model literal, this branch still runs and that literal's
            // compareTo decides.
            if (literal.compareTo((SCSimpleLiteral)value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }

    @Override
    public Object getAttributeValue() {
        return value;
    }
}
