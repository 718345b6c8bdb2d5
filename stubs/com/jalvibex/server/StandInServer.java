// Stand-in for the SDK's server: the JDK's HTTP server on a loopback port, serving the apps that it is given (app
// token and platform): sessions, reports and each app's feedback conversation. Its fields are what it holds.
package com.jalvibex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.module.ModuleDescriptor.Version;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
    public String minSdkVersion = "1.0.0";
    public int errorStatus = 200; // HTTP status of a reply that carries an error
    public final Map<String, String> apps = new HashMap<>(); // app token -> platform
    public final Set<String> switchedOff = new HashSet<>();
    public final Map<String, String> sessions = new HashMap<>(); // access token -> app token
    public final List<JsonObject> reports = new ArrayList<>();
    public final Map<String, List<JsonObject>> conversations = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;

    // Returns the address to give the SDK as jalvibex.endpoint.
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/v1/", this::handle);
        http.start();
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addReply(String appToken, String text) {
        addMessage(appToken, text, true);
    }

    private void addMessage(String appToken, String text, boolean support) {
        List<JsonObject> conversation = conversations.computeIfAbsent(appToken, key -> new ArrayList<>());
        JsonObject message = new JsonObject();
        message.addProperty("id", conversation.size() + 1);
        message.addProperty("text", text);
        message.addProperty("support", support);
        conversation.add(message);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonObject in = post ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class) : new JsonObject();
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.startsWith("access_token=")) {
            in.addProperty("access_token", query.substring("access_token=".length()));
        }
        String path = exchange.getRequestURI().getPath();
        String app = in.has("access_token") ? sessions.get(in.get("access_token").getAsString()) : null;
        JsonObject out = new JsonObject();
        int error = 0;
        if (path.endsWith("/sessions")) {
            error = createSession(in, out);
        } else if (app == null) {
            error = 10401; // no valid access token
        } else if (path.endsWith("/reports")) {
            reports.add(in);
        } else if (post) {
            addMessage(app, in.get("text").getAsString(), false);
        } else {
            out.add("messages", gson.toJsonTree(conversations.getOrDefault(app, new ArrayList<>())));
        }
        out.addProperty("ok", error == 0);
        if (error != 0) {
            JsonObject details = new JsonObject();
            details.addProperty("code", error);
            out.add("error", details);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(error == 0 ? 200 : errorStatus, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private int createSession(JsonObject in, JsonObject out) {
        String appToken = in.get("app_token").getAsString();
        JsonObject environment = in.getAsJsonObject("environment");
        if (!apps.containsKey(appToken)) {
            return 14019;
        }
        if (switchedOff.contains(appToken)) {
            return 99099;
        }
        if (!apps.get(appToken).equals(environment.get("platform").getAsString())) {
            return 11004;
        }
        if (Version.parse(environment.get("sdk_version").getAsString()).compareTo(Version.parse(minSdkVersion)) < 0) {
            return 99098;
        }
        String accessToken = UUID.randomUUID().toString();
        sessions.put(accessToken, appToken);
        JsonObject result = new JsonObject();
        result.addProperty("access_token", accessToken);
        out.add("result", result);
        return 0;
    }
}
