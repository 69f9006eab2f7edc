/*
 * Contract for ordering filters: the attribute they order by, and sorting a given list of models.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

public interface SCFilterOrderType
{
    String getAttributeName();
    void sort(SCList models);
}
