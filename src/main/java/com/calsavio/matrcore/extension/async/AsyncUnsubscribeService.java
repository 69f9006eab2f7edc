/*
 * Exposes the unsubscribe broker call: the constructor registers a one-string signature, and
 * execute hands the rule name's plain string to the shared SCAsyncManager, the counterpart of the
 * subscribe service that passes a rule name of the same kind.
 */
package com.calsavio.matrcore.extension.async;

import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;

public class AsyncUnsubscribeService extends BrokerService implements ISCBrokerService {
	public AsyncUnsubscribeService() {
		registerMethods();
	}

	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		// The finally block hides the indicator even if the cast fails because the first argument
		// is not an SCString.
		MatrLoadingIndicator.getInstance().show();
		try {
			SCString ruleName = (SCString) parameterList[0];

			SCAsyncManager.getInstance().unsubscribe(ruleName.getString());
			return new SCNull();
		} finally {
			MatrLoadingIndicator.getInstance().hide();
		}
	}

	private void registerMethods() {
		Class<?>[] _classNames = new Class<?>[]{SCString.class};
		boolean[] _classIsArray = new boolean[]{false};
		Object[] _temp = new Object[]{Enums.BrokerService.unsubscribe.toString(), _classNames, _classIsArray};

		this.registerMethodToSignatureName(_temp, Enums.BrokerService.unsubscribe.toString());
	}
}
