/*
 * Shows the shared loading indicator as a broker service and returns a null literal. The
 * constructor registers one no-argument signature under the showLoading name. execute ignores its
 * arguments and does not hide the indicator itself.
 */
package com.calsavio.matrcore.extension;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

public class ShowLoadingService extends BrokerService implements ISCBrokerService {

    public ShowLoadingService() {
        registerMethods();
    }

    private void registerMethods() {
        // An empty type array makes the registered signature take no arguments.
        Class<?>[] paramTypes = new Class<?>[0];

        Object[] params = new Object[2];
        params[0] = Enums.BrokerService.showLoading.toString();
        params[1] = paramTypes;

        registerMethodToSignatureName(params, Enums.BrokerService.showLoading.toString());
    }

    @Override
    public SCLiteral execute(Object[] arguments) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        return new SCNull();
    }
}
