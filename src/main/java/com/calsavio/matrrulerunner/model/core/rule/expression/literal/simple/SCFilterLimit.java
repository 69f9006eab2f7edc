/*
 * Filter entry that carries an integer limit and is tagged with the limit filter type.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

public class SCFilterLimit extends SCFilter
{
    public int limit;

    public SCFilterLimit()
    {
        this.type = FilterType.limit;
    }
}
