/*
 * Translates between rule-engine values and the JSON bodies exchanged with the device and channel
 * service. The getParams methods, getDeviceAccessJsonArray and getJsonDeviceAccess build request
 * bodies for DataboardAPIManager, while the FromJson and Object methods parse its responses into
 * DeviceData and ChannelData. Access types are ints: 0 subscribe, 1 publish, anything else both,
 * and parsing gives -1 when no action is recognised. Several methods print JSON errors and return
 * null or -1 instead of throwing.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

import android.provider.Settings;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataboardAPIJsonHelper {
    /**
     * Builds the device registration and update body from the application id and the Android
     * secure ID. A null literal leaves the metadata key out, while a literal whose isNull() is
     * true sends an explicit JSON null. Returns null if JSON building or Jackson serialisation
     * fails.
     */
    public static JSONObject getParamsApiDevices( SCSimpleLiteral metadataLit) {
        String applicationId = MatrApp.ApplicationInfo.getApplicationId();
        String deviceId = Settings.Secure.getString(MatrApp.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // In standalone mode the package name without dots is appended, e.g. ID abc and package
        // a.b.c give abcabc, so each package on the same handset gets a distinct device id.
        if( Configuration.isStandaLoneMode() ){
            deviceId = deviceId + Configuration.getPackageName().replace(".", "");
        }

        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("applicationId", applicationId);
            jsonParam.put("deviceId", deviceId);
            if( metadataLit != null ){
                if( metadataLit.isNull() ) {
                    jsonParam.put("metadata", JSONObject.NULL);
                }
                else{
                    // Metadata is turned into raw Java values, written as text by Jackson and
                    // reparsed by org.json, so it is nested as an object rather than as a string.
                    Object metadata = Serialization.getValueAsRaw(metadataLit);
                    ObjectMapper objectMapper = new ObjectMapper();
                    String metadataJsonString = objectMapper.writeValueAsString(metadata);
                    jsonParam.put("metadata", new JSONObject(metadataJsonString));
                }
            }
            return jsonParam;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the channel creation body. The channelId is eight random alphanumerics made on the
     * client, and description and type are fixed. messageType must be non-null, as getString is
     * called on it, while metadata may be null. The current device is left out of the devices
     * array; createChannel names it in the Channel-Owner header instead.
     */
    public static JSONObject getParamsApiCreateChannel(String name, List<DeviceAccess> deviceAccesses, SCString messageType, SCMap metadata, DeviceData myDevice) {
        String applicationId = MatrApp.ApplicationInfo.getApplicationId();
        String channelId = RandomStringUtils.randomAlphanumeric(8);

        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("name", name);
            jsonParam.put("description", "channel description");
            jsonParam.put("type", "dynamic");
            jsonParam.put("applicationId", applicationId);
            jsonParam.put("channelId", channelId);
            jsonParam.put("messageType", messageType.getString());

            if( metadata != null ){
                Object metadataObject = Serialization.getValueAsRaw(metadata);
                ObjectMapper objectMapper = new ObjectMapper();
                String metadataJsonString = objectMapper.writeValueAsString(metadataObject);
                jsonParam.put("metadata", new JSONObject(metadataJsonString));
            }
            JSONArray jsonArrayDevices = getDeviceAccessJsonArray(deviceAccesses, myDevice, false);
            jsonParam.put("devices", jsonArrayDevices);

            return jsonParam;

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONObject getParamsApiReplaceDevices(List<DeviceAccess> deviceAccesses, DeviceData myDevice) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        JSONArray jsonArrayDevices = getDeviceAccessJsonArray(deviceAccesses, myDevice, true);
        jsonParam.put("devices", jsonArrayDevices);
        return jsonParam;
    }

    // When replacing, the current device is always kept in the list; otherwise it is left out
    public static JSONArray getDeviceAccessJsonArray(List<DeviceAccess> deviceAccesses, DeviceData myDevice, boolean removing){
        JSONArray jsonArray = new JSONArray();
        boolean myDeviceIsAdded = false;
        for (DeviceAccess deviceAccess : deviceAccesses) {
            boolean isCurrentDevice = deviceAccess.device.deviceId.equals(myDevice.deviceId);
            if( isCurrentDevice && ! removing ){ continue; }
            JSONObject jsonObject = getJsonDeviceAccess(deviceAccess);
            jsonArray.put(jsonObject);
            if( isCurrentDevice ){
                myDeviceIsAdded = true;
            }
        }
        // The current device is appended at most once, after the listed devices, and only when the
        // list did not already contain it.
        if( ! myDeviceIsAdded && removing ){
            // add the current device with publish and subscribe access
            DeviceAccess newDeviceAccess = new DeviceAccess();
            newDeviceAccess.device = myDevice;
            newDeviceAccess.accessType = 2;
            JSONObject jsonObject = getJsonDeviceAccess(newDeviceAccess);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Produces {"name": deviceId, "actions": [...]}; any accessType other than 0 or 1, including
     * -1, yields both actions. A JSONException is swallowed and null is returned.
     */
    public static JSONObject getJsonDeviceAccess(DeviceAccess deviceAccess){
        try {
            JSONArray jsonActionsArray = new JSONArray();
            if( deviceAccess.accessType == 0 ){
                jsonActionsArray.put("subscribe");
            }
            else if( deviceAccess.accessType == 1 ) {
                jsonActionsArray.put("publish");
            }
            else{
                jsonActionsArray.put("subscribe");
                jsonActionsArray.put("publish");
            }
            JSONObject jsonDeviceAccess = new JSONObject();
            jsonDeviceAccess.put("name", deviceAccess.device.deviceId);
            jsonDeviceAccess.put("actions", jsonActionsArray);
            return jsonDeviceAccess;
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * Returns the "metadata" object as a map read by Jackson, or null when the key is absent,
     * holds JSON null or a non-object, or fails to parse.
     */
    public static Map<String, String> getMetadataMapFromJson( JSONObject jsonDevice ) {
        try {
            if (jsonDevice.has("metadata")) {
                if( jsonDevice.get("metadata") instanceof  JSONObject) {
                    JSONObject jsonMetadata = (JSONObject) jsonDevice.get("metadata");

                    ObjectMapper mapperObj = new ObjectMapper();

                    Map<String,String> metadata = mapperObj.readValue(jsonMetadata.toString(), Map.class);
                    return metadata;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns -1 when "actions" is missing or is not an array; otherwise the array decides.
     */
    public static int getAccesTypeFromJson( JSONObject jsonChannelDevice ){
        try {
            if( jsonChannelDevice.has("actions") ) {
                if( jsonChannelDevice.get("actions") instanceof  JSONArray ) {
                    JSONArray jsonActions = (JSONArray) jsonChannelDevice.get("actions");
                    return getAccessTypeFromJsonArray(jsonActions);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Decodes an actions array back to the int code used by getJsonDeviceAccess. Any two-element
     * array counts as 2; otherwise the first recognised action decides, e.g. ["publish"] gives 1,
     * and an empty or unrecognised array gives -1.
     */
    public static int getAccessTypeFromJsonArray(JSONArray jsonActionsArray ) throws JSONException {
        if( jsonActionsArray.length() == 2 ){
            return 2;
        }
        for (int i = 0; i < jsonActionsArray.length(); i++) {
            String action = jsonActionsArray.getString(i);
            if( action.equals("subscribe") ){
                return 0;
            }
            if( action.equals("publish") ){
                return 1;
            }
        }
        return -1;
    }

    /**
     * A device's "name" is its device id; if the key is absent get throws JSONException and null
     * is returned.
     */
    public static DeviceData getDeviceDataObject(JSONObject jsonDevice) {
        try {
            DeviceData deviceData = new DeviceData();
            deviceData.deviceId = (String) jsonDevice.get("name");
            deviceData.metadata = DataboardAPIJsonHelper.getMetadataMapFromJson(jsonDevice);
            return deviceData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds ChannelData from a channel JSON object. name, messageType, channelId and owner are
     * required, and a missing one makes the whole result null. myDevice must be non-null, as its
     * id is compared with the owner.
     */
    public static ChannelData getChannelDataObject(JSONObject jsonObject, DeviceData myDevice) {
        try {
            ChannelData channelData = new ChannelData();
            channelData.setMetadata(getMetadataMapFromJson(jsonObject));
            channelData.setName(jsonObject.getString("name"));
            channelData.setMessageType(jsonObject.getString("messageType"));
            channelData.setChannelId(jsonObject.getString("channelId"));

            // Set up flags
            String ownerId = jsonObject.getString("owner");
            boolean currentDeviceOwner = myDevice.deviceId.equals(ownerId);
            channelData.setCurrentDeviceOwner(currentDeviceOwner);

            // Setup myAccess
            if( jsonObject.has("devices") ) {
                JSONArray arrayDevices = jsonObject.getJSONArray("devices");
                if (arrayDevices.length() > 0) { // the first device entry is taken as this device's access
                    JSONObject jsonChannelDevice = arrayDevices.getJSONObject(0);

                    // The access type is parsed from that entry's actions, while the device is
                    // always set to myDevice, not to the entry's name.
                    DeviceAccess deviceAccess = new DeviceAccess();
                    deviceAccess.accessType = getAccesTypeFromJson(jsonChannelDevice);
                    deviceAccess.device = myDevice;
                    channelData.setMyDeviceAccess(deviceAccess);
                }
            }
            return channelData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
