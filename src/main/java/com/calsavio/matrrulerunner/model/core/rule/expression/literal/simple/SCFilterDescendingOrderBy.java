/*
 * Sorts a list of model literals in place by one attribute, in descending order. It mirrors the
 * ascending filter, with the operands of compare swapped and SCNull values moved to the end. Each
 * element's data source must be a Model holding the named attribute, or a cast or the lookup fails
 * mid-sort.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SCFilterDescendingOrderBy extends SCFilter implements SCFilterOrderType {
    /**
     * Must be set before sort runs; it is read on every comparison.
     */
    public String attributeName;

    public SCFilterDescendingOrderBy() {
        this.type = FilterType.descendingOrderBy;
    }

    public void sort(SCList list) {
        // The sort is stable, so equal values and pairs of SCNull keep their input order.
        Collections.sort((ArrayList) list.getList(), new Comparator<SCSimpleLiteral>() {
            @Override
            public int compare(SCSimpleLiteral a1, SCSimpleLiteral a2) {
                SCSimpleLiteral left;
                SCSimpleLiteral right;
                Model leftModel = (Model) a1.getDataSource();
                left = (SCSimpleLiteral) ((Attribute) leftModel.getAttributes().get(attributeName)).getLiteral();
                Model rightModel = (Model) a2.getDataSource();
                right = (SCSimpleLiteral) ((Attribute) rightModel.getAttributes().get(attributeName)).getLiteral();

                // nulls sort last
                boolean nullCheckLeft = left instanceof SCNull;
                boolean nullCheckRight = right instanceof SCNull;
                // Two SCNull values tie, and a lone SCNull goes after any other value, so [null,
                // 5, 2] ends with null.
                if ((nullCheckLeft && nullCheckRight)) {
                    return 0;
                } else if (nullCheckLeft && !nullCheckRight) {
                    return 1;
                } else if (!nullCheckLeft && nullCheckRight) {
                    return -1;
                }

                try {
                    // Swapping the operands reverses whatever order compare defines, which gives
                    // the descending order.
                    return right.compare(left);
                } catch (MatrException.MatrOperationException e) {
                    // The error is built with the left element's model name.
                    MatrException.MatrCloudFilterError error = new MatrException.MatrCloudFilterError("Compare operation not supported for attribute '%s' in model '%s'.", attributeName, leftModel.getName());
                    // An unsupported comparison is reported and the elements are ordered by their
                    // literal type name, so the result is the same whichever one the sort visits first.
                    error.showReport();
                    return right.getClass().getName().compareTo(left.getClass().getName());
                }
            }
        });
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }
}
