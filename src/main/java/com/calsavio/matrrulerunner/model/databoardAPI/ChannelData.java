/*
 * Carries one channel read from the channel service and turns it into a rule-engine model value.
 * DataboardAPIJsonHelper fills the fields from channel JSON, and DataboardAPIManager adjusts them
 * after creating a channel. toModelLiteral then copies metadata, name, the ownership flag and the
 * device access into a deep clone of the registered "ChannelData" model template, handing the
 * access to DeviceAccess.toModelLiteral.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.MatrException;
import com.rits.cloning.Cloner;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class ChannelData {

    /**
     * Access the current device has on this channel; getChannelDataObject sets it only when the
     * channel lists at least one device.
     */
    private DeviceAccess myDeviceAccess;
    /**
     * True when the current device's id equals the channel's owner id, and forced true by
     * createChannel.
     */
    private boolean isCurrentDeviceOwner;
    private String channelId;
    private String name;
    private String messageType;
    private Map<String, String> metadata;

    public DeviceAccess getMyDeviceAccess() {
        return myDeviceAccess;
    }

    public void setMyDeviceAccess(DeviceAccess myDeviceAccess) {
        this.myDeviceAccess = myDeviceAccess;
    }

    public boolean isCurrentDeviceOwner() {
        return isCurrentDeviceOwner;
    }

    public void setCurrentDeviceOwner(boolean currentDeviceOwner) {
        isCurrentDeviceOwner = currentDeviceOwner;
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

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * The template is deep-cloned before any attribute is set, so repeated calls do not write into
     * the shared template held by the data source repository. The repository argument is only
     * passed on to the device access conversion.
     */
    public SCLiteral toModelLiteral(DeviceModelRepository dataModelRepository) throws MatrException {
        SCDataSourceRepository dataSourceRepository = SCDataSourceRepository.getInstance();
        Model deviceModel = (Model) dataSourceRepository.getDataSourceTemplate("ChannelData");
        Cloner cloner = new Cloner();
        deviceModel = cloner.deepClone(deviceModel);
        try {
            if (metadata != null) {
                // Metadata travels from map to org.json text to a Jackson Object, so Serialization
                // receives plain Java collections; e.g. {room=a} reaches it as a Jackson-built
                // map.
                JSONObject jsonObject = new JSONObject(metadata);
                ObjectMapper objectMapper = new ObjectMapper();
                Object objectFromJson = objectMapper.readValue(jsonObject.toString(), Object.class);
                Attribute metadataAttr = deviceModel.getAttribute("metadata");
                // The attribute's own type and its element type from getOf decide how the raw map
                // becomes a literal.
                SCLiteral metadataLiteral = Serialization.getValueAsLiteral(objectFromJson,
                        metadataAttr.getType(),
                        metadataAttr.getOf().getType());
                metadataAttr.setValue(metadataLiteral);
            }
            // Name and owner flag are always written, unlike metadata and access, which are
            // written only when non-null.
            deviceModel.getAttribute("name").setValue(name);
            deviceModel.getAttribute("isCurrentDeviceOwner").setValue(Boolean.valueOf(isCurrentDeviceOwner));
            // A null myDeviceAccess leaves the template's myDeviceAccess attribute untouched.
            if (myDeviceAccess != null) {
                deviceModel.getAttribute("myDeviceAccess").setValue(myDeviceAccess.toModelLiteral(dataModelRepository));
            }
            SCModelLiteral scModelLiteral = new SCModelLiteral(deviceModel);
            return scModelLiteral;
        } catch (IOException e) {
            e.printStackTrace();
            return new SCNull();
        }
    }

}
