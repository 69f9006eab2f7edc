package com.calsavio.matrrulerunner.model.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calsavio.matrrulerunner.model.databoardAPI.ChannelData;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * An async messaging channel: declared in JSON, or built from a channel the Databoard API
 * returns. actions holds "subscribe" and/or "publish"; equivMap maps each model name to its
 * attribute-to-JSON-key map for the messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCChannelData {
    private String name;
    private String channelId;
    private String messageType;
    /**
     * Null when the JSON has no actions key; it is never defaulted to an empty list.
     */
    private List<String> actions;
    /**
     * Inner maps are raw: Jackson binds each nested JSON object untyped, in the key order of the
     * JSON.
     */
    private LinkedHashMap<String, LinkedHashMap> equivMap;

    /**
     * The no-argument constructor lets Jackson create the object before it calls the setters.
     */
    public SCChannelData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public List<String> getActions() {
        return actions;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public LinkedHashMap<String, LinkedHashMap> getEquivMap() {
        return equivMap;
    }

    public void setEquivMap(LinkedHashMap<String, LinkedHashMap> equivMap) {
        this.equivMap = equivMap;
    }

    /**
     * Copies name, id and message type of a dynamic channel; actions and equivMap stay unset,
     * since the device's access type decides where the channel is registered.
     */
    public void setChannelData(ChannelData channelData) {
        // channelData must not be null. Name, id and message type are overwritten; actions and
        // equivMap keep what they held.
        this.name = channelData.getName();
        this.channelId = channelData.getChannelId();
        this.messageType = channelData.getMessageType();
    }
}
