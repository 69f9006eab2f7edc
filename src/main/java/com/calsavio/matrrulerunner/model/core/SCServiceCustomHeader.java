package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One HTTP header declared for a service, sent with every request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCServiceCustomHeader {
    private String header;
    /**
     * Sent exactly as read; this class neither encodes nor checks the header name or value.
     */
    private String value;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
