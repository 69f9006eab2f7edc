/*
 * Optional request customization for a service: the HTTP method and declared headers bound from
 * JSON, plus a working header map kept out of JSON and emptied by removeTmpHeaders.
 */
package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCServiceCustom {

    private String method;

    /**
     * When written to JSON, headers is omitted if it is null or empty.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private List<SCServiceCustomHeader> headers;

    /**
     * Working headers, never read from or written to JSON.
     */
    @JsonIgnore
    private LinkedHashMap<String, String> tmpHeaders;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<SCServiceCustomHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(List<SCServiceCustomHeader> headers) {
        this.headers = headers;
    }

    public LinkedHashMap<String, String> getTmpHeaders() {
        return tmpHeaders;
    }

    public void setTmpHeaders(LinkedHashMap<String, String> tmpHeaders) {
        this.tmpHeaders = tmpHeaders;
    }

    /**
     * Clears the map in place, so holders of it see it empty; a null map stays null.
     */
    public void removeTmpHeaders() {
        if (this.tmpHeaders != null) {
            this.tmpHeaders.clear();
        }
    }
}
