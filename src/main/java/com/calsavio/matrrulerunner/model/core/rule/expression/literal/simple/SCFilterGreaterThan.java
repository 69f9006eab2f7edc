/*
 * Tests whether a model's named attribute is strictly greater than the filter value when a model
 * list is filtered.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

public class SCFilterGreaterThan extends SCFilter implements SCFilterValueType {
    public String attributeName;
    /**
     * Cast to SCSimpleLiteral when the comparison runs.
     */
    public Object value;

    public SCFilterGreaterThan() {
        this.type = FilterType.greaterThan;
    }

    public boolean fitToAttributeInModel(SCModelLiteral modelLiteral) {
        SCSimpleLiteral simpleLiteral;
        Model model = (Model) modelLiteral.getDataSource();
        simpleLiteral = (SCSimpleLiteral) ((Attribute) model.getAttributes().get(attributeName)).getLiteral();
        try {
            // A null attribute never passes, so a row with no value is dropped by a greater-than
            // filter.
            if (simpleLiteral instanceof SCNull) {
                return false;
            }

            if (simpleLiteral.compareGreaterThan((SCSimpleLiteral)value)) {
                return true;
            }
            return false;
        } catch (MatrException.MatrOperationException e) {
            // A type pair the literal cannot compare is reported through showReport, and the row
            // is excluded instead of the error propagating.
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
