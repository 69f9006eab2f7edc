/*
 * Common base for the complex literal kinds; it adds no behaviour of its own to SCLiteral.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;

public class SCComplexLiteral extends SCLiteral{

    public SCComplexLiteral() {
    }

}
