/*
 * Tests whether a model's named attribute is strictly less than the filter value when a model list
 * is filtered.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

public class SCFilterLessThan extends SCFilter implements SCFilterValueType {
    public String attributeName;
    /**
     * Cast to SCSimpleLiteral when the comparison runs.
     */
    public Object value;

    public SCFilterLessThan() {
        this.type = FilterType.lessThan;
    }

    public boolean fitToAttributeInModel(SCModelLiteral modelLiteral) {
        SCSimpleLiteral simpleLiteral;
        Model model = (Model) modelLiteral.getDataSource();
        simpleLiteral = (SCSimpleLiteral) ((Attribute) model.getAttributes().get(attributeName)).getLiteral();
        try {
            // A null attribute always passes, so rows with no value are kept by a less-than
            // filter, the opposite of the greater-than filters.
            if (simpleLiteral instanceof SCNull) {
                return true;
            }

            if (simpleLiteral.compareLessThan((SCSimpleLiteral)value)) {
                return true;
            }
            return false;
        } catch (MatrException.MatrOperationException e) {
            // An unsupported type pair is reported through showReport and the row is excluded.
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
