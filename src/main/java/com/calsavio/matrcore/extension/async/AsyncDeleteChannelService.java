/*
 * Deletes a channel through the async manager, given its id string, and returns whatever literal
 * the manager produces. One signature is registered with a single mandatory SCString parameter.
 * execute shows the loading indicator, unwraps the id, and hides the indicator in a finally block,
 * so it is hidden on both return and exception.
 */
package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

/**
 * Rule broker service to delete a channel using underlying communication asynchronously
 * It will receive as parameter the id of the channel.
 */
public class AsyncDeleteChannelService extends BrokerService implements ISCBrokerService {

    public AsyncDeleteChannelService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method to signature
        Class<?>[] paramTypes = new Class<?>[1];
        paramTypes[0] = SCString.class;

        // Three entries: the name, parameter types and optional flags, with no runtime type names
        // array.
        Object[] params = new Object[3];
        params[0] = Enums.BrokerService.deleteChannel.toString();
        params[1] = paramTypes;
        // false marks the channel id as mandatory.
        params[2] = new boolean[]{false};
        registerMethodToSignatureName(params, Enums.BrokerService.deleteChannel.toString());
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        try {
            // The cast matches the SCString type registered for this position.
            SCString id = (SCString) args[0];

            return SCAsyncManager.getInstance().deleteChannel(id.getString());
        } finally {
            MatrLoadingIndicator.getInstance().hide();
        }
    }

}
