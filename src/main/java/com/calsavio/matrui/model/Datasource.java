package com.calsavio.matrui.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calsavio.matrui.containers.SCUIContainerVM;

/**
 * Declares a data source of a layout: the variable name the bindings use and the model type it
 * holds. It is a container subtype only so it can also sit in a containers list under the type
 * name "DATASOURCE"; builders and validators skip it there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("DATASOURCE")
public class Datasource extends SCUIContainerVM {

    /**
     * The variable name the bindings use to refer to this data source.
     */
    private String name;
    /**
     * Name of the model type the data source holds, kept as a plain string.
     */
    private String varType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVarType() {
        return varType;
    }

    public void setVarType(String varType) {
        this.varType = varType;
    }
}
