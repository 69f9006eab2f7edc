/*
 * Tests whether a model's named attribute is less than or equal to the filter value when a model
 * list is filtered.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

public class SCFilterLessThanOrEqual extends SCFilter implements SCFilterValueType {
    public String attributeName;
    /**
     * Cast to SCSimpleLiteral when the comparison runs.
     */
    public Object value;

    public SCFilterLessThanOrEqual() {
        this.type = FilterType.lessThanOrEqual;
    }

    public boolean fitToAttributeInModel(SCModelLiteral modelLiteral) {
        SCSimpleLiteral simpleLiteral;
        Model model = (Model) modelLiteral.getDataSource();
        simpleLiteral = (SCSimpleLiteral) ((Attribute) model.getAttributes().get(attributeName)).getLiteral();
        try {
            // A null attribute always passes, matching the less-than filter and unlike both
            // greater-than filters.
            if (simpleLiteral instanceof SCNull) {
                return true;
            }

            if (simpleLiteral.compareLessThanOrEqual((SCSimpleLiteral)value)) {
                return true;
            }
            return false;
        } catch (MatrException.MatrOperationException e) {
            // An unsupported type pair is reported through showReport, and the row is then
            // excluded rather than failing the filter.
            MatrException.MatrCloudFilterError error = new MatrException.MatrCloudFilterError("Compare operation not supported for attribute '%s' in model '%s'.", attributeName, model.getName());
            error.showReport();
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
