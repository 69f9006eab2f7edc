/*
 * Broker service for applying styles that rejects every call: execute always throws a
 * MatrException named MatrStyles, whatever arguments it gets.
 */
package com.calsavio.matrcore.extension;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.MatrException;

public class ApplyStyleService implements ISCBrokerService {

    public ApplyStyleService() {

    }

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException {
        throw new MatrException("MatrStyles", "Styles service is not supported in this moment.");
    }

}
