/*
 * Writes JSON app models as nested strings. Leaf builders such as str and integer feed op, method
 * and construct, which feed rule, and rule feeds app. load rebuilds the runtime from such a model
 * and replaces the static global scope in RuleHelper, so each load starts from fresh globals. run
 * sends a rule name to context Main, and global and globalList read results back as plain values.
 * openMainLayout and runOnWorker let UI tests run a rule on a worker thread while AppHost pumps
 * the main thread.
 */
package com.calsavio.matrrulerunner;

import android.app.Application;
import android.content.Intent;

import com.calsavio.matrcore.Core;
import com.calsavio.matrcore.Parser;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrui.SCUIMain;
import com.calsavio.matrui.UIParser;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;
import com.company.app.AppHost;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a small app model as a host app's Core does (Parser, RuleRunnerParser, global scope,
 * onInit) and runs its rules through RuleHelper; the static builders write the model's JSON nodes.
 */
public final class RuleApp {

    /** A model with String name, Integer age and Array<String> tags. */
    public static final String PERSON = "{\"id\":\"m1\",\"name\":\"Person\",\"transition\":false,\"attributes\":["
            + "{\"id\":\"a1\",\"name\":\"name\",\"type\":\"String\",\"value\":{\"type\":\"String\",\"value\":\"Ann\"}},"
            + "{\"id\":\"a2\",\"name\":\"age\",\"type\":\"Integer\",\"value\":{\"type\":\"Integer\",\"value\":30}},"
            + "{\"id\":\"a3\",\"name\":\"tags\",\"type\":\"Array\",\"of\":{\"type\":\"String\"},"
            + "\"value\":{\"type\":\"Array\",\"of\":{\"type\":\"String\"},\"value\":[]}}]}";

    private RuleApp() {
    }

    /**
     * Without a ui part, the ui key is filled with an empty object and UIParser is skipped.
     */
    static void load(String dataJson) throws Exception {
        load(dataJson, null);
    }

    /** With a "ui" part too, parsed after the rules as Core does. */
    static void load(String dataJson, String uiJson) throws Exception {
        // Each call rebuilds MatrApp, Core and Configuration on the Robolectric application, so a
        // test can load more than one model.
        Application application = RuntimeEnvironment.getApplication();
        new MatrApp(application);
        // Registers the broker services and sets up Firebase.
        new Core(application);
        Configuration.configurationFull(application, null, null);
        ObjectMapper mapper = new ObjectMapper();
        // Unknown keys are ignored, missing creator properties fail, and an empty array where an
        // object is expected reads as null.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, true);
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
        // data and ui are wrapped into one document so Parser can split them.
        Parser parser = mapper.readValue("{\"data\":" + dataJson + ",\"ui\":" + (uiJson == null ? "{}" : uiJson) + "}", Parser.class);
        new RuleRunnerParser().parse(parser.getData());
        if (uiJson != null) {
            new UIParser().parse(parser.getUi());
        }
        // onInit runs after the global scope is created, so it can read and write the globals.
        RuleHelper.createGlobalScopeFromApplication();
        RuleHelper.executeOnInitApplication();
    }

    public static String app(String extra, String[] globals, String... rules) {
        return app(extra, "", globals, rules);
    }

    /**
     * A model with extra top-level keys, extra keys of "application", global variables
     * ("name:Type" or "name:Type:ElementType") and the rules of context "Main".
     */
    static String app(String extra, String application, String[] globals, String... rules) {
        // Each global is "name:Type" or "name:Type:Element". For example, "l:Array:Person" splits
        // into three parts and gives a VAR_DEF with of Person.
        List<String> variables = new ArrayList<>();
        for (String global : globals) {
            String[] p = global.split(":");
            variables.add(p.length > 2 ? def(p[0], p[1], p[2]) : def(p[0], p[1]));
        }
        // extra and application are spliced raw, so each must be bare key-value text without
        // braces; an empty string adds nothing.
        return "{\"id\":\"com.test\",\"version\":\"7\",\"name\":\"Test\"," + (extra.isEmpty() ? "" : extra + ",")
                + "\"application\":{" + (application.isEmpty() ? "" : application + ",") + "\"variables\":" + list(variables.toArray(new String[0])) + "},"
                + "\"ruleContexts\":[{\"name\":\"Main\",\"rules\":" + list(rules) + "}]}";
    }

    public static String rule(String name, String... content) {
        // id and name are both the given rule name.
        return "{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"scope\":\"LOCAL\",\"params\":[],\"content\":" + list(content) + "}";
    }

    /** A module with functions written by function(). */
    static String module(String name, String... functions) {
        return "{\"name\":\"" + name + "\",\"variables\":[],\"functions\":" + list(functions) + "}";
    }

    /** params are name, type pairs. */
    static String function(String name, String returns, String[] params, String... content) {
        List<String> p = new ArrayList<>();
        // params alternates name and type, so {"t", "Timer"} gives one param t of type Timer; an
        // odd length throws ArrayIndexOutOfBoundsException on params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            p.add("{\"name\":\"" + params[i] + "\",\"type\":{\"type\":\"" + params[i + 1] + "\"}}");
        }
        return "{\"name\":\"" + name + "\",\"returns\":{\"type\":\"" + returns + "\"},\"params\":" + list(p.toArray(new String[0]))
                + ",\"content\":" + list(content) + "}";
    }

    public static void run(String rule) throws Exception {
        // Every rule runs in context Main, the only context app writes.
        RuleHelper.getInstance().runRule("Main", rule);
    }

    /** Opens the model's main layout from a worker thread, as StandaloneManager does. */
    static void openMainLayout(AppHost host) throws Exception {
        // initUi runs off the main thread. A MatrException is rethrown unchecked on that thread
        // only, so it never reaches the caller.
        new Thread(() -> {
            try {
                new SCUIMain().initUi(RuntimeEnvironment.getApplication(), null, Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (MatrException e) {
                throw new IllegalStateException(e);
            }
        }).start();
        // Waits up to 10 seconds for an activity to appear on the navigation stack.
        host.runUntil(MatrNavigationStack::hasActivityInStack, 10000);
    }

    /** Runs a rule on its own thread, as a screen event does; failure[0] gets what it throws. */
    static Thread runOnWorker(String rule, Exception[] failure) {
        // Only Exception subclasses land in failure[0]. The caller should read it after the thread
        // ends, e.g. once isAlive turns false.
        Thread worker = new Thread(() -> {
            try {
                run(rule);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        worker.start();
        return worker;
    }

    /** The plain value of a global variable. */
    public static Object global(String name) throws Exception {
        // Value.getValue unwraps the variable's runtime literal into a plain Java value such as an
        // Integer or a String.
        return Value.getValue(RuleHelper.globalScope.getVariable(name));
    }

    /** The names of the people in a global list, joined. */
    public static String names(String list) throws Exception {
        StringBuilder names = new StringBuilder();
        // Each element is a model literal. The names are concatenated without separators, so
        // people named A and B give "AB".
        for (Object person : (List<?>) global(list)) {
            names.append(((SCModelLiteral) person).getValue().getAttribute("name").getValue());
        }
        return names.toString();
    }

    /** The plain values of a global list. */
    static List<Object> globalList(String name) throws Exception {
        List<Object> values = new ArrayList<>();
        // Elements are unwrapped one by one, so an Integer array becomes e.g. [1, 2].
        for (Object element : (List<?>) global(name)) {
            values.add(Value.getValue(element));
        }
        return values;
    }

    static String list(String... nodes) {
        // Joins nodes with commas inside brackets; no nodes gives [].
        return "[" + String.join(",", nodes) + "]";
    }

    /**
     * A long renders as a bare JSON number.
     */
    public static String integer(long v) {
        return "{\"type\":\"Integer\",\"value\":" + v + "}";
    }

    static String dbl(double v) {
        // Double.toString gives e.g. 2.5 or 0.05; very large or small values use exponent notation
        // such as 1.0E10, which JSON also accepts.
        return "{\"type\":\"Double\",\"value\":" + v + "}";
    }

    static String bool(boolean v) {
        return "{\"type\":\"Bool\",\"value\":" + v + "}";
    }

    public static String str(String v) {
        // The value is inserted without escaping, so it must not contain quotes or backslashes.
        return "{\"type\":\"String\",\"value\":\"" + v + "\"}";
    }

    static String def(String name, String type) {
        return "{\"type\":\"VAR_DEF\",\"name\":\"" + name + "\",\"varType\":\"" + type + "\"}";
    }

    static String def(String name, String type, String of) {
        return "{\"type\":\"VAR_DEF\",\"name\":\"" + name + "\",\"varType\":\"" + type + "\",\"of\":{\"type\":\"" + of + "\"}}";
    }

    static String constant(String name, String type, String value) {
        // value must be a full literal node, such as integer(3).
        return "{\"type\":\"CONST\",\"name\":\"" + name + "\",\"constType\":\"" + type + "\",\"value\":" + value + "}";
    }

    public static String ref(String name) {
        // The name is resolved as a variable when the rule runs.
        return "{\"type\":\"VAR_REF\",\"value\":\"" + name + "\"}";
    }

    /** A name looked up as module, then variable, then constant. */
    static String reference(String name) {
        return "{\"type\":\"REFERENCE\",\"value\":\"" + name + "\"}";
    }

    static String op(String operator, String left, String right) {
        return "{\"type\":\"OPERATION\",\"operator\":\"" + operator + "\",\"left\":" + left + ",\"right\":" + right + "}";
    }

    static String unary(String operator, String operand) {
        return "{\"type\":\"UNARY_OPERATION\",\"operator\":\"" + operator + "\",\"right\":" + operand + "}";
    }

    public static String set(String name, String value) {
        // Assignment is an ASSIGN operation whose left side is a variable reference.
        return op("ASSIGN", ref(name), value);
    }

    public static String attr(String target, String name) {
        // Attribute reads and method calls share the CALL operator, with the target on the left
        // and the member on the right.
        return op("CALL", target, "{\"type\":\"ATTRIBUTE\",\"value\":\"" + name + "\"}");
    }

    public static String method(String target, String name, String... params) {
        return op("CALL", target, "{\"type\":\"METHOD\",\"name\":\"" + name + "\",\"params\":" + list(params) + "}");
    }

    /** namespace.name(params) of the broker services. */
    public static String broker(String namespace, String name, String... params) {
        // The namespace is read as an attribute of the BROKERSERVICE node and the method is called
        // on it, so broker("system", "platform") calls platform on system.
        return method(attr("{\"type\":\"BROKERSERVICE\"}", namespace), name, params);
    }

    /** The endpoint of an HTTP service of the model. */
    static String service(String name) {
        // Reads the named attribute of the SERVICE node, so method(service("get"), "call") calls
        // the service get.
        return attr("{\"type\":\"SERVICE\"}", name);
    }

    static String ifElse(String condition, String[] positive, String... negative) {
        // positive is an array so that the varargs slot can take the else branch; no else gives
        // [].
        return "{\"type\":\"IFCONDITION\",\"condition\":" + condition + ",\"positive\":" + list(positive) + ",\"negative\":" + list(negative) + "}";
    }

    static String whileLoop(String condition, String... content) {
        return "{\"type\":\"WHILE\",\"condition\":" + condition + ",\"content\":" + list(content) + "}";
    }

    static String forEach(String element, String type, String list, String... content) {
        // The loop element is declared with def, so the body reads it with ref(element).
        return "{\"type\":\"FOR\",\"element\":" + def(element, type) + ",\"list\":" + list + ",\"content\":" + list(content) + "}";
    }

    static String ret(String value) {
        return "{\"type\":\"RETURN\",\"expression\":" + value + "}";
    }

    static String tryCatch(String error, String[] tryBody, String... catchBody) {
        // The caught error is declared as a variable of type Exception, which the catch body reads
        // with ref(error).
        return "{\"type\":\"TRYCATCH\",\"error\":" + def(error, "Exception") + ",\"try\":" + list(tryBody) + ",\"catch\":" + list(catchBody) + "}";
    }

    /** A constructor node (DATECONSTRUCTOR, TIMERCONSTRUCTOR, ...); params are name, node pairs. */
    public static String constructor(String type, String... params) {
        // Each name is paired with the argument after it, so ("delay", dbl(0.05)) becomes
        // "delay":{...} in the params object.
        return "{\"type\":\"" + type + "\",\"params\":" + object(params) + "}";
    }

    /** A model instance; attributes are name, node pairs. */
    public static String construct(String model, String... attributes) {
        // Only the given attributes go into the attributes object, e.g. construct("Person", "age",
        // integer(40)) sets just age.
        return "{\"type\":\"CONSTRUCTOR\",\"model\":\"" + model + "\",\"attributes\":" + object(attributes) + "}";
    }

    static String functionRef(String module, String function) {
        return "{\"type\":\"FUNCTIONREF\",\"module\":\"" + module + "\",\"function\":\"" + function + "\"}";
    }

    static String array(String... elements) {
        // The elements keep their given order under params.
        return "{\"type\":\"ARRAYCONSTRUCTOR\",\"params\":" + list(elements) + "}";
    }

    static String map(String... entries) {
        // entries alternate key and value node, as in constructor.
        return "{\"type\":\"MAPCONSTRUCTOR\",\"params\":" + object(entries) + "}";
    }

    private static String object(String... pairs) {
        List<String> entries = new ArrayList<>();
        // Pairs must come in even counts; an odd count throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            entries.add("\"" + pairs[i] + "\":" + pairs[i + 1]);
        }
        return "{" + String.join(",", entries) + "}";
    }
}
