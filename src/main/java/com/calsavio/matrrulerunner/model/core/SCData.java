/*
 * Root of a deserialized application description: identity (id, version, name), application
 * settings, models, services, rule contexts, lifecycle events keyed by name, modules and async
 * settings. It is a plain Jackson bean with getters and setters only; unknown JSON properties are
 * ignored. The hash is excluded from JSON binding, so it is only ever set through setHash.
 */
package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCModule;

import java.util.LinkedHashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCData {
    private String id;
    private String version;
    @JsonIgnore
    private String hash;
    private String name;
    private SCApplication application;
    private List<SCModel> models;
    private List<SCService> services;
    private List<SCRuleContext> ruleContexts;
    /**
     * A LinkedHashMap keeps the events in the order of the keys in the JSON object.
     */
    private LinkedHashMap<String, LifeCycleEvent> layoutEvents;
    private List<SCModule> modules;
    private SCAsyncInformation async;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SCModel> getModels() {
        return models;
    }

    public void setModels(List<SCModel> models) {
        this.models = models;
    }

    public List<SCService> getServices() {
        return services;
    }

    public void setServices(List<SCService> services) {
        this.services = services;
    }

    public List<SCRuleContext> getRuleContexts() {
        return ruleContexts;
    }

    public void setRuleContexts(List<SCRuleContext> ruleContexts) {
        this.ruleContexts = ruleContexts;
    }

    public SCApplication getApplication() {
        return application;
    }

    public void setApplication(SCApplication application) {
        this.application = application;
    }

    public LinkedHashMap<String, LifeCycleEvent> getLayoutEvents() {
        return layoutEvents;
    }

    public void setLayoutEvents(LinkedHashMap<String, LifeCycleEvent> layoutEvents) {
        this.layoutEvents = layoutEvents;
    }

    /**
     * Returns the same value as getId; there is no separate identifier field.
     */
    public String getAppIdentifier() {
        return id;
    }

    public List<SCModule> getModules() {
        return modules;
    }

    public void setModules(List<SCModule> modules) {
        this.modules = modules;
    }

    public SCAsyncInformation getAsync() {
        return async;
    }

    public void setAsync(SCAsyncInformation async) {
        this.async = async;
    }
}
