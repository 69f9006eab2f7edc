/*
 * Broker service that answers the osVersion call with the Android release string from
 * Build.VERSION.RELEASE, wrapped as an SCString. The constructor registers the call with an empty
 * parameter-type array, and execute never reads its arguments.
 */
package com.calsavio.matrcore.extension.system;

import android.os.Build;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SystemOsVersionService extends BrokerService implements ISCBrokerService {

	public SystemOsVersionService() {
		registerMethods();
	}

	private void registerMethods() {
		Class[] paramsTypes = new Class[0];
		registerMethodToSignatureName(new Object[]{Enums.BrokerService.osVersion.toString(), paramsTypes}, Enums.BrokerService.osVersion.toString());
	}

	@Override
	public SCLiteral execute(Object[] brokerMethodParams) throws MatrException {
		// Appending an empty string turns a null RELEASE into the text "null" instead of passing
		// null to SCString.
		return new SCString(Build.VERSION.RELEASE + "");
	}
}
