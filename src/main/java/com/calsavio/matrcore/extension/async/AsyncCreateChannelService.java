package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

/**
 * Rule broker service to create a channel in the underlying communication technology
 * This service expects some parameters:
 *      - Channel ID of type String.
 *      - List of DeviceAccess elements.
 *      - Provider of type String.
 *      - Optional map of String values with additional params (or metadata) to be sent to broker.
 */
public class AsyncCreateChannelService extends BrokerService implements ISCBrokerService {

    public AsyncCreateChannelService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method to signature
        Class<?>[] paramTypes = new Class<?>[4];
        paramTypes[0] = SCString.class;
        paramTypes[1] = SCList.class;
        paramTypes[2] = SCString.class;
        paramTypes[3] = SCMap.class;

        String[] typesNames = new String[4];
        // Only the device list and the map get runtime checks: list elements must be DeviceAccess
        // and map values String.
        typesNames[0] = null; //Following the template pattern if null, we do not check the runtime type of the argument, if not null we check it.
        typesNames[1] = Enums.LiteralType.DeviceAccess.toString(); // Type of list elements
        typesNames[2] = null;
        typesNames[3] = Enums.LiteralType.String.toString();

        Object[] params = new Object[4];
        params[0] = Enums.BrokerService.createChannel.toString();
        params[1] = paramTypes;
        // The fourth flag is true, so the map is optional. execute still reads args[3], which
        // relies on the caller passing a placeholder for an omitted map.
        params[2] = new boolean[]{false, false, false, true}; // Following the template pattern false is used to determine that the parameter is mandatory and not Optional in this case
        params[3] = typesNames;
        registerMethodToSignatureName(params, Enums.BrokerService.createChannel.toString());
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        try {
            // Get params in call
            SCString channelName = (SCString) args[0];
            SCList deviceAccessList = (SCList) args[1];
            SCString provider = (SCString) args[2];
            SCMap metadata = (SCMap) args[3];

            // The SCString provider is passed as a literal, not unwrapped.
            return SCAsyncManager.getInstance().createChannel(channelName.getString(),
                    deviceAccessList.getList(), provider, metadata);
        } finally {
            MatrLoadingIndicator.getInstance().hide();
        }
    }

}
