/*
 * Stand-in for the Databoard REST API, which can't be had here: a plain HTTP server on this machine that
 * keeps devices and channels in memory, with the paths and bodies DataboardAPIManager uses (base URL: the
 * setting matr_databoard_url_server, http://127.0.0.1:3336/api).
 *   POST /api/async/devices {applicationId, deviceId, metadata?}
 *        -> {"data":{"device":{name, metadata},"certificate":{"certificatePem", "keyPair":{"PrivateKey"}}}}
 *        (a new client certificate and key from DeviceCertificateIssuer on every call)
 *   PUT  /api/async/devices {applicationId, deviceId, metadata?}            -> {name, metadata}
 *   GET  /api/async/devices?applicationId=&metadata[key]=value...&type=     -> {"data":[{name, metadata}...]}
 *   GET  /api/async/channels?applicationId=&deviceName=  -> [channel...], the channels holding the device,
 *        each with that device's entry alone in "devices"
 *   POST /api/async/channels {name, description, type, applicationId, channelId, messageType, metadata?,
 *        devices:[{name, actions}]}                                         -> channel
 *   DELETE /api/async/channels/{id}                                         -> channel
 *   POST /api/async/channels/{id}/devices {name, actions}                   -> channel
 *   PUT  /api/async/channels/{id}/devices {devices:[{name, actions}]}       -> channel (the list replaced)
 *   PUT  /api/async/channels/{id}/devices/{deviceId} {actions}              -> channel
 *   DELETE /api/async/channels/{id}/devices/{deviceId}                      -> channel
 * channel = {channelId, name, description, type, applicationId, messageType, metadata, owner, devices}; the
 * owner (header Channel-Owner of the create) is the first device, with both actions. The calls that change a
 * channel need the owner in the header Channel-Owner.
 * Errors answer {"err":{"status":code,"message":text}}: 404 no such channel, 6001 channel name taken in the
 * application, 6004 caller is not the owner, 6005 a device twice in a list, 6006 device already in the
 * channel, 6009 no such device (registered, or in the channel).
 * No jobs are published to the devices' job topics. main() starts it by hand (arguments: port, CA
 * certificate, CA key; README).
 */
package com.company.databoard;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataboardServer {

    public static final int DEFAULT_PORT = 3336;
    public static final String DEFAULT_CA_CERTIFICATE = "src/test/resources/async/ca.crt";
    public static final String DEFAULT_CA_KEY = "src/test/resources/async/ca.key";

    public static final int CODE_DUPLICATED_CHANNEL = 6001;
    public static final int CODE_OWNER_REQUIRED = 6004;
    public static final int CODE_DEVICE_REPEATED = 6005;
    public static final int CODE_DEVICE_ALREADY_EXIST_IN_CHANNEL = 6006;
    public static final int CODE_DEVICE_DOES_NOT_EXIST = 6009;

    private static final Pattern CHANNEL_PATH = Pattern.compile("^/api/async/channels/([^/]+)(/devices(/([^/]+))?)?$");

    private final HttpServer server;
    private final DeviceCertificateIssuer issuer;
    /* Devices by application id, then by device id */
    private final Map<String, Map<String, Device>> devices = new HashMap<>();
    /* Channels by channel id */
    private final Map<String, Channel> channels = new LinkedHashMap<>();

    /**
     * Serves on 127.0.0.1 at the port; device certificates are signed with the CA read from the two
     * locations (file path, or class path resource, e.g. "async/ca.crt" and "async/ca.key").
     */
    public DataboardServer(int port, String caCertificateLocation, String caKeyLocation) throws IOException {
        issuer = new DeviceCertificateIssuer(caCertificateLocation, caKeyLocation);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/async/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Requests are handled one at a time, on the server's single thread.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = readBody(exchange);
        String caller = exchange.getRequestHeaders().getFirst("Channel-Owner");
        Matcher channelPath = CHANNEL_PATH.matcher(path);
        try {
            if (path.equals("/api/async/devices") && method.equals("POST")) {
                answer(exchange, 200, createDevice(body));
            } else if (path.equals("/api/async/devices") && method.equals("PUT")) {
                answer(exchange, 200, updateDevice(body));
            } else if (path.equals("/api/async/devices") && method.equals("GET")) {
                answer(exchange, 200, getDevices(query));
            } else if (path.equals("/api/async/channels") && method.equals("GET")) {
                answer(exchange, 200, getChannels(query));
            } else if (path.equals("/api/async/channels") && method.equals("POST")) {
                answer(exchange, 200, createChannel(body, caller));
            } else if (channelPath.matches()) {
                Channel channel = channels.get(channelPath.group(1));
                if (channel == null) {
                    throw new ApiError(404, 404, "Channel not found");
                }
                if (caller == null || !caller.equals(channel.owner)) {
                    throw new ApiError(403, CODE_OWNER_REQUIRED, "The channel owner is required");
                }
                String deviceId = channelPath.group(4);
                if (channelPath.group(2) == null && method.equals("DELETE")) {
                    channels.remove(channel.channelId);
                } else if (channelPath.group(2) != null && deviceId == null && method.equals("POST")) {
                    addDevice(channel, body);
                } else if (channelPath.group(2) != null && deviceId == null && method.equals("PUT")) {
                    channel.devices = deviceList(channel.applicationId, body.getAsJsonArray("devices"));
                } else if (deviceId != null && method.equals("PUT")) {
                    deviceInChannel(channel, deviceId);
                    channel.devices.put(deviceId, body.getAsJsonArray("actions"));
                } else if (deviceId != null && method.equals("DELETE")) {
                    deviceInChannel(channel, deviceId);
                    channel.devices.remove(deviceId);
                } else {
                    throw new ApiError(404, 404, "Not found");
                }
                answer(exchange, 200, channel.toJson(null));
            } else {
                throw new ApiError(404, 404, "Not found");
            }
        } catch (ApiError error) {
            JsonObject err = new JsonObject();
            err.addProperty("status", error.code);
            err.addProperty("message", error.getMessage());
            JsonObject json = new JsonObject();
            json.add("err", err);
            answer(exchange, error.httpStatus, json);
        }
    }

    /**
     * Registers the device, or registers it again (metadata replaced when sent), and issues it new
     * credentials.
     */
    private JsonElement createDevice(JsonObject body) {
        String applicationId = body.get("applicationId").getAsString();
        String deviceId = body.get("deviceId").getAsString();
        Device device = devices.computeIfAbsent(applicationId, k -> new LinkedHashMap<>())
                .computeIfAbsent(deviceId, k -> new Device(deviceId));
        if (body.has("metadata")) {
            device.metadata = body.get("metadata");
        }
        String[] credentials = issuer.issue(deviceId);

        JsonObject keyPair = new JsonObject();
        keyPair.addProperty("PrivateKey", credentials[1]);
        JsonObject certificate = new JsonObject();
        certificate.addProperty("certificatePem", credentials[0]);
        certificate.add("keyPair", keyPair);
        JsonObject data = new JsonObject();
        data.add("device", device.toJson());
        data.add("certificate", certificate);
        JsonObject json = new JsonObject();
        json.add("data", data);
        return json;
    }

    private JsonElement updateDevice(JsonObject body) throws ApiError {
        Device device = findDevice(body.get("applicationId").getAsString(), body.get("deviceId").getAsString());
        if (body.has("metadata")) {
            device.metadata = body.get("metadata");
        }
        return device.toJson();
    }

    /**
     * The devices of the application whose metadata holds every metadata[key]=value of the query; every
     * device counts as of type dynamic.
     */
    private JsonElement getDevices(Map<String, String> query) {
        JsonArray list = new JsonArray();
        for (Device device : devices.getOrDefault(query.get("applicationId"), new HashMap<>()).values()) {
            boolean matches = true;
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getKey().startsWith("metadata[") && entry.getKey().endsWith("]")) {
                    String key = entry.getKey().substring("metadata[".length(), entry.getKey().length() - 1);
                    JsonElement value = device.metadata.isJsonObject() ? device.metadata.getAsJsonObject().get(key) : null;
                    matches &= value != null && value.isJsonPrimitive() && value.getAsString().equals(entry.getValue());
                }
            }
            if (matches) {
                list.add(device.toJson());
            }
        }
        JsonObject json = new JsonObject();
        json.add("data", list);
        return json;
    }

    private JsonElement getChannels(Map<String, String> query) {
        String deviceName = query.get("deviceName");
        JsonArray list = new JsonArray();
        for (Channel channel : channels.values()) {
            if (channel.applicationId.equals(query.get("applicationId"))
                    && (deviceName == null || channel.devices.containsKey(deviceName))) {
                list.add(channel.toJson(deviceName));
            }
        }
        return list;
    }

    private JsonElement createChannel(JsonObject body, String owner) throws ApiError {
        if (owner == null) {
            throw new ApiError(400, CODE_OWNER_REQUIRED, "The channel owner is required");
        }
        String applicationId = body.get("applicationId").getAsString();
        String name = body.get("name").getAsString();
        for (Channel channel : channels.values()) {
            if (channel.applicationId.equals(applicationId) && channel.name.equals(name)) {
                throw new ApiError(409, CODE_DUPLICATED_CHANNEL, "Channel '" + name + "' already exists");
            }
        }
        Channel channel = new Channel();
        channel.channelId = body.get("channelId").getAsString();
        channel.name = name;
        channel.description = body.has("description") ? body.get("description").getAsString() : null;
        channel.type = body.has("type") ? body.get("type").getAsString() : null;
        channel.applicationId = applicationId;
        channel.messageType = body.get("messageType").getAsString();
        channel.metadata = body.has("metadata") ? body.get("metadata") : JsonNull.INSTANCE;
        channel.owner = owner;
        JsonArray bothActions = new JsonArray();
        bothActions.add("subscribe");
        bothActions.add("publish");
        channel.devices.put(owner, bothActions);
        channel.devices.putAll(deviceList(applicationId, body.getAsJsonArray("devices")));
        channels.put(channel.channelId, channel);
        return channel.toJson(null);
    }

    private void addDevice(Channel channel, JsonObject access) throws ApiError {
        String deviceId = access.get("name").getAsString();
        findDevice(channel.applicationId, deviceId);
        if (channel.devices.containsKey(deviceId)) {
            throw new ApiError(409, CODE_DEVICE_ALREADY_EXIST_IN_CHANNEL, "Device '" + deviceId + "' already exists in channel");
        }
        channel.devices.put(deviceId, access.getAsJsonArray("actions"));
    }

    /**
     * The accesses [{name, actions}] as a map by device id; each device must be registered, and listed
     * once.
     */
    private LinkedHashMap<String, JsonArray> deviceList(String applicationId, JsonArray accesses) throws ApiError {
        LinkedHashMap<String, JsonArray> list = new LinkedHashMap<>();
        if (accesses != null) {
            for (JsonElement element : accesses) {
                String deviceId = element.getAsJsonObject().get("name").getAsString();
                findDevice(applicationId, deviceId);
                if (list.put(deviceId, element.getAsJsonObject().getAsJsonArray("actions")) != null) {
                    throw new ApiError(400, CODE_DEVICE_REPEATED, "Device '" + deviceId + "' is repeated");
                }
            }
        }
        return list;
    }

    private Device findDevice(String applicationId, String deviceId) throws ApiError {
        Device device = devices.getOrDefault(applicationId, new HashMap<>()).get(deviceId);
        if (device == null) {
            throw new ApiError(404, CODE_DEVICE_DOES_NOT_EXIST, "Device '" + deviceId + "' does not exist");
        }
        return device;
    }

    private static void deviceInChannel(Channel channel, String deviceId) throws ApiError {
        if (!channel.devices.containsKey(deviceId)) {
            throw new ApiError(404, CODE_DEVICE_DOES_NOT_EXIST, "Device '" + deviceId + "' does not exist in channel");
        }
    }

    /**
     * Percent escapes are decoded; a '+' stays a '+', as the client sends its values unencoded.
     */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(decode(key), decode(value));
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static void answer(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String caCertificate = args.length > 1 ? args[1] : DEFAULT_CA_CERTIFICATE;
        String caKey = args.length > 2 ? args[2] : DEFAULT_CA_KEY;
        new DataboardServer(port, caCertificate, caKey).start();
        System.out.println("Databoard stand-in on http://127.0.0.1:" + port + "/api, device certificates signed by " + caCertificate);
    }

    private static class Device {
        final String name;
        JsonElement metadata = JsonNull.INSTANCE;

        Device(String name) {
            this.name = name;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("name", name);
            json.add("metadata", metadata);
            return json;
        }
    }

    private static class Channel {
        String channelId;
        String name;
        String description;
        String type;
        String applicationId;
        String messageType;
        JsonElement metadata;
        String owner;
        /* Actions by device id */
        LinkedHashMap<String, JsonArray> devices = new LinkedHashMap<>();

        /**
         * With a device id, "devices" holds that device's entry alone.
         */
        JsonObject toJson(String deviceId) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> entry : devices.entrySet()) {
                if (deviceId == null || deviceId.equals(entry.getKey())) {
                    JsonObject access = new JsonObject();
                    access.addProperty("name", entry.getKey());
                    access.add("actions", entry.getValue());
                    list.add(access);
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("channelId", channelId);
            json.addProperty("name", name);
            json.addProperty("description", description);
            json.addProperty("type", type);
            json.addProperty("applicationId", applicationId);
            json.addProperty("messageType", messageType);
            json.add("metadata", metadata);
            json.addProperty("owner", owner);
            json.add("devices", list);
            return json;
        }
    }

    private static class ApiError extends Exception {
        final int httpStatus;
        final int code;

        ApiError(int httpStatus, int code, String message) {
            super(message);
            this.httpStatus = httpStatus;
            this.code = code;
        }
    }
}
