/*
 * Process-wide holder of the rule runner's loaded state: services, rule contexts, modules, broker
 * services, layout lifecycle events, the application and the service now running. Each collection
 * is an insertion-ordered map keyed by name. Setters store the caller's map itself, and getters
 * return the stored map, so changes through either reach the shared state. cleanRunnerRepository
 * resets services, rule contexts, modules, the application and the current service, but leaves
 * broker services and layout events unchanged.
 */
package com.calsavio.matrrulerunner;

import com.calsavio.matrrulerunner.model.core.LifeCycleEvent;
import com.calsavio.matrrulerunner.model.core.SCApplication;
import com.calsavio.matrrulerunner.model.core.SCRuleContext;
import com.calsavio.matrrulerunner.model.core.SCService;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModuleLiteral;

import java.util.LinkedHashMap;

public class SCRuleRunnerRepository {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SCRuleRunnerRepository instance = null;

    /**
     * brokerServices and layoutEvents stay null until their setters are called;
     * cleanRunnerRepository never resets them.
     */
    private LinkedHashMap<String, Object> brokerServices;

    private LinkedHashMap<String, LifeCycleEvent> layoutEvents;

    private LinkedHashMap<String, SCModuleLiteral> modules;

    /**
     * Like services and modules, null until cleanRunnerRepository or the matching setter runs.
     */
    private LinkedHashMap<String, SCRuleContext> rulesContexts;

    private LinkedHashMap<String, SCService> services;

    private SCApplication application = null;

    private SCService mCurrentService = null;



    public static SCRuleRunnerRepository getInstance() {
        if (instance == null) {
            instance = new SCRuleRunnerRepository();
        }
        return instance;
    }


    public void cleanRunnerRepository() {
        // Builds fresh maps instead of clearing the old ones, so maps already handed out by
        // getters keep their old contents.
        services = new LinkedHashMap<String, SCService>();
        rulesContexts = new LinkedHashMap<String, SCRuleContext>();
        modules = new LinkedHashMap<String, SCModuleLiteral>();
        application = null;

        mCurrentService = null;
    }


    /*
    ***************************************************************************************
    ************************ 	GETTER/SETTER Lists of instances ********************
    ***************************************************************************************
     */


    public LinkedHashMap<String, SCService> getServices() {
        return services;
    }

    /**
     * Returns null when the name is absent. services must first be set by cleanRunnerRepository or
     * setServices, otherwise containsKey throws NullPointerException.
     */
    public SCService getService(String serviceName) {
        if (services.containsKey(serviceName))
            return services.get(serviceName);
        else
            return null;
    }

    public void setServices(LinkedHashMap<String, SCService> services) {
        // Stores the given map, not a copy, so later changes by the caller show up in getService.
        this.services = services;
    }

    public LinkedHashMap<String, Object> getBrokerServices() {
        return brokerServices;
    }

    public void setBrokerServices(LinkedHashMap<String, Object> brokerServices) {
        this.brokerServices = brokerServices;
    }

    public LinkedHashMap<String, SCRuleContext> getRulesContexts() {
        return rulesContexts;
    }

    public void setRulesContexts(LinkedHashMap<String, SCRuleContext> rulesContexts) {
        this.rulesContexts = rulesContexts;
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

    public LinkedHashMap<String, SCModuleLiteral> getModules() {
        return modules;
    }

    public void setModules(LinkedHashMap<String, SCModuleLiteral> modules) {
        this.modules = modules;
    }


    /*
    ***************************************************************************************
    **************************** 	GETTER/SETTER Services ***************************
    ***************************************************************************************
     */

    public void setCurrentService(SCService mCurrentService) {
        // Also cleared by cleanRunnerRepository; null means no service is current.
        this.mCurrentService = mCurrentService;
    }

    public SCService getCurrentService() {
        return mCurrentService;
    }
}
