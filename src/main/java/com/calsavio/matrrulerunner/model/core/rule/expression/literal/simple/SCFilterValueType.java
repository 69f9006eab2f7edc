/*
 * Contract for comparison filters: the attribute name, the compared value, and a test of whether a
 * model matches.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

public interface SCFilterValueType
{
    boolean fitToAttributeInModel(SCModelLiteral theModel);
    String getAttributeName();
    Object getAttributeValue();
}
