package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An attribute definition of a model as read from JSON. of and value are kept as raw JSON nodes,
 * {"type": ..., "of": ...} and {"type": ..., "value": ...}, for the parser to turn into literals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCAttribute {
    /**
     * The class annotation ignores unknown JSON keys, so a misspelled key leaves its field null
     * instead of failing the read.
     */
    private String id;
    private String name;
    private String type;
    private Object content;
    /**
     * Typed as Object so Jackson can bind any JSON shape here. An object node arrives as a map,
     * and its form is not checked in this class.
     */
    private Object of;
    private Object value;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public Object getOf() {
        return of;
    }

    public void setOf(Object of) {
        this.of = of;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
