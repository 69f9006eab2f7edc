/*
 * Broker service that answers the platform call with the fixed text held in PLATFORM, wrapped as
 * an SCString. The constructor registers the call with no parameter types, and execute ignores its
 * arguments and builds a new literal on each call.
 */
package com.calsavio.matrcore.extension.system;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class SystemPlatformService extends BrokerService implements ISCBrokerService {

	/**
	 * Public and static, so other code can read the reply without creating the service.
	 */
	public static final String PLATFORM = "Android";

	public SystemPlatformService() {
		registerMethods();
	}

	private void registerMethods() {
		Class[] paramsTypes = new Class[0];
		registerMethodToSignatureName(new Object[]{Enums.BrokerService.platform.toString(), paramsTypes}, Enums.BrokerService.platform.toString());
	}

	@Override
	public SCLiteral execute(Object[] brokerMethodParams) throws MatrException {
		return new SCString(PLATFORM);
	}
}
