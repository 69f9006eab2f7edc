package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable;

import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCComplexLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCEndpointLiteral;
import com.calsavio.matrutil.MatrException;

/**
 * Entry point of HTTP services in rules: calling an attribute gives the endpoint of the service of
 * that name, whose methods then configure and send the request.
 */
public class SCCallService extends SCComplexLiteral implements ISCCallable {

    /**
     * An unknown name still gives an endpoint, without service; sending it reports the missing
     * service.
     */
    @Override
    public SCLiteral call(SCCallSignature signature) throws MatrException {
        if (signature instanceof SCCallAttribute) {
            // A new endpoint on every access, so request settings made on one do not carry over to
            // the next access of the same service.
            SCEndpointLiteral endpoint = new SCEndpointLiteral();
            endpoint.setService(SCRuleRunnerRepository.getInstance().getService(signature.getName()));
            return endpoint;
        }

        // Reached by a method called on the entry point without naming a service first.
        throw new MatrException.MatrSemanticException("SemanticError", "Error trying to to do a call.");
    }

    @Override
    public SCLiteral call(SCCallSignature signature, SCLiteral receiver) throws MatrException {
        // The receiver is ignored.
        return call(signature);
    }
}
