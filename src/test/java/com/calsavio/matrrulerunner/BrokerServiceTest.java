/*
 * Loads a rule model whose rules call broker services by namespace and method name. It checks one
 * successful call, then the exception type and exact message for an unknown namespace, an unknown
 * method, a wrong argument type, an extra argument and a wrong model. It also converts a
 * DeviceAccess model literal with an out-of-range access type. Finally it swaps the platform
 * service in the repository's service map, showing that later calls dispatch through whatever map
 * is registered.
 */
package com.calsavio.matrrulerunner;

import static com.calsavio.matrrulerunner.RuleApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.databoardAPI.DeviceAccess;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class BrokerServiceTest {

    /**
     * Runs the named rule, expects the given exception type and compares its message exactly, so
     * any change in the runtime's wording fails these tests.
     */
    private static void assertFails(String rule, Class<? extends MatrException> type, String message) {
        assertEquals(message, assertThrows(type, () -> run(rule)).getMessage());
    }

    /**
     * Two extra models. DeviceData holds a map of strings. DeviceAccess has an Integer accessType
     * defaulting to 0 and a device attribute of type DeviceData. Both join PERSON in the models
     * array.
     */
    private static final String DEVICE_MODELS = "{\"id\":\"m2\",\"name\":\"DeviceData\",\"transition\":false,\"attributes\":["
            + "{\"id\":\"d1\",\"name\":\"metadata\",\"type\":\"Map\",\"of\":{\"type\":\"String\"},\"value\":{\"type\":\"Map\",\"of\":{\"type\":\"String\"}}}]},"
            + "{\"id\":\"m3\",\"name\":\"DeviceAccess\",\"transition\":false,\"attributes\":["
            + "{\"id\":\"a1\",\"name\":\"accessType\",\"type\":\"Integer\",\"value\":{\"type\":\"Integer\",\"value\":0}},"
            + "{\"id\":\"a2\",\"name\":\"device\",\"type\":\"DeviceData\",\"value\":{\"type\":\"DeviceData\"}}]}";

    @Test
    public void callsGoToTheServicesRegistered() throws Exception {
        // Each failure case is its own rule, so one load serves every case and each error can be
        // triggered alone.
        load(app("\"models\":[" + PERSON + "," + DEVICE_MODELS + "]", new String[]{"s:String", "access:DeviceAccess"},
                rule("platform", set("s", broker("system", "platform"))),
                rule("unknownNamespace", broker("weather", "today")),
                rule("unknownMethod", broker("system", "battery")),
                rule("wrongArgument", broker("core", "initialize", integer(3))),
                rule("extraArgument", broker("system", "platform", str("x"))),
                rule("wrongModel", broker("async", "addDeviceToChannel", str("c"), construct("Person"))),
                rule("negativeAccess", set("access", construct("DeviceAccess", "accessType", integer(-1), "device", construct("DeviceData"))))));

        run("platform");
        assertEquals("Android", global("s"));

        assertFails("unknownNamespace", MatrException.MatrBrokerServiceException.class, "Broker service namespace 'weather' not found.");
        assertFails("unknownMethod", MatrException.MatrBrokerServiceException.class, "Broker service 'battery' not found in namespace 'system'.");
        // Argument positions are written as English ordinals: the first argument here is '1st',
        // the second in wrongModel is '2nd'.
        assertFails("wrongArgument", MatrException.MatrWrongTypeOfArgumentsException.class,
                "Wrong '1st' argument type. Found 'Integer', required: 'String' in call of method 'initialize'.");
        assertFails("extraArgument", MatrException.MatrCallableMethodException.class, "Wrong number of arguments in call of method 'platform'.");
        assertFails("wrongModel", MatrException.MatrWrongTypeOfArgumentsException.class,
                "Wrong '2nd' argument type. Found 'Person', required: 'DeviceAccess' in call of method 'addDeviceToChannel'.");

        // A device access as an async call reads it: its device comes from getDevices(), so it has an id.
        run("negativeAccess");
        // The rule itself succeeds with accessType -1, so the range check happens only when the
        // literal is converted.
        SCModelLiteral access = (SCModelLiteral) RuleHelper.globalScope.getVariable("access");
        ((SCModelLiteral) access.getValue().getAttribute("device").getLiteral()).getValue().deviceId = "d1";
        // With a device id set on the nested DeviceData, the conversion reaches the access type
        // check. -1 is outside 0, 1 and 2, so it throws MatrAsyncException.
        assertEquals("Device accessType value should be 0, 1, or 2.",
                assertThrows(MatrException.MatrAsyncException.class, () -> DeviceAccess.createFromModelLiteral(access)).getMessage());

        // Registered anew, as Core.registerServices does when a new Core starts.
        LinkedHashMap<String, Object> services = new LinkedHashMap<>(SCRuleRunnerRepository.getInstance().getBrokerServices());
        // The map is a copy of the registered services with the platform key replaced by a lambda
        // returning a fixed SCString. setBrokerServices makes the copy the live map.
        services.put(Enums.BrokerService.platform.toString(), (ISCBrokerService) arguments -> new SCString("Host"));
        SCRuleRunnerRepository.getInstance().setBrokerServices(services);
        // The same platform rule now yields the replacement string instead of Android.
        run("platform");
        assertEquals("Host", global("s"));
    }
}
