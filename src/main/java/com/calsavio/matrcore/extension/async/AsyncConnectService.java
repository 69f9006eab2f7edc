/*
 * Connects the async manager as a broker service with no arguments and returns a null literal. The
 * loading indicator is shown for the length of the call. The constructor registers one
 * zero-parameter signature under the connect name before any execute call can occur.
 */
package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

public class AsyncConnectService extends BrokerService implements ISCBrokerService {

    public AsyncConnectService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method to signature
        Class<?>[] paramTypes = new Class<?>[0];

        // Two-entry form: the name and parameter types only, with no optional flags or runtime
        // type names.
        Object[] params = new Object[2];
        params[0] = Enums.BrokerService.connect.toString();
        params[1] = paramTypes;
        registerMethodToSignatureName(params, Enums.BrokerService.connect.toString());
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        try {
            SCAsyncManager.getInstance().connect();
        } finally {
            // Hidden even when connect throws.
            MatrLoadingIndicator.getInstance().hide();
        }
        // Reached only when connect completes without throwing. The null literal tells the rule
        // that there is no result value.
        return new SCNull();
    }

}
