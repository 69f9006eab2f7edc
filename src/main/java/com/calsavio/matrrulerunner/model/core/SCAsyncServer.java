package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Host and port of the MQTT broker; a numeric port in JSON is read as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCAsyncServer {
    private String host;
    /**
     * Kept as text. No check of range or digits is made here.
     */
    private String port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
