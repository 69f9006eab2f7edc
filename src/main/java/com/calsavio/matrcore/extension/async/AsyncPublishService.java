package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

/**
 * Rule broker service to send a model literal to the channel asynchronously
 * It will receive as parameters the channel id and a model literal.
 * This service will not return any value.
 */
public class AsyncPublishService extends BrokerService implements ISCBrokerService {

    /**
     * Rule broker service that publishes a model literal to a channel, taking two mandatory
     * arguments.
     */
    public AsyncPublishService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method to signature
        Class<?>[] paramTypes = new Class<?>[2];
        paramTypes[0] = SCString.class;
        paramTypes[1] = SCModelLiteral.class;

        Object[] params = new Object[3];
        params[0] = Enums.BrokerService.publish.toString();
        params[1] = paramTypes;
        // With no type names array, the model literal's runtime type is not checked.
        params[2] = new boolean[]{false, false};
        registerMethodToSignatureName(params, Enums.BrokerService.publish.toString());
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        SCString id = (SCString) args[0];
        SCModelLiteral model = (SCModelLiteral) args[1];
        SCAsyncManager.getInstance().publish(id.getString(), model);
        // Returns SCNull whatever the manager does with the publish.
        return new SCNull();
    }

}
