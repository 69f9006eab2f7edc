package com.calsavio.matrrulerunner;

import static com.calsavio.matrrulerunner.RuleApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class BrokerServiceTest {

    private static void assertFails(String rule, Class<? extends MatrException> type, String message) {
        assertEquals(message, assertThrows(type, () -> run(rule)).getMessage());
    }

    @Test
    public void callsGoToTheServicesRegistered() throws Exception {
        load(app("", new String[]{"s:String"},
                rule("platform", set("s", broker("system", "platform"))),
                rule("unknownNamespace", broker("weather", "today")),
                rule("unknownMethod", broker("system", "battery")),
                rule("wrongArgument", broker("core", "initialize", integer(3))),
                rule("extraArgument", broker("system", "platform", str("x")))));

        run("platform");
        assertEquals("Android", global("s"));

        assertFails("unknownNamespace", MatrException.MatrBrokerServiceException.class, "Broker service namespace 'weather' not found.");
        assertFails("unknownMethod", MatrException.MatrBrokerServiceException.class, "Broker service 'battery' not found in namespace 'system'.");
        assertFails("wrongArgument", MatrException.MatrWrongTypeOfArgumentsException.class,
                "Wrong '1st' argument type. Found 'Integer', required: 'String' in call of method 'initialize'.");
        assertFails("extraArgument", MatrException.MatrCallableMethodException.class, "Wrong number of arguments in call of method 'platform'.");

        // Registered anew, as Core.registerServices does when a new Core starts.
        LinkedHashMap<String, Object> services = new LinkedHashMap<>(SCRuleRunnerRepository.getInstance().getBrokerServices());
        services.put(Enums.BrokerService.platform.toString(), (ISCBrokerService) arguments -> new SCString("Host"));
        SCRuleRunnerRepository.getInstance().setBrokerServices(services);
        run("platform");
        assertEquals("Host", global("s"));
    }
}
