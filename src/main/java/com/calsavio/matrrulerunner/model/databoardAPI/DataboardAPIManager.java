/*
 * Client for the remote device and channel service, kept as a lazily created singleton. The
 * constructor fixes the base URL once, from the saved server choice or, in standalone mode, from a
 * configuration property. Each method builds a body through DataboardAPIJsonHelper, sends it over
 * the IDataboardConnection and parses an OK response into AsyncCredential, DeviceData or
 * ChannelData. Device calls and getChannels return null on failure, while channel-changing calls
 * pass non-OK responses to parseError, which throws DataboardAPIException; all of these send the
 * current device's id in a Channel-Owner header.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

import com.calsavio.matrrulerunner.model.core.SCChannelData;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.HTTPResponseStatus;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataboardAPIManager {

    /**
     * Created on the first getInstance call and reused afterwards, so the base URL stays as first
     * chosen.
     */
    private static DataboardAPIManager instance;
    /**
     * Transport used by every request; public and non-final, so it can be reassigned after
     * construction.
     */
    public IDataboardConnection connection;

    /**
     * Keys read from the certificate object in a device registration response.
     */
    public static final String JSON_KEY_CERTIFICATE_PEM = "certificatePem";
    public static final String JSON_KEY_KEYPAIR = "keyPair";
    public static final String JSON_KEY_PRIVATE_KEY = "PrivateKey";

    private static final String SERVER_DEV = "DEV";
    private static final String SERVER_STAGE = "STAGE";
    private static final String SERVER_PROD = "PROD";
    private static final String DEV_DATABOARD_URL = "https://api-dev.example/api";
    private static final String PROD_DATABOARD_URL = "https://api-prod.example/api";
    private static final String STAGE_DATABOARD_URL = "https://api-stage.example/api";


    /**
     * Base URL set in the constructor; every request path and query is appended to it.
     */
    private String URL;
    private String API_DEVICES = "/async/devices";
    private String API_CHANNELS = "/async/channels";

    public static DataboardAPIManager getInstance(){
        if( instance == null ){
            instance = new DataboardAPIManager();
        }
        return instance;
    }

    private DataboardAPIManager(){
        connection = new DataboardOkHttpConnection();
        // The saved server setting must be non-null; any value other than DEV or STAGE, e.g. an
        // unrecognised string, selects production.
        if( ! Configuration.isStandaLoneMode() ) {
            String server = SharedPreferencesUtil.getServer(MatrApp.getContext());
            if (server.equals(SERVER_DEV)) {
                URL = DEV_DATABOARD_URL;
            } else if (server.equals(SERVER_STAGE)) {
                URL = STAGE_DATABOARD_URL;
            } else {
                URL = PROD_DATABOARD_URL;
            }
        }
        else{
            URL = Configuration.getProperty("matr_databoard_url_server");
        }
    }

    /**
     * Registers this device by POST to the devices path and returns the PEM certificate, the
     * private key nested under keyPair and the device record, all read from the response's data
     * object. Returns null when the body cannot be built, the status is not OK or a key is
     * missing.
     */
    public AsyncCredential createAsyncDevice(SCSimpleLiteral scMetadataLit) {
        JSONObject jsonObject = DataboardAPIJsonHelper.getParamsApiDevices(scMetadataLit);
        if( jsonObject != null ) {
            try {
                DataboardResponse databoardResponse = connection.makePostApiCall(URL + API_DEVICES, jsonObject, null);
                if (databoardResponse.code == HTTPResponseStatus.STATUS_CODE_OK) {
                    JSONObject jsonResponse = new JSONObject(databoardResponse.bodyString);
                    JSONObject jsonData = jsonResponse.getJSONObject("data");
                    JSONObject jsonCertificate = jsonData.getJSONObject("certificate");
                    JSONObject jsonKey = jsonCertificate.getJSONObject(JSON_KEY_KEYPAIR);
                    String certificatePem = jsonCertificate.getString(JSON_KEY_CERTIFICATE_PEM);
                    String privateKey = jsonKey.getString(JSON_KEY_PRIVATE_KEY);
                    DeviceData myDevice = DataboardAPIJsonHelper.getDeviceDataObject((JSONObject) jsonData.get("device"));

                    AsyncCredential asyncCredential = new AsyncCredential();
                    asyncCredential.certificate = certificatePem;
                    asyncCredential.privateKey = privateKey;
                    asyncCredential.myDevice = myDevice;
                    return asyncCredential;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the same body as registration, but with PUT, and reads the device from the top level
     * of the response rather than from data. Returns null on a null response, a non-OK status or a
     * parse error.
     */
    public DeviceData updateAsyncDevice(SCSimpleLiteral scMetadataLit) {
        JSONObject jsonObject = DataboardAPIJsonHelper.getParamsApiDevices(scMetadataLit);
        if( jsonObject != null ) {
            try {
                DataboardResponse databoardResponse = connection.makePutApiCall(URL + API_DEVICES, jsonObject, null);
                if (databoardResponse != null && databoardResponse.code == HTTPResponseStatus.STATUS_CODE_OK) {
                    JSONObject jsonResponse = new JSONObject(databoardResponse.bodyString);
                    return DataboardAPIJsonHelper.getDeviceDataObject(jsonResponse);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Lists this application's devices whose metadata matches every entry of matchingMetadata,
     * e.g. {room: "a"} gives ?applicationId=<id>&metadata[room]=a&type=dynamic. Each map value
     * must be an SCString, since each is cast; keys and values are appended as they are.
     */
    public ArrayList<DeviceData> getAsyncDevices(SCMap matchingMetadata) {
        String applicationId = MatrApp.ApplicationInfo.getApplicationId();
        String params = "?applicationId=" + applicationId;
        if( matchingMetadata != null ) {
            Map<String, Object> mapObj = matchingMetadata.getMap();
            if( mapObj != null ) {
                for (Map.Entry<String, Object> entry : mapObj.entrySet()) {
                    Object value = entry.getValue();
                    SCString valueStr = (SCString) value;
                    params += "&metadata["+entry.getKey()+"]=" + valueStr.getString();
                }
            }
        }
        params += "&type=dynamic";

        DataboardResponse databoardResponse = connection.makeGetApiCall(URL + API_DEVICES + params, null);
        // The device list is read from the response's data array; a non-OK status or an unreadable
        // body gives null.
        if( databoardResponse.code == HTTPResponseStatus.STATUS_CODE_OK ){
            ArrayList<DeviceData> deviceList = new ArrayList<>();
            try {
                JSONObject jsonResponse = new JSONObject(databoardResponse.bodyString);
                JSONArray jsonDevices = jsonResponse.getJSONArray("data");

                for (int i = 0; i < jsonDevices.length(); i++) {
                    JSONObject jsonDevice = (JSONObject)jsonDevices.get(i);
                    // An entry without a name adds null to the list, since getDeviceDataObject
                    // returns null for it.
                    deviceList.add(DataboardAPIJsonHelper.getDeviceDataObject(jsonDevice));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return deviceList;
        }
        return null;
    }

    /**
     * Creates a channel owned by myDevice. On success the parsed ChannelData is overwritten to
     * show ownership and both actions (accessType 2), whatever the response listed. A non-OK
     * status throws DataboardAPIException, and a body that fails to parse gives null.
     */
    public ChannelData createChannel(String name, List<DeviceAccess> deviceAccesses, SCString messageType, SCMap metadata, DeviceData myDevice) throws DataboardAPIException {
        JSONObject jsonCreateChannelParams = DataboardAPIJsonHelper.getParamsApiCreateChannel(name, deviceAccesses, messageType, metadata, myDevice);
        JSONObject jsonParamHeaders = null;
        try {
            // If the put fails, the trace is printed and the request still goes out with an empty
            // header object.
            jsonParamHeaders = new JSONObject();
            jsonParamHeaders.put("Channel-Owner", myDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataboardResponse databoardResponse = connection.makePostApiCall(URL + API_CHANNELS, jsonCreateChannelParams, jsonParamHeaders);
        if (databoardResponse.code == HTTPResponseStatus.STATUS_CODE_OK) {

            try {
                JSONObject jsonChannel = new JSONObject(databoardResponse.bodyString);
                ChannelData channel = DataboardAPIJsonHelper.getChannelDataObject(jsonChannel, myDevice);

                DeviceAccess deviceAccess = new DeviceAccess();
                deviceAccess.accessType = 2;
                deviceAccess.device = myDevice;
                channel.setMyDeviceAccess(deviceAccess);
                channel.setCurrentDeviceOwner(true);

                return channel;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else{
            parseError(databoardResponse);
        }
        return null;
    }

    /**
     * Deletes channels/<channelId> as its owner and returns the raw response body on OK; any other
     * status throws through parseError.
     */
    public String deleteChannel(String channelId, DeviceData myDevice) throws DataboardAPIException {
        JSONObject jsonParamHeaders = null;
        try {
            jsonParamHeaders = new JSONObject();
            jsonParamHeaders.put("Channel-Owner", myDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataboardResponse databoardResponse = connection.makeDeleteApiCall(URL + this.API_CHANNELS + "/" + channelId, jsonParamHeaders);
        if( databoardResponse.code == HTTPResponseStatus.STATUS_CODE_OK ){
            return databoardResponse.bodyString;
        }
        else{
            parseError(databoardResponse);
        }
        return null;
    }

    /**
     * Lists the channels that include myDevice, filtered by application id and device name. An OK
     * response with a null or empty body gives an empty list, channels that fail to parse are
     * skipped, and a body that is not a JSON array gives null.
     */
    public ArrayList<ChannelData> getChannels(DeviceData myDevice) {
        String applicationId = MatrApp.ApplicationInfo.getApplicationId();
        String query = "?applicationId=" + applicationId + "&deviceName=" + myDevice.deviceId;

        DataboardResponse databoardResponse = connection.makeGetApiCall(URL + this.API_CHANNELS + query, null);

        if( databoardResponse.code == HTTPResponseStatus.STATUS_CODE_OK) {
            ArrayList<ChannelData> channels = new ArrayList<>();
            try {
                if (databoardResponse.bodyString != null && !databoardResponse.bodyString.equals("")) {
                    JSONArray jsonChannels = new JSONArray(databoardResponse.bodyString);
                    for (int i = 0; i < jsonChannels.length(); i++) {
                        JSONObject jsonChannel = (JSONObject) jsonChannels.get(i);
                        ChannelData channelData = DataboardAPIJsonHelper.getChannelDataObject(jsonChannel, myDevice);
                        if( channelData != null ) {
                            channels.add(channelData);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return channels;
        }
        return null;
    }

    /**
     * POSTs one device-access object, {name, actions}, to the channel's devices path; returns
     * normally only on OK.
     */
    public void addDeviceToChannel(SCChannelData channel, DeviceAccess deviceAccess, DeviceData myDevice) throws DataboardAPIException {
        JSONObject jsonDeviceAccess = DataboardAPIJsonHelper.getJsonDeviceAccess(deviceAccess);

        JSONObject jsonParamHeaders = null;
        try {
            jsonParamHeaders = new JSONObject();
            jsonParamHeaders.put("Channel-Owner", myDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String method = URL + this.API_CHANNELS + "/" + channel.getChannelId() + "/devices";
        DataboardResponse databoardResponse = connection.makePostApiCall(method, jsonDeviceAccess, jsonParamHeaders);
        if( databoardResponse.code != HTTPResponseStatus.STATUS_CODE_OK) {
            parseError(databoardResponse);
        }
    }

    /**
     * The deviceAccess parameter is a DeviceData; its deviceId is the last path segment of the
     * DELETE.
     */
    public void removeDeviceFromChannel(SCChannelData channel, DeviceData deviceAccess, DeviceData myDevice) throws DataboardAPIException {
        JSONObject jsonParamHeaders = null;
        try {
            jsonParamHeaders = new JSONObject();
            jsonParamHeaders.put("Channel-Owner", myDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String method = URL + this.API_CHANNELS + "/" + channel.getChannelId() + "/devices/" + deviceAccess.deviceId;
        DataboardResponse databoardResponse = connection.makeDeleteApiCall(method, jsonParamHeaders);
        if( databoardResponse.code != HTTPResponseStatus.STATUS_CODE_OK) {
            parseError(databoardResponse);
        }
    }


    /**
     * Changes one device's actions in the channel with a PUT that sends only the actions array. A
     * JSONException while building the request ends as CODE_UNKNOWN_ERROR through
     * parseError(null).
     */
    public void updateDeviceFromChannel(SCChannelData channel, DeviceAccess deviceAccess, DeviceData myDevice) throws DataboardAPIException {
        try{
            JSONObject jsonParam = DataboardAPIJsonHelper.getJsonDeviceAccess(deviceAccess);
            // the device name goes in the URL path instead of the body
            jsonParam.remove("name");

            JSONObject jsonParamHeaders = new JSONObject();
            jsonParamHeaders.put("Channel-Owner", myDevice.deviceId);

            String method = URL + this.API_CHANNELS + "/" + channel.getChannelId() + "/devices/" + deviceAccess.device.deviceId;
            DataboardResponse databoardResponse = connection.makePutApiCall(method, jsonParam, jsonParamHeaders);
            if( databoardResponse.code != HTTPResponseStatus.STATUS_CODE_OK) {
                parseError(databoardResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            parseError(null);
        }
    }


    /**
     * Replaces the channel's whole device list with a PUT. The body always contains myDevice,
     * added with both actions if the given list leaves it out, because getDeviceAccessJsonArray is
     * called with removing set to true. JSON errors end as CODE_UNKNOWN_ERROR.
     */
    public void replaceDevicesInChannel(SCChannelData channel, List<DeviceAccess> newDeviceAccesses, DeviceData myDevice) throws DataboardAPIException {
        try{
            JSONObject jsonParam = DataboardAPIJsonHelper.getParamsApiReplaceDevices(newDeviceAccesses, myDevice);

            JSONObject jsonParamHeaders = new JSONObject();
            jsonParamHeaders.put("Channel-Owner", myDevice.deviceId);

            String method = URL + API_CHANNELS + "/" + channel.getChannelId() + "/devices";
            DataboardResponse databoardResponse = connection.makePutApiCall(method, jsonParam, jsonParamHeaders);
            if( databoardResponse.code != HTTPResponseStatus.STATUS_CODE_OK) {
                parseError(databoardResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            parseError(null);
        }
    }

    /**
     * Never returns normally; it always throws. A null response or body (a failed request), or an
     * error body that cannot be parsed, gives CODE_UNKNOWN_ERROR with no message.
     */
    private void parseError(DataboardResponse databoardResponse) throws DataboardAPIException {
        DataboardAPIException exception = new DataboardAPIException();
        try {
            if (databoardResponse == null || databoardResponse.bodyString == null) {
                exception.code = DataboardAPIException.CODE_UNKNOWN_ERROR;
                throw exception;
            } else {
                // The error body is read as {"err": {"status": int, "message": string}}; status
                // becomes the code, e.g. status 6001 gives CODE_DUPLICATED_CHANNEL.
                JSONObject jsonResponse = new JSONObject(databoardResponse.bodyString);
                JSONObject jsonError = jsonResponse.getJSONObject("err");
                int code = jsonError.getInt("status");
                String message = jsonError.getString("message");

                // If status or message is missing, the catch below throws the first exception
                // instead, with only CODE_UNKNOWN_ERROR set.
                exception = new DataboardAPIException();
                exception.code = code;
                exception.message = message;
                throw exception;
            }
        } catch (JSONException e1) {
            exception.code = DataboardAPIException.CODE_UNKNOWN_ERROR;
            throw exception;
        }
    }
}
