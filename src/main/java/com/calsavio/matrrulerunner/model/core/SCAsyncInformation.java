/*
 * Jackson-bound container for the async channel and server lists; fields missing from the JSON
 * stay null.
 */
package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCAsyncInformation {
    /**
     * Package-private, so classes in this package can read the lists directly as well as through
     * the getters.
     */
    List<SCChannelData> channels;
    List<SCAsyncServer> servers;

    public List<SCChannelData> getChannels() {
        return channels;
    }

    public void setChannels(List<SCChannelData> channels) {
        this.channels = channels;
    }

    public List<SCAsyncServer> getServers() {
        return servers;
    }

    public void setServers(List<SCAsyncServer> servers) {
        this.servers = servers;
    }
}
