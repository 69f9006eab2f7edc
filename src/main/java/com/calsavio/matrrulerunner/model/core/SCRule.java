/*
 * A rule definition bound from JSON: name, owning rule context, parameters, condition, body and
 * the models and attributes it listens to. registerListen converts each listen entry into an
 * ordered map from attribute name or key path to an InstanceObserverInfo and appends that map to
 * the observer list of the model template held by SCDataSourceRepository. Listen entries must be
 * set before registerListen is called, and the templates they name must already be in the
 * repository.
 */
package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCParameter;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCRule {
    private String id;
    private String name;
    private String scope;
    private List<SCParameter> params;
    /**
     * The condition is kept untyped, as deserialized.
     */
    private Object when;
    private List<Object> content;
    private List<SCRuleListen> listen;
    private String ruleContext;
    /**
     * listenAttributes and listenModels start as empty lists rather than null; registerListen does
     * not touch them.
     */
    private List<Attribute> listenAttributes = new ArrayList<>();
    private List<Model> listenModels = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Object getWhen() {
        return when;
    }

    public void setWhen(Object when) {
        this.when = when;
    }

    public List<Object> getContent() {
        return content;
    }

    public void setContent(List<Object> content) {
        this.content = content;
    }

    public List<SCRuleListen> getListen() {
        return listen;
    }

    public void setListen(List<SCRuleListen> listen) {
        this.listen = listen;
    }

    public String getRuleContext() {
        return ruleContext;
    }

    public void setRuleContext(String ruleContext) {
        this.ruleContext = ruleContext;
    }

    public List<Attribute> getListenAttributes() {
        return listenAttributes;
    }

    public void setListenAttributes(List<Attribute> listenAttributes) {
        this.listenAttributes = listenAttributes;
    }

    public List<Model> getListenModels() {
        return listenModels;
    }

    public void setListenModels(List<Model> listenModels) {
        this.listenModels = listenModels;
    }

    public List<SCParameter> getParams() {
        return params;
    }

    public void setParams(List<SCParameter> params) {
        this.params = params;
    }

    /**
     * Precondition: listen and each entry's attrs list must be non-null, or the loops throw
     * NullPointerException. Entries are handled in order, and maps added for earlier entries stay
     * registered if a later entry throws.
     */
    public void registerListen() throws MatrException.MatrParserException {
        for (SCRuleListen listener: this.listen) {
            // The template is found by the model name of the listen entry and cast to Model; a
            // name with no template aborts with a parser error.
            Model templateModel = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(listener.getModel());
            if (templateModel == null) {
                throw new MatrException.MatrParserException("Model '%s' not found.", listener.getModel());
            }

            LinkedHashMap<String, InstanceObserverInfo> observersForInstance = new LinkedHashMap<>();
            // One InstanceObserverInfo is built per listen entry and shared by all of its keys;
            // its constructor deep-clones this rule, so the clone reflects the rule as it stands
            // at registration time.
            InstanceObserverInfo ibvInfo = new InstanceObserverInfo(this, listener.getAs());

            // An empty attrs list means every attribute of the template is registered under its
            // own name; a template with attributes a and b yields {a -> info, b -> info}.
            if (listener.getAttrs().size() == 0) { // listening whole model.
                for (Attribute attr: templateModel.getAttributes().values()) {
                    observersForInstance.put(attr.getName(), ibvInfo);
                }
            } else {
                for (String listenPath: listener.getAttrs()) {
                    // Each path is validated against the template first, and the first unknown
                    // path throws before this entry's map is appended.
                    if (!templateModel.hasAttributeInPath(listenPath)) {
                        throw new MatrException.MatrParserException("Attribute keypath '%s' not found starting from " +
                                "model '%s' when registering rule: '%s' from context: '%s'.", listenPath, templateModel.getName(),
                                this.getName(), this.getRuleContext());
                    }

                    /* keypath that will be used as unique key */
                    String attrNameForInfo = listenPath;
                    // Paths are used verbatim as keys, so a repeated path simply overwrites its
                    // earlier slot with the same info.
                    observersForInstance.put(attrNameForInfo, ibvInfo);
                }
            }

            // Appends one map per listen entry, so two entries on the same model add two maps, and
            // calling registerListen again appends the maps again.
            templateModel.getInstanceObservers().add(observersForInstance);
        }
    }
}
