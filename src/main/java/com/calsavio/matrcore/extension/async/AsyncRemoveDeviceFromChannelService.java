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
 * Rule broker service to remove a device from a channel asynchronously
 * This service expects two parameters, the id of the channel
 * and a model literal of type DeviceData which is the device data literal.
 *
 * Returns null.
 */
public class AsyncRemoveDeviceFromChannelService extends BrokerService implements ISCBrokerService {

    public AsyncRemoveDeviceFromChannelService() {
        super();
        registerMethods();
    }

    private void registerMethods() {
        // Register new method to signature
        Class<?>[] paramTypes = new Class<?>[2];
        paramTypes[0] = SCString.class;
        paramTypes[1] = SCModelLiteral.class;

        String[] typesNames = new String[2];
        typesNames[0] = null; // Following the template pattern if null, we do not check the runtime type of the argument, if not null we check it.
        // The device argument must be a DeviceData literal, while adding a device expects
        // DeviceAccess.
        typesNames[1] = Enums.LiteralType.DeviceData.toString();

        Object[] params = new Object[4];
        params[0] = Enums.BrokerService.removeDeviceFromChannel.toString();
        params[1] = paramTypes;
        params[2] = new boolean[]{false, false}; // Following the template pattern false is used to determine that the parameter is mandatory and not Optional in this case
        params[3] = typesNames;
        registerMethodToSignatureName(params, Enums.BrokerService.removeDeviceFromChannel.toString());
    }

    @Override
    public SCLiteral execute(Object[] args) throws MatrException {
        MatrLoadingIndicator.getInstance().show();
        try {
            SCString channelName = (SCString) args[0];
            SCModelLiteral device = (SCModelLiteral) args[1];
            SCAsyncManager.getInstance().removeDeviceFromChannel(channelName.getString(), device);
            // Returns a Java null, not SCNull as the other void-like services do, so callers get no
            // literal back.
            return null;
        } finally {
            MatrLoadingIndicator.getInstance().hide();
        }
    }

}
