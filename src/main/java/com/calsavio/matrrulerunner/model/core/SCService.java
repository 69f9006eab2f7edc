/*
 * Describes a remote service call bound from JSON: endpoint URI, returned model, URI parameter and
 * equalization maps, JSON body, and optional custom method and headers. Alongside these settings
 * it carries per-call working state, tmpBodyParams and mediaFilesParams, which are both kept out
 * of JSON; removeTmpBodyParams empties the former. getDateFormatter creates a default formatter on
 * first use, and invertEqMap swaps the direction of the equalization map.
 */
package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDateFormatter;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCService {
    /**
     * Excluded from JSON, so id is null after deserialization until setId is called.
     */
    @JsonIgnore
    private String id;

    private String name;

    /**
     * URI that will be used as the endpoint to send the request to
     */
    private String uri;

    /**
     * Model that will be returned by the service, if any
     */
    private String model;

    /**
     * URI params that will be appended to the returning URI when the service call is made.
     */
    private LinkedHashMap<String, String> paramMap;

    /**
     * Equalization map between param ids and values.
     */
    private LinkedHashMap<String, String> eqMap;

    /**
     * Body of the request as JSON.
     */
    private String bodyParams;

    private String finalURL;

    private String URL;

    /**
     * Working body values that are never read from or written to JSON.
     */
    @JsonIgnore
    private LinkedHashMap<String, Object> tmpBodyParams;
    /**
     * Starts as an empty list, but setMediaFilesParams can replace it with null.
     */
    @JsonIgnore
    private List<SCServiceMediaFile> mediaFilesParams = new ArrayList<>();

    private SCServiceCustom custom;

    private String scope;

    private String type;

    private String returnType;

    private String listPath;

    private SCDateFormatter dateFormatter;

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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public LinkedHashMap<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(LinkedHashMap<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public LinkedHashMap<String, String> getEqMap() {
        return eqMap;
    }

    public void setEqMap(LinkedHashMap<String, String> eqMap) {
        this.eqMap = eqMap;
    }

    public String getBodyParams() {
        return bodyParams;
    }

    public void setBodyParams(String bodyParams) {
        this.bodyParams = bodyParams;
    }

    public String getFinalURL() {
        return finalURL;
    }

    public void setFinalURL(String finalURL) {
        this.finalURL = finalURL;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public LinkedHashMap<String, Object> getTmpBodyParams() {
        return tmpBodyParams;
    }

    public void setTmpBodyParams(LinkedHashMap<String, Object> tmpBodyParams) {
        this.tmpBodyParams = tmpBodyParams;
    }

    /**
     * Clears the map in place instead of replacing it, so anyone holding the map from
     * getTmpBodyParams sees it empty; a null map stays null.
     */
    public void removeTmpBodyParams() {
        if (this.tmpBodyParams != null) {
            this.tmpBodyParams.clear();
        }
    }

    public List<SCServiceMediaFile> getMediaFilesParams() {
        return mediaFilesParams;
    }

    public void setMediaFilesParams(List<SCServiceMediaFile> mediaFilesParams) {
        this.mediaFilesParams = mediaFilesParams;
    }

    public SCServiceCustom getCustom() {
        return custom;
    }

    public void setCustom(SCServiceCustom custom) {
        this.custom = custom;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getListPath() {
        return listPath;
    }

    public void setListPath(String listPath) {
        this.listPath = listPath;
    }

    /**
     * Creates a default SCDateFormatter on first use and keeps it, so later calls return the same
     * instance until setDateFormatter replaces it; setting null makes the next call create a fresh
     * default.
     */
    public SCDateFormatter getDateFormatter() throws MatrException {
        if (this.dateFormatter == null) {
            this.dateFormatter = new SCDateFormatter();
        }
        return this.dateFormatter;
    }

    public void setDateFormatter(SCDateFormatter formatter) {
        this.dateFormatter = formatter;
    }

    /**
     * Inverts the equalization map so that values become keys and keys become values.
     */
    public void invertEqMap() {
        // A null map is left untouched.
        if (this.eqMap != null) {
            LinkedHashMap<String, String> invEqMap = new LinkedHashMap<>();
            for (Map.Entry<String, String> pair : this.eqMap.entrySet()) {
                // Each value becomes a key, in the original iteration order; if two keys share a
                // value, the later one wins, so {a->x, b->x} becomes {x->b} and key a is lost.
                invEqMap.put(pair.getValue(), pair.getKey());
            }
            // The field is replaced with a new map rather than the old one being mutated, so a map
            // obtained earlier from getEqMap keeps the old direction; calling this twice gives
            // back the original only when all values were distinct.
            this.eqMap = invEqMap;
        }
    }
}
