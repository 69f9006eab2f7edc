package com.calsavio.matrcore;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.PermissionActivity;
import com.calsavio.matrui.SCUIMain;
import com.calsavio.matrutil.MatrApp;
import com.company.app.AppHost;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A host app in hosted mode: loads an app model from a URL through Core.getMatrCore, opens its
 * first screen when Core reports it loaded, and runs the model's rules as a tap on the screen
 * does. Also builds the small app models the tests serve.
 */
public class HostedApp {

    public final AppHost host = new AppHost();
    public final Application app = RuntimeEnvironment.getApplication();
    public final MockWebServer server = new MockWebServer();
    public Core core;

    /**
     * Serves the model, loads it and waits for its first screen, which shows the text "Ready".
     */
    public HostedApp load(String model) throws Exception {
        // The model is the only response queued, so the core's first request gets it.
        server.enqueue(new MockResponse().setBody(model));
        new MatrApp(app);
        core = new Core(app);
        core.getMatrCore(server.url("/model").toString(), new ICore() {
            public void coreUpdated() {
                try {
                    // The first screen is opened only once the model has loaded.
                    new SCUIMain().initUi(app, null);
                } catch (Exception e) {
                    // Wrapped unchecked because the callback declares no exceptions.
                    throw new IllegalStateException(e);
                }
            }

            // Failures are not reported here; load then keeps waiting for "Ready" until runUntil
            // gives up.
            public void coreFailed() {
            }

            public void coreScanFailed() {
            }
        });
        host.runUntil(() -> AppHost.texts(host.current()).contains("Ready"), 20000);
        return this;
    }

    /**
     * A rule of the model running on its own thread, as a tap on a button runs it.
     */
    public class Run {
        /**
         * Written by the rule's thread. end reads it only after isAlive returns false, which makes
         * that write visible.
         */
        public Throwable error;
        private final Thread thread;

        Run(String rule) {
            // On its own thread, so the main looper that host drives keeps running while the rule
            // blocks.
            thread = new Thread(() -> {
                try {
                    new RuleHelper().runRule("Main", rule);
                } catch (Throwable e) {
                    // Throwable is caught so that assertion errors too are returned by end rather
                    // than lost on the thread.
                    error = e;
                }
            });
            thread.start();
        }

        /**
         * Runs the app until the rule waits for the user, as it does while a screen it opened is up.
         */
        public void waitsForTheUser() throws Exception {
            // WAITING covers untimed waits and parks; a timed wait is TIMED_WAITING and does not
            // count.
            host.runUntil(() -> thread.getState() == Thread.State.WAITING, 20000);
        }

        /**
         * Runs the app until the rule ends; returns the rule's exception, or null.
         */
        public Throwable end() throws Exception {
            host.runUntil(() -> !thread.isAlive(), 20000);
            return error;
        }
    }

    /**
     * The latest run, which answerPermission waits on.
     */
    private Run last;

    public Run start(String rule) {
        last = new Run(rule);
        return last;
    }

    public Throwable run(String rule) throws Exception {
        return start(rule).end();
    }

    public SCLiteral variable(String name) throws Exception {
        return RuleHelper.globalScope.getVariable(name);
    }

    /**
     * Answers the permission request of the PermissionActivity the last rule opened, as the user
     * would.
     */
    public void answerPermission(String permission, int code, boolean grant) throws Exception {
        // Waits first for the activity, then for the rule to block on the answer.
        host.runUntil(() -> host.current() instanceof PermissionActivity, 20000);
        last.waitsForTheUser();
        if (grant) {
            // Granted before the callback, so a check made in the callback sees the permission.
            shadowOf(app).grantPermissions(permission);
        }
        // code must be the request code the activity used.
        host.current().onRequestPermissionsResult(code, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /**
     * The value of a global variable of the model, as a plain Java value.
     */
    public Object global(String name) throws Exception {
        return Serialization.getValueAsRaw(RuleHelper.globalScope.getVariable(name));
    }

    /**
     * Taps the view that shows the text, as the user does.
     */
    public void tap(String text) {
        View view = find(host.current().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No view shows " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals also compares styled text. The search is depth-first and the first match
        // wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts shown by the latest dialog.
     */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when the latest dialog is gone.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Empty texts are skipped, so the indexes count only texts shown, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // Small app models: one screen showing "Ready" and a button "Run" that runs the rule "tap";
    // global variables and rules of context Main.

    public static String model(String models, String globals, String... rules) {
        // Arguments are pasted in without escaping, so each must already be a valid JSON fragment.
        return "{\"data\":{\"id\":\"t\",\"version\":\"1\",\"name\":\"T\",\"models\":[" + models + "],\"services\":[],"
                + "\"application\":{\"variables\":[" + globals + "],\"onInit\":{\"params\":[],\"content\":[]}},"
                + "\"ruleContexts\":[{\"name\":\"Main\",\"rules\":[" + String.join(",", rules) + "]}],"
                + "\"modules\":[],\"layoutEvents\":{}},"
                + "\"ui\":{\"mainLayout\":0,\"layouts\":[{\"type\":\"Table\",\"name\":\"Home\","
                + "\"navigationBar\":{\"title\":\"Home\",\"hideBackButton\":true,\"leftButtons\":[],\"rightButtons\":[]},"
                + "\"containers\":[{\"type\":\"ElementContainer\",\"events\":[],\"element\":"
                + "{\"type\":\"Label\",\"identifier\":\"l\",\"text\":\"Ready\"}},"
                + "{\"type\":\"ElementContainer\",\"events\":[],\"element\":{\"type\":\"Button\",\"identifier\":\"b\",\"text\":\"Run\","
                + "\"events\":[{\"type\":\"TapEvent\",\"actions\":[{\"type\":\"RunRuleAction\",\"ruleContext\":\"Main\",\"ruleName\":\"tap\"}]}]}}"
                + "]}],\"templates\":[]}}";
    }

    public static String rule(String name, String... content) {
        // Both the id and the name are the rule's name.
        return "{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"scope\":\"LOCAL\",\"params\":[],\"content\":["
                + String.join(",", content) + "]}";
    }

    public static String var(String name, String type) {
        return "{\"type\":\"VAR_DEF\",\"name\":\"" + name + "\",\"varType\":\"" + type + "\"}";
    }

    /**
     * BROKERSERVICE.namespace.method(params).
     */
    public static String call(String namespace, String method, String... params) {
        // Nested CALLs: the inner one picks the namespace on BROKERSERVICE and the outer one calls
        // the method on it.
        return "{\"type\":\"OPERATION\",\"operator\":\"CALL\",\"left\":{\"type\":\"OPERATION\",\"operator\":\"CALL\","
                + "\"left\":{\"type\":\"BROKERSERVICE\"},\"right\":{\"type\":\"ATTRIBUTE\",\"value\":\"" + namespace + "\"}},"
                + "\"right\":{\"type\":\"METHOD\",\"name\":\"" + method + "\",\"params\":[" + String.join(",", params) + "]}}";
    }

    public static String set(String variable, String expression) {
        return "{\"type\":\"OPERATION\",\"operator\":\"ASSIGN\",\"left\":{\"type\":\"VAR_REF\",\"value\":\"" + variable + "\"},"
                + "\"right\":" + expression + "}";
    }

    public static String ref(String variable) {
        return "{\"type\":\"VAR_REF\",\"value\":\"" + variable + "\"}";
    }

    public static String literal(String type, Object value) {
        // Strings are quoted and other values are written as they print, so a value of 3 gives
        // "value":3 and "a" gives "value":"a".
        return "{\"type\":\"" + type + "\",\"value\":" + (value instanceof String ? "\"" + value + "\"" : value) + "}";
    }
}
