package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.modules;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A named parameter of a function, rule or lifecycle block. The type is read from JSON as a raw
 * type node such as {"type": "Integer"} and replaced by the parsed literal of that type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCParameter {

    private String name;
    /**
     * Typed as Object so Jackson can bind the raw type node, which arrives as a map. After parsing
     * it holds a literal, so readers must cast according to the stage.
     */
    private Object type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
