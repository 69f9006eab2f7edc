package com.calsavio.matrcore.extension.system;

import com.calsavio.matrrulerunner.model.BrokerService;
import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Broker service for systemTimeZoneUTCOffset. It returns the device's current UTC offset in
 * hours, as a double.
 */
public class SystemTimeZoneService extends BrokerService implements ISCBrokerService {

	public SystemTimeZoneService() {
		registerMethods();
	}

	private void registerMethods() {
		Class[] paramsTypes = new Class[0];
		registerMethodToSignatureName(new Object[]{Enums.BrokerService.systemTimeZoneUTCOffset.toString(), paramsTypes},Enums.BrokerService.systemTimeZoneUTCOffset.toString());
	}

	@Override
	public SCLiteral execute(Object[] brokerMethodParams) throws MatrException {
		// Calendar.getInstance() uses the default time zone of the JVM or device.
		final TimeZone tz = Calendar.getInstance().getTimeZone();
		// getOffset includes daylight saving at this instant; +5:30 (19,800,000 ms) gives 5.5.
		double rawOffsetInHours = tz.getOffset(new Date().getTime()) / (1000.0 * 60 * 60);
		return new SCDouble(rawOffsetInHours);
	}
}
