package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable;

import com.calsavio.matrrulerunner.BrokerServiceHelper;
import com.calsavio.matrrulerunner.CallableValidationsHelper;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCComplexLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCloudPrivatePersistence;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCloudPublicPersistence;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCLocalKeychain;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCLocalPersistence;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.location.SCLocation;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

import java.util.List;

/**
 * Entry point of broker services in rules, used in two steps: calling a namespace attribute on the
 * bare literal gives the namespace, and calling a method on the namespace runs the broker service
 * registered for it. Namespaces backed by a literal (persistence, keychain, location) give that
 * literal instead, whose own methods are then called.
 */
public class SCCallBrokerService extends SCComplexLiteral implements ISCCallable {

    /**
     * Null on the bare literal parsed from the model; set on the namespace it returns.
     */
    private String nameSpace;

    public SCCallBrokerService() {
    }

    public SCCallBrokerService(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    @Override
    public SCLiteral call(SCCallSignature signature) throws MatrException {
        // Only two shapes are accepted: an attribute on the bare literal, or a method on a
        // namespace. A method on the bare literal and an attribute on a namespace both fall
        // through to the semantic error.
        if (nameSpace == null && signature instanceof SCCallAttribute) {
            return getNameSpaceLiteral(signature.getName());
        } else if (nameSpace != null && signature instanceof SCCallMethod) {
            return executeBrokerService((SCCallMethod) signature);
        }

        throw new MatrException.MatrSemanticException("SemanticError", "Error trying to to do a call.");
    }

    /**
     * The call operator never passes a receiver for broker services, so this is the same call.
     */
    @Override
    public SCLiteral call(SCCallSignature signature, SCLiteral receiver) throws MatrException {
        // The receiver is ignored.
        return call(signature);
    }

    /**
     * Literal-backed namespaces give a new literal on each access; the others must be registered
     * in BrokerServiceHelper.
     */
    private SCLiteral getNameSpaceLiteral(String name) throws MatrException {
        try {
            // Built-in names are checked before the registered ones, so a registered namespace
            // with one of these names is never reached.
            if (name.equals(Enums.NamespaceService.localPersistence.toString())) {
                return new SCLocalPersistence();
            } else if (name.equals(Enums.NamespaceService.localKeychain.toString())) {
                return new SCLocalKeychain();
            } else if (name.equals(Enums.NamespaceService.cloudPersistence.toString())) {
                return new SCCloudPublicPersistence();
            } else if (name.equals(Enums.NamespaceService.cloudPrivatePersistence.toString())) {
                return new SCCloudPrivatePersistence();
            } else if (name.equals(Enums.NamespaceService.location.toString())) {
                return new SCLocation();
            }
        } catch (Exception e) {
            // The persistence literals open their store file when built and may fail with any
            // exception; it is reported like a failed method invocation.
            if (e instanceof MatrException) throw (MatrException) e;
            throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", name, e.getMessage() != null ? e.getMessage() : "Call method");
        }

        // Gives a new SCCallBrokerService holding only the name. The service itself is looked up
        // only when a method is called on it.
        if (BrokerServiceHelper.getInstance().getRegisteredNamespaces().contains(name)) {
            return new SCCallBrokerService(name);
        }

        // Neither built-in nor registered: the name is reported as not found.
        throw new MatrException.MatrBrokerServiceException("Broker service namespace '%s' not found.", name);
    }

    /**
     * Arguments are checked against the signatures the service registered, when it registered
     * any, and then passed to it as evaluated literals. A Java null result becomes SCNull.
     */
    private SCLiteral executeBrokerService(SCCallMethod method) throws MatrException {
        // Looked up by namespace and method name together, so one method name can lead to
        // different services in different namespaces.
        ISCBrokerService service = BrokerServiceHelper.getInstance().getBrokerServiceByNamespace(nameSpace, method.getName());
        if (service == null) {
            throw new MatrException.MatrBrokerServiceException("Broker service '%s' not found in namespace '%s'.", method.getName(), nameSpace);
        }

        // Arguments are evaluated once, before validation, so their side effects happen even when
        // validation then fails.
        Object[] params = method.getEvaluatedParams(false);

        if (service instanceof BrokerService) {
            // Only BrokerService instances carry signatures. Other ISCBrokerService
            // implementations, or a method with no registered signatures, get the arguments
            // unchecked.
            List<Object[]> signatures = ((BrokerService) service).methodForSignatureName(method.getName());
            if (signatures != null) {
                Object[] resolvedParams = MatrUtils.resolveParams(signatures, params);
                // Both slots null means no registered signature fits the arguments, which the
                // helper treats as a wrong number of arguments.
                if (resolvedParams[0] == null && resolvedParams[1] == null) {
                    CallableValidationsHelper.getInstance().validateWrongNumberArgumentParamsInMethod(method, null);
                }
                try {
                    // A null literal makes the helper check each argument against the declared
                    // parameter classes and type names.
                    CallableValidationsHelper.getInstance().validateParams(resolvedParams, params, null);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", method.getName(), e.getMessage() != null ? e.getMessage() : "Call method");
                }
            }
        }

        // The service receives the evaluated literals themselves, not raw Java values.
        SCLiteral result = service.execute(params);
        return result == null ? new SCNull() : result;
    }
}
