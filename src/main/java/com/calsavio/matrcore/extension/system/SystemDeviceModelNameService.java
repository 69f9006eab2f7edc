/*
 * Broker service that answers the deviceModelName call with the device, brand and model values
 * from android.os.Build joined by hyphens, wrapped as an SCString. The constructor registers that
 * call name with an empty parameter-type array, and execute never reads its argument array.
 */
package com.calsavio.matrcore.extension.system;

import android.os.Build;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SystemDeviceModelNameService extends BrokerService implements ISCBrokerService {

	public SystemDeviceModelNameService() {
		registerMethods();
	}

	private void registerMethods() {
		Class[] paramsTypes = new Class[0];
		registerMethodToSignatureName(new Object[]{Enums.BrokerService.deviceModelName.toString(), paramsTypes}, Enums.BrokerService.deviceModelName.toString());
	}

	@Override
	public SCLiteral execute(Object[] brokerMethodParams) throws MatrException {
		StringBuilder builderInfoSystem = new StringBuilder();
		// For example, device "a", brand "b" and model "c" produce "a-b-c".
		builderInfoSystem.append(Build.DEVICE).append("-").append(Build.BRAND).append("-").append(Build.MODEL);
		return new SCString(builderInfoSystem.toString());
	}
}
