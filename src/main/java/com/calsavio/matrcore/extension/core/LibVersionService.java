/*
 * Answers the appVersion broker call with the application's version string wrapped as an SCString;
 * the constructor registers a signature with no parameters, and execute ignores its argument list.
 */
package com.calsavio.matrcore.extension.core;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

//return application version
public class LibVersionService extends BrokerService implements ISCBrokerService {

	public LibVersionService() {
		registerMethods();
	}

	private void registerMethods() {
		// An empty class array declares a zero-argument call, and no array-flag array is passed.
		Class<?>[] _classNames = new Class<?>[]{};
		Object[] _temp = new Object[]{Enums.BrokerService.appVersion.toString(), _classNames};

		this.registerMethodToSignatureName(_temp, Enums.BrokerService.appVersion.toString());
	}

	@Override
	public SCString execute(Object[] parameterList) throws MatrException {
		return new SCString(MatrApp.ApplicationInfo.getVersion());
	}


}
