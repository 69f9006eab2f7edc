package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A named group of rules, run and looked up together.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCRuleContext {
    private String name;
    private List<SCRule> rules;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SCRule> getRules() {
        return rules;
    }

    public void setRules(List<SCRule> rules) {
        this.rules = rules;
    }

    /**
     * True when at least one rule of the context has the name; names may repeat.
     */
    public boolean containsRule(String ruleName) {
        // A context whose rules list is null contains no rule and throws nothing.
        if (rules != null) {
            for (SCRule rule : rules) {
                // Unnamed rules never match, and neither does a null ruleName, since equals(null)
                // is false.
                if (rule.getName() != null && rule.getName().equals(ruleName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
