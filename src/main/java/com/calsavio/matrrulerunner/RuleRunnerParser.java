/*
 * Converts the application definition held in SCData, whose statements arrive as Jackson maps and
 * lists, into the runtime structures used by the rule runner. parse(SCData) clears the two
 * repositories, sets the application info and then runs the section parsers in a fixed order:
 * models, services, application, rule contexts, modules, async channels and layout events. Each
 * section stores its result in the SCRuleRunnerRepository, SCDataSourceRepository or
 * SCAsyncManager singletons. Every raw statement passes through getNodeData, which looks at the
 * node's "type" key, builds the matching SCExpression and recurses into child nodes. Parameter
 * lists and module functions are checked for duplicate names before they are stored.
 */
package com.calsavio.matrrulerunner;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.LifeCycleEvent;
import com.calsavio.matrrulerunner.model.core.SCApplication;
import com.calsavio.matrrulerunner.model.core.SCAsyncInformation;
import com.calsavio.matrrulerunner.model.core.SCAsyncServer;
import com.calsavio.matrrulerunner.model.core.SCAttribute;
import com.calsavio.matrrulerunner.model.core.SCChannelData;
import com.calsavio.matrrulerunner.model.core.SCData;
import com.calsavio.matrrulerunner.model.core.SCLifeCycleRule;
import com.calsavio.matrrulerunner.model.core.SCModel;
import com.calsavio.matrrulerunner.model.core.SCRule;
import com.calsavio.matrrulerunner.model.core.SCRuleContext;
import com.calsavio.matrrulerunner.model.core.SCService;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCBinaryOperation;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCUnaryOperation;
import com.calsavio.matrrulerunner.model.core.rule.expression.conditional.SCIf;
import com.calsavio.matrrulerunner.model.core.rule.expression.controlReturn.SCReturnExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.exception.SCTryCatch;
import com.calsavio.matrrulerunner.model.core.rule.expression.iterator.SCFor;
import com.calsavio.matrrulerunner.model.core.rule.expression.iterator.SCWhile;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCArrayConstructor;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCConstantDef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCConstructor;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCDateConstructor;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCDateFormatterConstructor;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCFilterConstructor;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCIdentifier;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCMapConstructor;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCPageFetcherConstructor;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCTimerLiteralConstructor;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarDef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCVarRef;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallAttribute;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallBrokerService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallMethod;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFunctionReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModuleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCFunction;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCModule;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCParameter;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCBinaryOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.SCUnaryOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic.SCDecOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic.SCDivideOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic.SCIncOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic.SCModulusOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic.SCMultiplyOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic.SCNegOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic.SCSubtractOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.arithmetic.SCSumOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.assignment.SCAssignOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.call.SCCallOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.logic.SCAndOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.logic.SCNotOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.logic.SCOrOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.relational.SCEqualOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.relational.SCGreaterThanOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.relational.SCGreaterThanOrEqualOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.relational.SCLessThanOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.relational.SCLessThanOrEqualOperator;
import com.calsavio.matrrulerunner.model.core.rule.operator.relational.SCNotEqualOperator;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.ContextInformation;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no parse state of its own apart from the Jackson mapper, so one instance can run both
 * parse overloads. All results go to the shared singletons, and a second parse(SCData) resets them
 * first.
 */
public class RuleRunnerParser {

    @SuppressWarnings("unused")
    public static final String APPLICATION_CONTEXT = "ApplicationContext";
    /**
     * Used only by parse(String). Reading JSON into Object.class makes Jackson produce
     * LinkedHashMap for objects and ArrayList for arrays, which are the shapes getNodeData tests
     * with instanceof.
     */
    private ObjectMapper objectMapper;

    public RuleRunnerParser() {
        this.objectMapper = new ObjectMapper();
    }

    /**
     * This method receives a java object, representing the application's structured data, loaded from
     * a JSON file, then parse all its elements to an application model to be used by the App.
     *
     * @throws MatrException in case the model has structure errors.
     */
    public void parse(SCData data) throws MatrException {
        // Only MatrException is caught below. A runtime failure such as a NullPointerException
        // from a missing list, or a ClassCastException, leaves this method without setting the
        // error flag or logging.
        try {
            // Both resets run before any section registers data, so each section writes into
            // freshly emptied stores rather than adding to what an earlier parse left behind.
            SCRuleRunnerRepository.getInstance().cleanRunnerRepository();
            SCDataSourceRepository.getInstance().cleanDataSourceRepository();

            MatrApp.ApplicationInfo.setInfo(data.getAppIdentifier(), data.getVersion(), data.getName());
            // The sections run in sequence and do not roll back. If, say, parseModules throws, the
            // models, services, application and rule contexts stored before it stay in the
            // repositories, while async and layout events are never set.
            this.parseModels(data);
            this.parseServices(data);
            this.parseApplication(data);
            this.parseRuleContexts(data);
            this.parseModules(data);
            this.parseAsync(data);
            this.parseLayoutEvents(data);

        } catch (MatrException ex) {
            // The error flag is raised before the exception is rethrown, so code that reads
            // ContextInformation after the failure can see that loading failed.
            ContextInformation.getInstance().setErrorLoadingApp(true);
            // Logging through android.util.Log happens only outside standalone mode. In both modes
            // the exception is still rethrown unchanged.
            if (!Configuration.isStandaLoneMode()) {
                Log.e(RuleRunnerParser.class.getName(), ex.getMessage(), ex);
            }
            throw ex;
        }
    }

    /**
     * Loads all model definitions of the application, defined under the "models" node in the JSON
     * file.
     *
     * @throws MatrException MatrParserException is throws in case that the function detects errors in
     *                       the structured data.
     */
    private void parseModels(SCData data) throws MatrException {

        // When "models" is absent, no templates are registered, but addDummyModel below still
        // runs.
        if (data.getModels() != null) {
            // Add the models
            for (SCModel model : data.getModels()) {
                // Each SCModel is copied into a new custom Model, and the attributes built below
                // point back to this instance through setModel.
                Model customModel = new Model();
                customModel.setId(model.getId());
                customModel.setName(model.getName());
                customModel.setTransition(model.isTransition());

                LinkedHashMap<String, Attribute> attributes = new LinkedHashMap<>(); //The order is important to parse and serialize data with the same order
                for (SCAttribute attRead : model.getAttributes()) {
                    Attribute attribute = new Attribute();
                    attribute.setId(attRead.getId());
                    attribute.setName(attRead.getName());
                    attribute.setType(attRead.getType());
                    attribute.setContent(attRead.getContent());
                    // setOf receives the "of" descriptor parsed by Value.parseOf, and getOfType is
                    // read below only after setType and setOf have both been applied.
                    attribute.setOf(Value.parseOf(attRead.getOf()));
                    // A default that parses to SCNull is given the attribute's of-type, so a null
                    // default still carries the literal type it stands in for. Other defaults are
                    // stored as Value.parseValue returns them.
                    SCLiteral defaultValue = Value.parseValue(attRead.getValue());
                    if (defaultValue instanceof SCNull) {
                        ((SCNull) defaultValue).setLiteralType(attribute.getOfType());
                    }
                    attribute.setValue(defaultValue);
                    attribute.setModel(customModel);
                    // Attributes are keyed by name. With two attributes named "x", the second
                    // replaces the first, but the entry keeps the position where "x" was first
                    // inserted, because re-putting a key does not reorder a LinkedHashMap.
                    attributes.put(attribute.getName(), attribute);
                }
                customModel.setAttributes(attributes);

                // The template is registered under the model's name, not its id.
                SCDataSourceRepository.getInstance().addDataSourceTemplate(customModel.getName(), customModel);
            }

        }

        // Runs once per parse, after every declared model has been registered.
        Value.addDummyModel();

    }

    /**
     * Loads all services definition of the application, defined under the "services" node in the
     * JSON file.
     */
    private void parseServices(SCData data) {

        // A missing "services" node skips setServices entirely, so the repository keeps whatever
        // its reset left.
        if (data.getServices() != null) {
            LinkedHashMap<String, SCService> services = new LinkedHashMap<>();
            for (SCService service : data.getServices()) {
                // invertEqMap is called on each service before it is stored, so the stored
                // instances are the ones that have already been inverted.
                service.invertEqMap();
                // Keyed by service name. A later service with the same name replaces the earlier
                // one but keeps the earlier one's position in the map.
                services.put(service.getName(), service);
            }
            SCRuleRunnerRepository.getInstance().setServices(services);
        }
    }

    /**
     * Parse and create the rules to be used by the application.
     *
     * @throws MatrException.MatrParserException may be thrown in case the function detects
     *                       structural errors in the rule definition.
     */
    private void parseRuleContexts(SCData data) throws MatrException.MatrParserException {

        //Add the rules & context
        if (data.getRuleContexts() != null) {

            LinkedHashMap<String, SCRuleContext> ruleContexts = new LinkedHashMap<>();

            for (SCRuleContext ruleContext : data.getRuleContexts()) {

                // The rules are rewritten in place on the SCRule objects that came from SCData.
                // Nothing is copied.
                for (SCRule rule : ruleContext.getRules()) {
                    // Each rule is tagged with its context's name so the rule can be traced back
                    // to the context it belongs to.
                    rule.setRuleContext(ruleContext.getName());
                    // A "when" that is missing or is not a map becomes null, because getNodeData
                    // returns null for anything that is not a LinkedHashMap with a "type" key.
                    rule.setWhen(this.getNodeData(rule.getWhen()));
                    List<Object> expList = new ArrayList<>();

                    // Unlike the blocks inside getNodeData, this loop does not skip non-map
                    // statements. They stay in the list as null entries at their original
                    // positions.
                    for (Object statement : rule.getContent()) {
                        expList.add(this.getNodeData(statement));
                    }

                    rule.setContent(expList);
                    // registerListen runs only after "when" and the content have been converted,
                    // so it sees the parsed expressions rather than raw maps.
                    if (rule.getListen() != null) {
                        rule.registerListen();
                    }
                }
                // Contexts are keyed by name, and a repeated name keeps only the last context's
                // rules.
                ruleContexts.put(ruleContext.getName(), ruleContext);
            }

            SCRuleRunnerRepository.getInstance().setRulesContexts(ruleContexts);

        }

    }

    /**
     * Parse and create the asynchronous channels.
     */
    private void parseAsync(SCData data) {

        // Without an "async" node, SCAsyncManager is not touched at all: no server and no channel
        // maps are set.
        if (data.getAsync() == null) return;

        LinkedHashMap<String, SCChannelData> subscription = new LinkedHashMap<>();
        LinkedHashMap<String, SCChannelData> publisher = new LinkedHashMap<>();

        SCAsyncInformation asyncInfo = data.getAsync();

        //Spread channels between subscribers and publishers
        for (SCChannelData channelData : asyncInfo.getChannels()) {
            // These are two independent checks. A channel listing both "subscribe" and "publish"
            // goes into both maps, and a channel with neither goes into none.
            if (channelData.getActions().contains("subscribe"))
                subscription.put(channelData.getName(), channelData);
            if (channelData.getActions().contains("publish"))
                publisher.put(channelData.getName(), channelData);
        }

        //Parse the async server information
        if (asyncInfo.getServers() != null && !asyncInfo.getServers().isEmpty()) {
            SCAsyncManager.getInstance().setServerHost((SCAsyncServer) asyncInfo.getServers().get(0));
        }

        // Both channel maps are set even when empty, so an async node without matching channels
        // replaces any earlier channel sets with empty ones.
        SCAsyncManager.getInstance().setSubscriptionChannels(subscription);
        SCAsyncManager.getInstance().setPublisherChannels(publisher);

    }

    /**
     * Parses all modules from the application structured data.
     *
     * @throws MatrException MatrFunctionError or MatrParserException will throw if the function detects
     *                       errors in the declaration of functions or field in the module model.
     */
    private void parseModules(SCData data) throws MatrException {

        if (data.getModules() != null) {
            LinkedHashMap<String, SCModuleLiteral> modules = new LinkedHashMap<>();

            for (SCModule module : data.getModules()) {

                // Module variables go through the same conversion as rule content: each statement
                // is parsed in order, and non-map entries become null.
                List<Object> expList = new ArrayList<>();
                for (Object statement : module.getVariables()) {
                    expList.add(this.getNodeData(statement));
                }
                module.setVariables(expList);

                List<SCFunction> functions = new ArrayList<>();

                for (SCFunction function : module.getFunctions()) {

                    // The duplicate check counts matches across the whole declared list, not just
                    // the functions already processed. For functions [a, b, a], the first "a"
                    // already counts 2, so the error is thrown before "b" is converted.
                    if (this.vduplicatedFunctionDeclaration(module.getFunctions(), function.getName())) {
                        throw new MatrException.MatrFunctionError("Duplicated declaration of function name '%s' of module '%s'.", function.getName(), module.getName());
                    }

                    // "returns" must parse to a literal. A missing node yields null, which is
                    // stored as is, while a non-literal expression fails the cast with a
                    // ClassCastException instead of a MatrException.
                    SCLiteral fnReturn = (SCLiteral) this.getNodeData(function.getReturns());

                    // A null return type is replaced by a typed null value built from the SCNull's
                    // literal type, so the stored return literal records which type the function
                    // returns.
                    if (fnReturn instanceof SCNull) {
                        fnReturn = Value.parseNullValue(((SCNull) fnReturn).getLiteralType(), null);
                    }

                    function.setReturns(fnReturn);

                    List<Object> fnContent = new ArrayList<>();

                    for (Object statement : function.getContent()) {
                        fnContent.add(this.getNodeData(statement));
                    }
                    function.setContent(fnContent);
                    // The parameter list is validated and resolved with the function and module
                    // names, so a duplicate-parameter error can name exactly where it occurred.
                    function.setParams(this.getParameterList(function.getParams(), function.getName(), module.getName()));

                    functions.add(function);
                }
                module.setFunctions(functions);

                // The module is wrapped in an SCModuleLiteral and keyed by its name. Duplicate
                // module names are not checked here, and the later module wins.
                modules.put(module.getName(), new SCModuleLiteral(module));
            }

            // setScopes runs in a separate second pass, after setModules has stored every module.
            // Each call therefore runs with the complete module map already in the repository.
            SCRuleRunnerRepository.getInstance().setModules(modules);

            for (SCModule module : data.getModules()) {
                module.setScopes();
            }


        }

    }

    /**
     * Returns a new list holding the same SCParameter objects, each mutated in place with its
     * resolved type. An empty input yields an empty list, and a null input makes the for-each
     * throw a NullPointerException.
     */
    private List getParameterList(List<SCParameter> parameters, String functionName, String moduleName) throws MatrException.MatrFunctionError, MatrException.MatrParserException {
        List fnParams = new ArrayList<>();

        for (SCParameter parameter : parameters) {

            // Like the function check, this counts over the full list and throws on the first
            // occurrence of a repeated name.
            if (this.duplicatedParams(parameters, parameter.getName())) {
                throw new MatrException.MatrFunctionError("Duplicated parameter name '%s' in declaration of function '%s' of module '%s'.", parameter.getName(), functionName, moduleName);
            }

            // The parameter's declared type node is converted and must be a literal. A missing
            // type node becomes null.
            SCLiteral type = (SCLiteral) this.getNodeData(parameter.getType());

            // A null type is turned into a typed null value through parseNullValue, the same
            // treatment function return types receive.
            if (type instanceof SCNull) {
                type = Value.parseNullValue(((SCNull) type).getLiteralType(), null);
            }

            parameter.setType(type);
            fnParams.add(parameter);
        }

        return fnParams;
    }

    /**
     * Parse the application definition.
     *
     * @throws MatrException MatrParserException or MatrFunctionError if there are errors in the
     *                       structure of the data definition.
     */
    private void parseApplication(SCData data) throws MatrException.MatrParserException, MatrException.MatrFunctionError {

        // When there is no "application" node, nothing is stored and the repository keeps its
        // reset state.
        SCApplication application = data.getApplication();
        if (application != null) {
            List<Object> expList = new ArrayList<>();
            // Variables are converted unconditionally, unlike the constants below, so this loop
            // assumes the variables list is present.
            for (Object statement : application.getVariables()) {
                expList.add(this.getNodeData(statement));
            }

            application.setVariables(expList);

            List<Object> constants = new ArrayList<>();
            // Constants are replaced only when present. Otherwise the application's constants
            // field is left as it came.
            if (application.getConstants() != null) {
                for (Object constant : application.getConstants()) {
                    constants.add(this.getNodeData(constant));
                }

                application.setConstants(constants);
            }

            // onInit, onResume and onEnterBackground each go through the same two steps: convert
            // the content statements, then resolve the parameters. Each hook is optional.
            List<Object> onInitExpList = new ArrayList<>();
            if (application.getOnInit() != null) {
                for (Object statement : application.getOnInit().getContent()) {
                    onInitExpList.add(this.getNodeData(statement));
                }
                application.getOnInit().setContent(onInitExpList);
                // Empty function and module names are passed, so a duplicate-parameter error here
                // reports blank names in its message.
                List fParams = this.getParameterList(application.getOnInit().getParams(), "", "");
                application.getOnInit().setParams(fParams);
            }

            List<Object> onResumeExpList = new ArrayList<>();
            if (application.getOnResume() != null) {
                for (Object statement : application.getOnResume().getContent()) {
                    onResumeExpList.add(this.getNodeData(statement));
                }
                application.getOnResume().setContent(onResumeExpList);
                List fParams = this.getParameterList(application.getOnResume().getParams(), "", "");
                application.getOnResume().setParams(fParams);
            }

            List<Object> onEnterBackgroundExpList = new ArrayList<>();
            if (application.getOnEnterBackground() != null) {
                for (Object statement : application.getOnEnterBackground().getContent()) {
                    onEnterBackgroundExpList.add(this.getNodeData(statement));
                }
                application.getOnEnterBackground().setContent(onEnterBackgroundExpList);
                List fParams = this.getParameterList(application.getOnEnterBackground().getParams(), "", "");
                application.getOnEnterBackground().setParams(fParams);
            }

            // The lib-init rules are rewritten in place inside the existing map, and the same map
            // is then set back on the application.
            LinkedHashMap<String, SCLifeCycleRule> libInits = application.getLibInits();

            if (libInits != null) {
                // Processing libInits
                for (Map.Entry<String, SCLifeCycleRule> entry : libInits.entrySet()) {
                    // Each lib-init entry gets the same content and parameter conversion as the
                    // lifecycle hooks above.
                    List<Object> libInitExpList = new ArrayList<>();

                    for (Object statement : entry.getValue().getContent()) {
                        libInitExpList.add(this.getNodeData(statement));
                    }
                    entry.getValue().setContent(libInitExpList);
                    List fParams = this.getParameterList(entry.getValue().getParams(), "", "");
                    entry.getValue().setParams(fParams);
                }
                application.setLibInits(libInits);
            }
            SCRuleRunnerRepository.getInstance().setApplication(application);
        }

    }

    /**
     * This method parses the lifeCycle events on the layouts.
     */
    private void parseLayoutEvents(SCData data) throws MatrException.MatrParserException, MatrException.MatrFunctionError {

        // The layout events map is edited in place and then stored whole. Its keys and their order
        // are kept exactly as parsed.
        LinkedHashMap<String, LifeCycleEvent> layoutEvents = data.getLayoutEvents();

        if (layoutEvents != null) {
            for (Map.Entry<String, LifeCycleEvent> entry : layoutEvents.entrySet()) {
                LifeCycleEvent event = entry.getValue();
                // onCreate, onResume and onDestroy are each optional and are converted
                // independently. Each one has its content parsed first and its parameters resolved
                // second.
                if (event.getOnCreate() != null) {
                    List<Object> expList2 = new ArrayList<>();
                    for (Object statement : event.getOnCreate().getContent()) {
                        expList2.add(this.getNodeData(statement));
                    }
                    event.getOnCreate().setContent(expList2);
                    List fParams = this.getParameterList(event.getOnCreate().getParams(), "", "");
                    event.getOnCreate().setParams(fParams);
                }

                if (event.getOnResume() != null) {
                    List<Object> expList2 = new ArrayList<>();
                    for (Object statement : event.getOnResume().getContent()) {
                        expList2.add(this.getNodeData(statement));
                    }
                    event.getOnResume().setContent(expList2);
                    List fParams = this.getParameterList(event.getOnResume().getParams(), "", "");
                    event.getOnResume().setParams(fParams);
                }

                if (event.getOnDestroy() != null) {
                    List<Object> expList2 = new ArrayList<>();
                    for (Object statement : event.getOnDestroy().getContent()) {
                        expList2.add(this.getNodeData(statement));
                    }
                    event.getOnDestroy().setContent(expList2);
                    List fParams = this.getParameterList(event.getOnDestroy().getParams(), "", "");
                    event.getOnDestroy().setParams(fParams);
                }

            }

            // Stored only when the "layoutEvents" node exists. Otherwise setLayoutEvents is never
            // called.
            SCRuleRunnerRepository.getInstance().setLayoutEvents(layoutEvents);
        }
    }

    /**
     * This method transforms a dynamic java object into an SCExpression.
     *
     * @return The SCExpression
     */
    public SCExpression getNodeData(Object data) throws MatrException.MatrParserException {

        // Null, strings, numbers and lists all return null here, as do maps without a "type" key.
        // Callers rely on this either to skip entries or to keep null placeholders.
        if (!(data instanceof LinkedHashMap<?, ?>)) return null;

        LinkedHashMap<?, ?> expMap = (LinkedHashMap<?, ?>) data;
        if (!expMap.containsKey("type")) return null;

        try {
            // Any exception thrown inside this try is rethrown as a generic MatrParserException.
            // That includes a specific MatrParserException raised in a nested call, such as an
            // unsupported binary operator, which loses its detailed message.
            String element_type = expMap.get("type").toString();

            // If is not an expression, assume it is a literal.
            if (!Enums.contains(Enums.RuleRunner.class, element_type.toUpperCase()))
                return Value.parseValue(data);

            Enums.RuleRunner enumElementType = Enums.RuleRunner.valueOf(element_type.toUpperCase());

            switch (enumElementType) {

                /* == STRUCTURAL ELEMENTS == */

                case ID:
                    // ID, VAR_REF, REFERENCE and ATTRIBUTE need a "value" key. When it is absent,
                    // calling toString on null fails, and the catch below turns that into a parser
                    // error.
                    return new SCIdentifier(expMap.get("value").toString());

                case VAR_DEF:
                    // Only the fields that are present are read: a VAR_DEF with no "varType" or
                    // "of" gets nulls for them.
                    return new SCVarDef(
                            expMap.containsKey("name") ? expMap.get("name").toString() : null,
                            expMap.containsKey("varType") ? expMap.get("varType").toString() : null,
                            expMap.containsKey("of") ? Value.parseOf(expMap.get("of")) : null);
                case VAR_REF:
                    return new SCVarRef(expMap.get("value").toString());
                case CONST:
                    // The raw value is parsed to a literal first and then parsed again against the
                    // declared "constType" and "of". "constType" is required, while a missing "of"
                    // is passed to parseOf as null.
                    SCLiteral valueConst = Value.parseValue(Value.parseValue(expMap.get("value")), expMap.get("constType").toString(), Value.parseOf(expMap.get("of")));
                    return new SCConstantDef(expMap.containsKey("name") ? expMap.get("name").toString() : null, valueConst);
                case REFERENCE:
                    return new SCReference(expMap.get("value").toString());
                case CONSTRUCTOR:
                    // The model name is optional. setAttributes is called only when an
                    // "attributes" map exists, and each attribute value is parsed recursively,
                    // with non-map values becoming null.
                    SCConstructor constructor = new SCConstructor();
                    constructor.setModel(expMap.containsKey("model") ? expMap.get("model").toString() : null);
                    LinkedHashMap<String, SCExpression> attributes = new LinkedHashMap<>();

                    if (expMap.containsKey("attributes")) {
                        LinkedHashMap<?, ?> attrs = (LinkedHashMap<?, ?>) expMap.get("attributes");
                        for (Object key : attrs.keySet())
                            attributes.put(key.toString(), this.getNodeData(attrs.get(key)));
                        constructor.setAttributes(attributes);
                    }

                    return constructor;
                case DATECONSTRUCTOR:
                    SCDateConstructor dateConstructor = new SCDateConstructor();
                    // The five constructor kinds all take their arguments from the "params" map
                    // through getParametersFromNode, which returns null when there is no "params"
                    // key.
                    dateConstructor.setParams(this.getParametersFromNode(expMap));
                    return dateConstructor;
                case TIMERCONSTRUCTOR:
                    SCTimerLiteralConstructor timerConstructor = new SCTimerLiteralConstructor();
                    timerConstructor.setParams(this.getParametersFromNode(expMap));
                    return timerConstructor;
                case FILTERCONSTRUCTOR:
                    SCFilterConstructor filterLiteral = new SCFilterConstructor();
                    filterLiteral.setParams(this.getParametersFromNode(expMap));
                    return filterLiteral;
                case PAGEFETCHERCONSTRUCTOR:
                    SCPageFetcherConstructor pageFetcher = new SCPageFetcherConstructor();
                    pageFetcher.setParams(this.getParametersFromNode(expMap));
                    return pageFetcher;
                case DATEFORMATTERCONSTRUCTOR:
                    SCDateFormatterConstructor formatter = new SCDateFormatterConstructor();
                    formatter.setParams(this.getParametersFromNode(expMap));
                    return formatter;

                /* == EXPRESSION ELEMENTS == */

                case TRYCATCH:
                    SCTryCatch tryCatch = new SCTryCatch();
                    // "error" must be a VAR_DEF node. If it is missing, it becomes null and the
                    // setVarType call fails; if it is another kind of node, the cast fails. Either
                    // way the catch produces a parser error.
                    tryCatch.error = (SCVarDef) this.getNodeData(expMap.get("error"));
                    // The caught-error variable's type is forced to Exception whatever varType the
                    // node declared.
                    tryCatch.error.setVarType(Enums.LiteralType.Exception.toString());
                    List<SCExpression> executionBlock = new ArrayList<>();
                    // Both "try" and "catch" lists are required. Inside these blocks, non-map
                    // entries are skipped rather than kept as nulls.
                    for (Object exp : (List) expMap.get("try")) {
                        if (!(exp instanceof LinkedHashMap)) continue;
                        executionBlock.add(this.getNodeData(exp));
                    }
                    tryCatch.scTry = executionBlock;

                    List<SCExpression> executionCatchBlock = new ArrayList<>();
                    for (Object exp : (List) expMap.get("catch")) {
                        if (!(exp instanceof LinkedHashMap)) continue;
                        executionCatchBlock.add(this.getNodeData(exp));
                    }
                    tryCatch.scCatch = executionCatchBlock;

                    return tryCatch;
                case RETURN:
                    SCReturnExpression returnExpression = new SCReturnExpression();
                    // The returned expression is optional, so a bare return leaves the expression
                    // field at its default.
                    if (expMap.containsKey("expression"))
                        returnExpression.expression = this.getNodeData(expMap.get("expression"));
                    return returnExpression;
                case IFCONDITION:
                    SCIf ifExpression = new SCIf();
                    // "condition" may be a single node or a list of nodes.
                    if (expMap.get("condition") instanceof LinkedHashMap)
                        ifExpression.condition = this.getNodeData(expMap.get("condition"));
                    // For a list, every map element is parsed but only the first one becomes the
                    // condition. For [ "x", {A}, {B} ], "x" is skipped and A is used. A list with
                    // no map elements makes get(0) throw, which surfaces as a parser error.
                    if (expMap.get("condition") instanceof ArrayList) {
                        List<SCExpression> temp = new ArrayList<>() ;
                        for (Object exp : (List) expMap.get("condition")) {
                            if (!(exp instanceof LinkedHashMap)) continue;
                            temp.add(this.getNodeData(exp));
                        }
                        ifExpression.condition = temp.get(0);
                    }

                    List<SCExpression> positiveBlock = new ArrayList<>();
                    // "positive" is required. "negative" is optional and becomes an empty list
                    // when absent, so the negative block is never null.
                    for (Object exp : (List) expMap.get("positive")) {
                        if (!(exp instanceof LinkedHashMap)) continue;
                        positiveBlock.add(this.getNodeData(exp));
                    }
                    ifExpression.positive = positiveBlock;

                    List<SCExpression> negativeBlock = new ArrayList<>();
                    if (expMap.containsKey("negative")) {
                        for (Object exp : (List) expMap.get("negative")) {
                            if (!(exp instanceof LinkedHashMap)) continue;
                            negativeBlock.add(this.getNodeData(exp));
                        }
                    }
                    ifExpression.negative = negativeBlock;

                    return ifExpression;
                case WHILE:
                    // The condition follows the same map-or-list rule as IFCONDITION, and
                    // "content" is required.
                    SCWhile scWhile = new SCWhile();
                    if (expMap.get("condition") instanceof LinkedHashMap)
                        scWhile.condition = this.getNodeData(expMap.get("condition"));
                    if (expMap.get("condition") instanceof ArrayList) {
                        List<SCExpression> temp = new ArrayList<>() ;
                        for (Object exp : (List) expMap.get("condition")) {
                            if (!(exp instanceof LinkedHashMap)) continue;
                            temp.add(this.getNodeData(exp));
                        }
                        scWhile.condition = temp.get(0);
                    }

                    List<SCExpression> content = new ArrayList<>();
                    for (Object exp : (List) expMap.get("content")) {
                        if (!(exp instanceof LinkedHashMap)) continue;
                        content.add(this.getNodeData(exp));
                    }
                    scWhile.content = content;

                    return scWhile;
                case FOR:
                    SCFor scFor = new SCFor();
                    // "element" must parse to an SCVarDef, while "list" can be any expression.
                    // Both are converted before the loop body.
                    scFor.element = (SCVarDef) this.getNodeData(expMap.get("element"));
                    scFor.list = this.getNodeData(expMap.get("list"));
                    List<SCExpression> forContent = new ArrayList<>();
                    for (Object exp : (List) expMap.get("content")) {
                        if (!(exp instanceof LinkedHashMap)) continue;
                        forContent.add(this.getNodeData(exp));
                    }
                    scFor.content = forContent;
                    return scFor;

                /* == VALUES == */
                case INTEGER:
                case DOUBLE:
                case BOOL:
                case STRING:
                case VOID:
                case DATE:
                case ARRAY:
                case MAP:
                case NULL:
                case TIMER:
                case EXCEPTION:
                    return Value.parseValue(data);

                // These kinds are built by Value.parseConstructorLiteral from the whole node.
                case MEDIAFILE:
                case MEDIAGALLERYCONFIGURE:
                case MEDIACAMERACONFIGURE:
                case SHARECONFIGURE:
                case FILTER:
                case PAGEFETCHER:
                case DATEFORMATTER:
                    return Value.parseConstructorLiteral(data);

                case FUNCTIONREF:
                    // "module" and "function" are cast to String. A non-string value fails the
                    // cast, and a missing key simply gives null.
                    String ref_module = (String) expMap.get("module");
                    String ref_function = (String) expMap.get("function");
                    return new SCFunctionReference(ref_module, ref_function);

                case ARRAYCONSTRUCTOR:
                    SCArrayConstructor arrayConstructor = new SCArrayConstructor();

                    // Array parameters are optional. An absent "params" key still yields an empty
                    // list, unlike getParametersFromNode, and non-map elements are skipped.
                    List<SCExpression> expList2 = new ArrayList<>();
                    if (expMap.containsKey("params")) {
                        for (Object exp : (ArrayList) expMap.get("params")) {
                            if (!(exp instanceof LinkedHashMap)) continue;
                            expList2.add(this.getNodeData(exp));
                        }
                    }
                    arrayConstructor.setParams(expList2);
                    return arrayConstructor;

                case MAPCONSTRUCTOR:
                    SCMapConstructor mapConstructor = new SCMapConstructor();

                    // Map parameter keys are converted to strings. Values that are not maps are
                    // kept as null entries rather than skipped.
                    LinkedHashMap<String, SCExpression> params = new LinkedHashMap<>();
                    if (expMap.containsKey("params")) {
                        LinkedHashMap<?, ?> paramsExist = (LinkedHashMap<?, ?>) expMap.get("params");
                        for (Object key : paramsExist.keySet())
                            params.put(key.toString(), this.getNodeData(paramsExist.get(key)));
                    }
                    mapConstructor.setParams(params);
                    return mapConstructor;

                case METHOD:
                    // A method call needs both "name" and a "params" list. Parameters that are not
                    // maps are left out.
                    SCCallMethod method = new SCCallMethod(expMap.get("name").toString());
                    List<SCExpression> mparams = new ArrayList<>();
                    for (Object exp : (List) expMap.get("params")) {
                        if (!(exp instanceof LinkedHashMap)) continue;
                        mparams.add(this.getNodeData(exp));
                    }
                    method.setParams(mparams);
                    return method;
                case ATTRIBUTE:
                    return new SCCallAttribute(expMap.get("value").toString());
                case SERVICE:
                    // SERVICE and BROKERSERVICE nodes read no further keys from the map.
                    return new SCCallService();
                case BROKERSERVICE:
                    return new SCCallBrokerService();

                /* == OPERATIONS == */

                case OPERATION:
                    SCBinaryOperation binaryOperation = new SCBinaryOperation();
                    // The operator string is mapped to an operator object first, then the left and
                    // right operands are parsed recursively. Either operand may end up null if its
                    // node is missing.
                    binaryOperation.op = this.getBinaryOperator(expMap.get("operator").toString());
                    binaryOperation.left = this.getNodeData(expMap.get("left"));
                    binaryOperation.right = this.getNodeData(expMap.get("right"));
                    return binaryOperation;
                case UNARY_OPERATION:
                    SCUnaryOperation unaryOperation = new SCUnaryOperation();
                    unaryOperation.op = this.getUnaryOperation(expMap.get("operator").toString());
                    // The single operand of a unary operation is read from the "right" key.
                    unaryOperation.operand = this.getNodeData(expMap.get("right"));
                    return unaryOperation;

                /* == Else == */
                default:
                    // Enum names that exist but have no case above, such as an operator name like
                    // AND used as a node type, fall through here and yield null instead of an
                    // error.
                    break;
            }
        } catch (Exception e) {
            throw new MatrException.MatrParserException("Has been an error parsing the application model.", "Expression type is not supported");
        }

        return null;
    }

    /**
     * Returns null when there is no "params" key, and an empty map when "params" is an empty
     * object. A "params" value that is not a map fails the cast.
     */
    private LinkedHashMap<String, SCExpression> getParametersFromNode(LinkedHashMap<?, ?> expMap) throws MatrException.MatrParserException {
        LinkedHashMap<String, SCExpression> params = new LinkedHashMap<>();
        if (expMap.containsKey("params")) {
            LinkedHashMap<?, ?> paramsExp = (LinkedHashMap<?, ?>) expMap.get("params");
            // Keys are converted to strings and insertion order is kept. Each value is parsed
            // recursively, and non-map values become null.
            for (Object key : paramsExp.keySet())
                params.put(key.toString(), this.getNodeData(paramsExp.get(key)));
        } else {
            return null;
        }
        return params;
    }

    /**
     * Determines the corresponded binary operator to be used from the given enumerator.
     *
     * @param operator RuleRunner enumerator.
     * @return The SCBinaryOperator implementation of the given enumerator.
     */
    private SCBinaryOperator getBinaryOperator(String operator) throws MatrException.MatrParserException {
        // valueOf throws IllegalArgumentException for a name the enum does not have, while a name
        // that exists but is not a binary operator, such as "not", reaches the throw below. For
        // example, "plus" upper-cases to PLUS and returns SCSumOperator.
        Enums.RuleRunner enumElementType = Enums.RuleRunner.valueOf(operator.toUpperCase());

        switch (enumElementType) {
            case AND:
                return new SCAndOperator();
            case OR:
                return new SCOrOperator();
            case ASSIGN:
                return new SCAssignOperator();
            case DIVIDE:
                return new SCDivideOperator();
            case MULTIPLY:
                return new SCMultiplyOperator();
            case PLUS:
                return new SCSumOperator();
            case MODULUS:
                return new SCModulusOperator();
            case MINUS:
                return new SCSubtractOperator();
            case EQ:
                return new SCEqualOperator();
            case GT:
                return new SCGreaterThanOperator();
            case GTE:
                return new SCGreaterThanOrEqualOperator();
            case LT:
                return new SCLessThanOperator();
            case LTE:
                return new SCLessThanOrEqualOperator();
            case NOT_EQ:
                return new SCNotEqualOperator();
            case CALL:
                return new SCCallOperator();
            default:
                break;
        }

        throw new MatrException.MatrParserException("Has been an error parsing the application model.", "Binary operator is not supported", operator);

    }

    /**
     * Determines the corresponded unary operation to be used from the given enumerator.
     *
     * @param operator RuleRunner enumerator.
     * @return The SCUnaryOperator implementation of the given enumerator.
     */
    private SCUnaryOperator getUnaryOperation(String operator) throws MatrException.MatrParserException {
        // Works the same way as getBinaryOperator. For example, "inc" becomes INC and returns
        // SCIncOperator, while "plus" exists in the enum but reaches the throw below.
        Enums.RuleRunner enumElementType = Enums.RuleRunner.valueOf(operator.toUpperCase());

        switch (enumElementType) {
            case DEC:
                return new SCDecOperator();
            case INC:
                return new SCIncOperator();
            case NEGATIVE:
                return new SCNegOperator();
            case NOT:
                return new SCNotOperator();
            default:
                break;
        }

        throw new MatrException.MatrParserException("Has been an error parsing the application model.", "Unary operator is not supported", operator);
    }

    public SCExpression parse(String rawName){
        try {
            Context context = MatrApp.getContext();
            // The resource is looked up by name in the app's "raw" folder. getIdentifier returns 0
            // when there is no such name, and opening id 0 throws, which the catch below turns
            // into a null result.
            InputStream in = context.getResources().openRawResource(context.getResources().getIdentifier(rawName, "raw", context.getPackageName()));
            String json = StringUtil.getStringFromInputStream(in);
            // An empty file returns null without parsing. A top-level JSON array or a value
            // without "type" also yields null through getNodeData.
            if (!StringUtil.isNullOrEmpty(json)) {
                Object obj = objectMapper.readValue(json, Object.class);
                return this.getNodeData(obj);
            }
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(RuleRunnerParser.class.getName(), e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Names are compared with case-sensitive equals, and the method returns true only when the
     * name occurs more than once. For names [a, b, a] with "a", matches reaches 2 and the result
     * is true. A null parameter name makes getName().equals throw.
     */
    public boolean duplicatedParams(List<SCParameter> parameters, String paramName) {
        int matches = 0;

        for (SCParameter parameter : parameters) {
            if (parameter.getName().equals(paramName)) {
                matches++;
            }
        }

        return matches > 1;
    }

    /**
     * The same counting rule as duplicatedParams, applied to function names: true only when fnName
     * occurs two or more times in the list.
     */
    public boolean vduplicatedFunctionDeclaration(List<SCFunction> functions, String fnName) {
        int matches = 0;

        for (SCFunction function : functions) {
            if (function.getName().equals(fnName)) {
                matches++;
            }
        }

        return matches > 1;
    }

}
