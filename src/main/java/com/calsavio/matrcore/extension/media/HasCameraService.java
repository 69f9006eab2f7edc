/*
 * Answers the hasCamera broker call by asking SCUICamera whether the device has a camera; the
 * constructor registers a zero-parameter signature.
 */
package com.calsavio.matrcore.extension.media;

import android.content.Context;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrui.media.SCUICamera;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

public class HasCameraService extends BrokerService implements ISCBrokerService {
	private Context context;

	public HasCameraService(Context context) {
		// Kept for the SCUICamera check in execute.
		this.context = context;
		registerMethods();
	}

	private void registerMethods() {
		Class<?>[] _classNames = new Class<?>[]{};
		Object[] _temp = new Object[]{Enums.BrokerService.hasCamera.toString(), _classNames};

		this.registerMethodToSignatureName(_temp, Enums.BrokerService.hasCamera.toString());
	}

	@Override
	public SCLiteral execute(Object[] parameterList) throws MatrException {
		boolean retVal = SCUICamera.hasCamera(context);

		// A missing camera is reported as a MatrMediaException rather than a false result, so
		// whenever execute returns, the literal holds true.
		if(!retVal){
			throw new MatrException.MatrMediaException("The device has no camera.");
		}

		return new SCBoolean(retVal);
	}
}
