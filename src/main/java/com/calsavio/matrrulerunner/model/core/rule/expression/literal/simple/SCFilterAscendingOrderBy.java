/*
 * Sorts a list of model literals in place by one attribute, in ascending order, for an order-by
 * filter. Each element's data source must be a Model holding an attribute named attributeName;
 * otherwise a cast or the lookup fails during the sort.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SCFilterAscendingOrderBy extends SCFilter implements SCFilterOrderType {
    /**
     * Must be set before sort runs; it is read for both elements on every comparison.
     */
    public String attributeName;

    public SCFilterAscendingOrderBy() {
        this.type = FilterType.ascendingOrderBy;
    }

    public void sort(SCList list) {
        // Collections.sort is stable, so elements that compare equal, such as two SCNull values,
        // keep their input order.
        Collections.sort((ArrayList) list.getList(), new Comparator<SCSimpleLiteral>() {
            @Override
            public int compare(SCSimpleLiteral a1, SCSimpleLiteral a2) {
                SCSimpleLiteral left;
                SCSimpleLiteral right;
                Model leftModel = (Model) a1.getDataSource();
                left = (SCSimpleLiteral) ((Attribute) leftModel.getAttributes().get(attributeName)).getLiteral();
                Model rightModel = (Model) a2.getDataSource();
                right = (SCSimpleLiteral) ((Attribute) rightModel.getAttributes().get(attributeName)).getLiteral();

                // nulls sort first
                boolean nullCheckLeft = left instanceof SCNull;
                boolean nullCheckRight = right instanceof SCNull;
                // An SCNull value counts as below every non-null value, so [5, null, 2] moves null
                // to the front.
                if ((nullCheckLeft && nullCheckRight)) {
                    return 0;
                } else if (nullCheckLeft && !nullCheckRight) {
                    return -1;
                } else if (!nullCheckLeft && nullCheckRight) {
                    return 1;
                }

                // Two non-null values are ordered by left.compare(right), as their literal type
                // defines it.
                try {
                    // An unsupported comparison is reported and the elements are ordered by the
                    // name of their literal type, so both operand orders give opposite results.
                    return left.compare(right);
                } catch (MatrException.MatrOperationException e) {
                    // The error names the left element's model; showReport does not stop the sort.
                    MatrException.MatrCloudFilterError error = new MatrException.MatrCloudFilterError("Compare operation not supported for attribute '%s' in model '%s'.", attributeName, leftModel.getName());
                    error.showReport();
                    return left.getClass().getName().compareTo(right.getClass().getName());
                }
            }
        });
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }
}
