/*
 * Exposes the updateDeviceInChannel broker call: the constructor registers a string plus a model
 * literal qualified as DeviceAccess, and execute passes the channel name and that model literal
 * unchanged to the shared SCAsyncManager's updateDeviceFromChannel, keeping the loading indicator
 * visible for the call.
 */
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

public class AsyncUpdateDeviceInChannelService extends BrokerService implements ISCBrokerService {
	public AsyncUpdateDeviceInChannelService() {
		registerMethods();
	}

	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		MatrLoadingIndicator.getInstance().show();
		try {
			SCString channelName = (SCString) parameterList[0];
			// Cast to the general model literal; the DeviceAccess type is declared in the
			// registered signature, not checked here.
			SCModelLiteral device = (SCModelLiteral)parameterList[1];

			SCAsyncManager.getInstance().updateDeviceFromChannel(channelName.getString(),device);
			// Returns Java null rather than an SCNull literal, unlike the subscribe and
			// unsubscribe services.
			return null;
		} finally {
			MatrLoadingIndicator.getInstance().hide();
		}
	}

	private void registerMethods() {
		Class<?>[] _classNames = new Class<?>[]{SCString.class, SCModelLiteral.class};
		String[] _classSpecificTypeName = new String[]{null, Enums.LiteralType.DeviceAccess.toString()};
		boolean[] _classIsArray = new boolean[]{false, false};
		Object[] _temp = new Object[]{Enums.BrokerService.updateDeviceInChannel.toString(), _classNames, _classIsArray, _classSpecificTypeName};

		this.registerMethodToSignatureName(_temp, Enums.BrokerService.updateDeviceInChannel.toString());
	}
}
