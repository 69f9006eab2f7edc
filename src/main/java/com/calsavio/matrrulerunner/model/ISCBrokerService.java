/*
 * Runs a broker service with any number of arguments and returns an SCLiteral.
 */
package com.calsavio.matrrulerunner.model;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

public interface ISCBrokerService {

    SCLiteral execute(Object... objects) throws MatrException;
}
