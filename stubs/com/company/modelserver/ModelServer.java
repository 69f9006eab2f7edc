/*
 * Stand-in for the model server of standalone apps, which can't be had here: a plain HTTP server
 * on this machine that serves the app models of a folder, one file <appKey>.json each.
 *   GET /api/model/{appKey}/lastAppModelVersion/{coreVersion} -> {"lastCompatibleAppVersion":"<data.version of the model>"}
 *   GET /api/model/{appKey}/lastAppModel/{coreVersion}        -> the model file
 * An unknown app key answers 404. main() starts it by hand (arguments: port, folder; README).
 */
package com.company.modelserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelServer {

    private static final Pattern PATH = Pattern.compile("^/api/model/([^/]+)/(lastAppModelVersion|lastAppModel)/[^/]+$");

    private final HttpServer server;
    private final File folder;

    /**
     * Serves the models of the folder on 127.0.0.1 at the port.
     */
    public ModelServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        File model = matcher.matches() ? new File(folder, matcher.group(1) + ".json") : null;
        if (!"GET".equals(exchange.getRequestMethod()) || model == null || !model.isFile()) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String json = new String(Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8);
        if (matcher.group(2).equals("lastAppModel")) {
            answer(exchange, 200, json);
        } else {
            String version = new Gson().fromJson(json, JsonObject.class).getAsJsonObject("data").get("version").getAsString();
            answer(exchange, 200, new Gson().toJson(Collections.singletonMap("lastCompatibleAppVersion", version)));
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3335;
        File folder = new File(args.length > 1 ? args[1] : "src/main/res/raw");
        new ModelServer(port, folder).start();
        System.out.println("Model server on http://127.0.0.1:" + port + "/api serving " + folder.getAbsolutePath());
    }
}
