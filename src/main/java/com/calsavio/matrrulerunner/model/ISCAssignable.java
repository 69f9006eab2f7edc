package com.calsavio.matrrulerunner.model;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

/**
 * Represents a rule assignment to a variable
 */

public interface ISCAssignable {

    /**
     * Assigns the literal and returns the resulting literal.
     */
    SCLiteral assignLiteral(SCLiteral literalToAssign) throws MatrException;
}
