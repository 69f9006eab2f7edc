package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules.SCParameter;

import java.util.List;

/**
 * The body of a lifecycle event (application or layout) or of a library init. The parser replaces
 * the raw content with parsed expressions and the parameter types with literals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCLifeCycleRule {
    /**
     * Holds raw JSON nodes before parsing and parsed expressions after it, so a reader must know
     * which stage it sees.
     */
    private List<Object> content;
    /**
     * Null when the JSON has no params key.
     */
    private List<SCParameter> params;

    public List<Object> getContent() {
        return content;
    }

    public void setContent(List<Object> content) {
        this.content = content;
    }

    public List<SCParameter> getParams() {
        return params;
    }

    public void setParams(List<SCParameter> params) {
        this.params = params;
    }
}
