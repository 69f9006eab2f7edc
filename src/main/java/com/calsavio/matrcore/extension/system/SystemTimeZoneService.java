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
 * Broker service for systemTimeZoneUTCOffset. It returns the device's current UTC offset in whole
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
		// getOffset includes daylight saving at this instant. Integer division truncates toward
		// zero: +5:30 (19,800,000 ms) gives 5, and -3:30 gives -3.
		int rawOffsetInHours = tz.getOffset(new Date().getTime()) / (1000 * 60 * 60);
		return new SCDouble(Double.valueOf(rawOffsetInHours));
	}
}
