/*
 * Exposes the replaceDevicesInChannel broker call to rules: the constructor registers a
 * two-parameter signature (a string and a list typed as DeviceAccess), and execute unpacks those
 * two literals and passes the plain channel name and the underlying list to the shared
 * SCAsyncManager instance, with the loading indicator shown for the duration of the call.
 */
package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

public class AsyncReplaceDevicesInChannelService extends BrokerService implements ISCBrokerService {
	public AsyncReplaceDevicesInChannelService() {
		registerMethods();
	}

	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		// Shown before any unpacking so the finally block hides it even when a cast or the manager
		// call throws.
		MatrLoadingIndicator.getInstance().show();
		try {
			SCString channelName = (SCString) parameterList[0];
			SCList listOfDevices = (SCList)parameterList[1];

			SCAsyncManager.getInstance().replaceDevicesInChannel(channelName.getString(),listOfDevices.getList());
			return null;
		} finally {
			MatrLoadingIndicator.getInstance().hide();
		}
	}

	private void registerMethods() {
		Class<?>[] _classNames = new Class<?>[]{SCString.class, SCList.class};
		// Positional with the class array: no type qualifier for the channel name, DeviceAccess
		// for the list.
		String[] _classSpecificTypeName = new String[]{null, Enums.LiteralType.DeviceAccess.toString()};
		boolean[] _classIsArray = new boolean[]{false, false};
		Object[] _temp = new Object[]{Enums.BrokerService.replaceDevicesInChannel.toString(), _classNames, _classIsArray, _classSpecificTypeName};

		this.registerMethodToSignatureName(_temp, Enums.BrokerService.replaceDevicesInChannel.toString());
	}
}
