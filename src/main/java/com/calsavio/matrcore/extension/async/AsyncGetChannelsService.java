package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

/**
 * Rule broker service to get the list of channels present in the underlying communication technology
 * It does not receive any params
 *
 * This service returns the channels obtained from the async manager.
 */
public class AsyncGetChannelsService extends BrokerService implements ISCBrokerService {

    /**
     * The constructor registers a no-argument signature under getChannels.
     */
    public AsyncGetChannelsService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method to signature
        Class<?>[] paramTypes = new Class<?>[0];

        Object[] params = new Object[2];
        params[0] = Enums.BrokerService.getChannels.toString();
        params[1] = paramTypes;
        registerMethodToSignatureName(params, Enums.BrokerService.getChannels.toString());
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        try {
            // The manager's result is returned as is, with no wrapping or null check.
            return SCAsyncManager.getInstance().getChannels();
        } finally {
            MatrLoadingIndicator.getInstance().hide();
        }
    }

}
