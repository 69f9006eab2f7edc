/*
 * Tests three reactive features. A rule listens to chosen attributes of Person models and runs
 * when one of them changes. A label bound to a screen data source updates when a rule assigns to
 * that model. Timers call a module function once or repeatedly until stopped. Rules that touch the
 * UI run on a worker thread while AppHost pumps the main thread.
 */
package com.calsavio.matrrulerunner;

import static com.calsavio.matrrulerunner.RuleApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.calsavio.matrutil.MatrException;
import com.company.app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelListenAndTimerTest {

    private static String listening(String attrs, String... content) {
        // A LOCAL rule that receives each changed Person as person, limited to the attributes in
        // attrs, a JSON array text such as ["age"].
        return "{\"id\":\"l\",\"name\":\"onPerson\",\"scope\":\"LOCAL\",\"params\":[],"
                + "\"listen\":[{\"model\":\"Person\",\"as\":\"person\",\"attrs\":" + attrs + "}],\"content\":" + list(content) + "}";
    }

    @Test
    public void ruleListensToAModelAttribute() throws Exception {
        load(app("\"models\":[" + PERSON + "]", new String[]{"p:Person", "seen:Integer", "count:Integer"},
                listening("[\"age\"]", set("seen", attr(ref("person"), "age")), unary("INC", ref("count"))),
                rule("make", set("count", integer(0)), set("p", construct("Person", "name", str("Bob"), "age", integer(40)))),
                rule("rename", op("ASSIGN", attr(ref("p"), "name"), str("Cy"))),
                rule("older", op("ASSIGN", attr(ref("p"), "age"), op("PLUS", attr(ref("p"), "age"), integer(1))))));

        // Constructing p with age 40 triggers the listener once, which copies 40 into seen and
        // raises count from 0 to 1.
        run("make");
        assertEquals(40, global("seen"));
        assertEquals(1, global("count"));
        // name is not listened to, so changing it leaves count at 1.
        run("rename");
        assertEquals(1, global("count"));
        // age goes from 40 to 41, firing the listener a second time.
        run("older");
        assertEquals(41, global("seen"));
        assertEquals(2, global("count"));

        // Listening to an attribute the model lacks is rejected at load time with a parser
        // exception.
        assertThrows(MatrException.MatrParserException.class, () -> load(app("\"models\":[" + PERSON + "]", new String[]{},
                listening("[\"height\"]"))));
    }

    @Test
    public void screenShowsTheModelARuleChanges() throws Exception {
        // One Table layout with a Person data source named person and a label whose text binds to
        // person.name.
        String ui = "{\"mainLayout\":0,\"templates\":[],\"layouts\":[{\"type\":\"Table\",\"name\":\"Home\","
                + "\"datasources\":[{\"type\":\"DATASOURCE\",\"name\":\"person\",\"varType\":\"Person\"}],"
                + "\"navigationBar\":{\"title\":\"Home\",\"hideBackButton\":true,\"leftButtons\":[],\"rightButtons\":[]},"
                + "\"containers\":[{\"type\":\"ElementContainer\",\"events\":[],"
                + "\"element\":{\"type\":\"Label\",\"identifier\":\"greeting\",\"bind\":\"person.name\"}}]}]}";
        // The rule fetches the screen's data source and assigns a new name through it; the bound
        // label is expected to show that name.
        load(app("\"models\":[" + PERSON + "]", new String[]{"p:Person"},
                rule("rename", set("p", broker("ui", "getDataSource")), op("ASSIGN", attr(ref("p"), "name"), str("Zoe")))), ui);
        AppHost host = new AppHost();
        openMainLayout(host);
        // At first the label shows the model's default name.
        host.runUntil(() -> AppHost.texts(host.current()).contains("Ann"), 10000);

        Exception[] failure = new Exception[1];
        Thread tap = runOnWorker("rename", failure);
        // Both must hold: the worker has finished and the label shows the new name.
        host.runUntil(() -> !tap.isAlive() && AppHost.texts(host.current()).contains("Zoe"), 10000);
        assertNull(failure[0]);
    }

    @Test
    public void timersFireRepeatAndStop() throws Exception {
        // tick increments n and stops its own timer once n reaches 3, so the repeating timer
        // should leave n at 3.
        load(app("\"modules\":[" + module("M", function("tick", "Void", new String[]{"t", "Timer"},
                        unary("INC", ref("n")), ifElse(op("GTE", ref("n"), integer(3)), new String[]{method(ref("t"), "stop")}))) + "]",
                new String[]{"n:Integer", "t:Timer"},
                rule("repeat", set("n", integer(0)),
                        set("t", constructor("TIMERCONSTRUCTOR", "delay", dbl(0.05), "functionReference", functionRef("M", "tick"), "repeat", bool(true))),
                        method(ref("t"), "start")),
                rule("fireNow", set("n", integer(0)),
                        set("t", constructor("TIMERCONSTRUCTOR", "delay", integer(600), "functionReference", functionRef("M", "tick"), "repeat", bool(false))),
                        method(ref("t"), "start"), method(ref("t"), "fire")),
                rule("zeroDelay", set("t", constructor("TIMERCONSTRUCTOR", "delay", integer(0), "functionReference", functionRef("M", "tick"), "repeat", bool(false))))));

        // The repeating timer has a 0.05 delay and keeps ticking until tick stops it.
        run("repeat");
        waitFor(3);
        // The extra 300 ms would expose any tick after stop, which would push n past 3.
        Thread.sleep(300);
        assertEquals(3, global("n"));

        // The non-repeating timer has a long delay of 600, and fire is called right after start,
        // so its tick comes from fire and not from the delay.
        run("fireNow");
        waitFor(1);
        Thread.sleep(300);
        // Exactly one tick: the fired call, with no further tick within the wait.
        assertEquals(1, global("n"));

        // A zero delay is rejected when the timer is constructed, before any start.
        MatrException error = assertThrows(MatrException.MatrTimerException.class, () -> run("zeroDelay"));
        assertEquals("'delay' argument cannot be negative or zero value.", error.getMessage());
    }

    /** The timer runs its function on the rule worker thread. */
    private static void waitFor(int n) throws Exception {
        // Polls every 10 ms for up to 5 seconds, since ticks arrive on another thread.
        long end = System.currentTimeMillis() + 5000;
        // Comparing by value with the boxed global; while n is still null, equals is false and the
        // loop keeps waiting.
        while (!Integer.valueOf(n).equals(global("n"))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("n is " + global("n") + ", not " + n);
            }
            Thread.sleep(10);
        }
    }
}
