package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

/**
 * Rule broker service to send a request to add a device to a specific channel (Async communication)
 * This service expects two parameters:
 *      - The channel name
 *      - An object of type SCModelLiteral which is the device access literal.
 */
public class AsyncAddDeviceToChannelService extends BrokerService implements ISCBrokerService {

    public AsyncAddDeviceToChannelService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method to signature
        Class<?>[] paramTypes = new Class<?>[2];
        paramTypes[0] = SCString.class;
        paramTypes[1] = SCModelLiteral.class;

        String[] typesNames = new String[2];
        // A null type name turns off the runtime type check for the channel name; a non-null name
        // requires that literal type.
        typesNames[0] = null; // Following the template pattern if null, we do not check the runtime type of the argument, if not null we check it.
        typesNames[1] = Enums.LiteralType.DeviceAccess.toString();

        Object[] params = new Object[4];
        params[0] = Enums.BrokerService.addDeviceToChannel.toString();
        params[1] = paramTypes;
        // Both flags are false, so both arguments are mandatory and execute can read args[0] and
        // args[1] without a length check.
        params[2] = new boolean[]{false, false}; // Following the template pattern false is used to determine that the parameter is mandatory and not Optional in this case
        params[3] = typesNames;
        registerMethodToSignatureName(params, Enums.BrokerService.addDeviceToChannel.toString());
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        try {
            SCString channelName = (SCString) args[0];
            SCModelLiteral device = (SCModelLiteral) args[1];

            return SCAsyncManager.getInstance().addDeviceToChannel(channelName.getString(), device);
        } finally {
            MatrLoadingIndicator.getInstance().hide();
        }
    }

}
