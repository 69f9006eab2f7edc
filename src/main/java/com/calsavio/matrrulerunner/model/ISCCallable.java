package com.calsavio.matrrulerunner.model;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallSignature;
import com.calsavio.matrutil.MatrException;

public interface ISCCallable {

    /**
     * Invoke the callable method and return a SCLiteral
     */
    SCLiteral call(SCCallSignature signatureName) throws MatrException;

    /**
     * Invoke the callable method and return SCLiteral
     */
    SCLiteral call(SCCallSignature signatureName, SCLiteral literalList) throws MatrException;
}
