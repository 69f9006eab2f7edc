package com.calsavio.matrui;

/**
 * Pieces of small app models for the screen tests, in the JSON shapes of the model (single quotes
 * stand for double quotes, see UiApp.json).
 */
public final class Models {

    private Models() {
    }

    /**
     * An app model: models and rules (rule context "Main") in "data", layouts in "ui" with the
     * first one as the main layout.
     */
    public static String app(String models, String rules, String layoutEvents, String... layouts) {
        // mainLayout 0 makes the first layout given the main one; tests that replace "'modules':
        // []" or "'templates': []" rely on this exact text.
        return "{'data': {'id': 'app', 'version': '1', 'name': 'App', 'services': [], 'modules': [],"
                + " 'application': {'variables': [], 'onInit': {'params': [], 'content': []}},"
                + " 'models': [" + models + "], 'ruleContexts': [{'name': 'Main', 'rules': [" + rules + "]}],"
                + " 'layoutEvents': {" + layoutEvents + "}},"
                + " 'ui': {'mainLayout': 0, 'templates': [], 'layouts': [" + String.join(",", layouts) + "]}}";
    }

    /**
     * id and name are both the model name, and transition is always false.
     */
    public static String model(String name, String... attributes) {
        return "{'id': '" + name + "', 'name': '" + name + "', 'transition': false, 'attributes': [" + String.join(",", attributes) + "]}";
    }

    /**
     * An attribute with its initial value literal, e.g. attribute("name", "String", str("Ann")).
     */
    public static String attribute(String name, String type, String value) {
        // value goes in as raw JSON, so it must be a literal such as str() returns, not a bare
        // string.
        return "{'id': '" + name + "', 'name': '" + name + "', 'type': '" + type + "', 'value': " + value + "}";
    }

    public static String str(String value) {
        // value goes in unescaped, so it must hold no single quote or backslash.
        return "{'type': 'String', 'value': '" + value + "'}";
    }

    public static String literal(String type, Object value) {
        return "{'type': '" + type + "', 'value': " + value + "}";
    }

    public static String rule(String name, String... content) {
        // Rules are always LOCAL and take no params; runRule finds them by name in the context
        // Main.
        return "{'id': '" + name + "', 'name': '" + name + "', 'scope': 'LOCAL', 'params': [], 'content': [" + String.join(",", content) + "]}";
    }

    /**
     * A call of a method of the "ui" broker service.
     */
    public static String ui(String method, String... params) {
        // The left side is the broker service's ui attribute and the right the method; ui("pop")
        // gives an empty params list.
        return "{'type': 'OPERATION', 'operator': 'CALL',"
                + " 'left': {'type': 'OPERATION', 'operator': 'CALL', 'left': {'type': 'BROKERSERVICE'}, 'right': {'type': 'ATTRIBUTE', 'value': 'ui'}},"
                + " 'right': {'type': 'METHOD', 'name': '" + method + "', 'params': [" + String.join(",", params) + "]}}";
    }

    /**
     * A table layout of one vertical container holding the elements; datasource "name:Type" or null.
     */
    public static String table(String name, String datasource, String title, String... elements) {
        StringBuilder containers = new StringBuilder();
        for (String element : elements) {
            // Each element gets its own ElementContainer with no events, joined by commas with
            // none before the first.
            containers.append(containers.length() > 0 ? "," : "").append("{'type': 'ElementContainer', 'events': [], 'element': ").append(element).append("}");
        }
        // The datasource is split at its colons into name and type; one without a colon throws
        // ArrayIndexOutOfBoundsException. A null title leaves out the navigationBar.
        return "{'type': 'Table', 'name': '" + name + "'"
                + (datasource == null ? "" : ", 'datasources': [{'type': 'DATASOURCE', 'name': '" + datasource.split(":")[0] + "', 'varType': '" + datasource.split(":")[1] + "'}]")
                + (title == null ? "" : ", 'navigationBar': {'title': '" + title + "', 'leftButtons': [], 'rightButtons': []}")
                + ", 'containers': [{'type': 'VerticalContainer', 'events': [], 'containers': [" + containers + "]}]}";
    }

    public static String label(String text) {
        return "{'type': 'Label', 'text': '" + text + "'}";
    }

    public static String button(String text, String... actions) {
        return "{'type': 'Button', 'text': '" + text + "', 'events': [{'type': 'TapEvent', 'actions': [" + String.join(",", actions) + "]}]}";
    }

    public static String runRule(String rule) {
        return "{'type': 'RunRuleAction', 'ruleContext': 'Main', 'ruleName': '" + rule + "'}";
    }

    public static String navigate(String type, String layout) {
        // A null layout leaves the key out, as pop and dismiss take none.
        return "{'type': 'NavigateAction', 'navigationType': '" + type + "'" + (layout == null ? "" : ", 'layout': '" + layout + "'") + "}";
    }

    public static String alert(String title, String message) {
        return "{'type': 'ShowAlertAction', 'title': '" + title + "', 'message': '" + message + "'}";
    }
}
