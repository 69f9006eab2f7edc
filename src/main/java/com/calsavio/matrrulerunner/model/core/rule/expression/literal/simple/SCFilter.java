/*
 * Base for list filters; each subclass constructor records its kind in type.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

public abstract class SCFilter {
    public enum FilterType {
        equalTo, limit, lessThanOrEqual, greaterThanOrEqual, lessThan, greaterThan, ascendingOrderBy, descendingOrderBy
    }
    public FilterType type;
}
