/*
 * Serves a small JSON API over the JDK HTTP server, which only answers once start has been called
 * and drops all kept state when the object is discarded. The constructor reads the state,
 * district, tehsil and shop tree from the seed.json resource once, then maps each path to a
 * handler. Each handler parses the posted body as a JSON object, and any runtime exception,
 * whether from parsing or from a missing field, becomes a "Failed" "Bad request" answer. Every
 * reply goes out as HTTP 200 with a status of "Success" or "Failed". Registrations are kept by
 * IMEI, and a second registration for the same IMEI is refused. The fps_location path picks its
 * action from the body's keys: fps_id stores a pending record, route_id approves or rejects the
 * first pending record with that id, and anything else lists the pending records.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server, which can't be had here: a small JDK HTTP server on
 * 127.0.0.1:8089 (the app's API_BASE_URL). It serves the paths the app's string resources name,
 * from the states, districts, tehsils and FPS shops in seed.json, and keeps in memory the
 * registrations, the FPS records and the approvals it is sent. Lists answer under "data",
 * outcomes under "status" ("Success" or "Failed") and "message".
 * Run alone: mvn -q test-compile exec:java
 */
public class ApiServer {

    public static final int PORT = 8089;

    private final HttpServer server;
    private final JsonArray states;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final List<JsonObject> records = new ArrayList<>();

    public ApiServer() throws IOException {
        states = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("states");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/states", exchange -> answer(exchange, list(names(states, "state"))));
        server.createContext("/api/districts", handler(body -> {
            JsonObject state = find(states, "state_code", body.get("state_code"));
            return state == null ? outcome(false, "Unknown state") : list(names(state.getAsJsonArray("districts"), "district"));
        }));
        server.createContext("/api/tehsils", handler(body -> {
            JsonObject[] place = findPlace(body.get("district_code"), null);
            return place == null ? outcome(false, "Unknown district") : list(names(place[1].getAsJsonArray("tehsils"), "tehsil"));
        }));
        server.createContext("/api/register", handler(this::register));
        server.createContext("/api/fpshops", handler(this::login));
        server.createContext("/api/fps_location", handler(body -> body.has("fps_id") ? saveRecord(body)
                : body.has("route_id") ? approve(body) : pendingRecords()));
    }

    public static void main(String[] args) throws IOException {
        new ApiServer().start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + PORT + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The FPS records received, each with its route_id and its approval state.
     */
    public List<JsonObject> getRecords() {
        return records;
    }

    private JsonObject register(JsonObject body) {
        for (String key : new String[]{"state_code", "district_code", "tehsil_code", "user_name", "user_mobile_no", "mobile_imei"}) {
            if (!body.has(key) || body.get(key).isJsonNull()) {
                return outcome(false, "Missing " + key);
            }
        }
        if (users.containsKey(body.get("mobile_imei").getAsString())) {
            return outcome(false, "This device is already registered");
        }
        JsonObject[] place = findPlace(body.get("district_code"), body.get("tehsil_code"));
        if (place == null || place[2] == null || !place[0].get("state_code").equals(body.get("state_code"))) {
            return outcome(false, "Unknown tehsil");
        }
        users.put(body.get("mobile_imei").getAsString(), body);
        return outcome(true, "Registered");
    }

    /**
     * The user registered under the IMEI and the FPS shops of the user's tehsil; for an IMEI
     * nobody registered, a user whose mobile_imei is null.
     */
    private JsonObject login(JsonObject body) {
        JsonObject registered = body.has("imei") ? users.get(body.get("imei").getAsString()) : null;
        JsonObject user = new JsonObject();
        if (registered == null) {
            user.add("mobile_imei", JsonNull.INSTANCE);
            JsonObject answer = outcome(false, "Not registered");
            answer.add("user", user);
            return answer;
        }
        JsonObject[] place = findPlace(registered.get("district_code"), registered.get("tehsil_code"));
        for (String key : new String[]{"user_name", "user_mobile_no", "mobile_imei", "state_code", "district_code", "tehsil_code", "created_date"}) {
            user.add(key, registered.get(key));
        }
        user.add("state_name", place[0].get("state_name"));
        user.add("district_name", place[1].get("district_name"));
        user.add("tehsil_name", place[2].get("tehsil_name"));
        JsonObject answer = outcome(true, "Logged in");
        answer.add("user", user);
        answer.add("data", place[2].getAsJsonArray("fps"));
        return answer;
    }

    /**
     * Stores an FPS record; its route id is its capture time as yyyyMMdd_HHmmss.
     */
    private JsonObject saveRecord(JsonObject body) {
        String captured = body.get("captured_date_time").getAsString();
        body.addProperty("route_id", captured.substring(0, 19).replace("-", "").replace(":", "").replace('T', '_'));
        body.addProperty("approval", "pending");
        records.add(body);
        return outcome(true, "Saved");
    }

    private JsonObject approve(JsonObject body) {
        for (JsonObject record : records) {
            if (record.get("route_id").equals(body.get("route_id")) && record.get("approval").getAsString().equals("pending")) {
                record.addProperty("approval", body.get("is_approved").getAsBoolean() ? "approved" : "rejected");
                record.add("approval_remark", body.get("remarks"));
                return outcome(true, "Updated");
            }
        }
        return outcome(false, "Unknown route");
    }

    /**
     * One row per record neither approved nor rejected.
     */
    private JsonObject pendingRecords() {
        JsonArray rows = new JsonArray();
        for (JsonObject record : records) {
            if (record.get("approval").getAsString().equals("pending")) {
                JsonObject row = new JsonObject();
                row.add("route_id", record.get("route_id"));
                row.add("gp", record.get("tehsil_code"));
                row.add("work_type", record.get("fps_id"));
                row.addProperty("lat_lng", record.get("lattitude").getAsString() + "," + record.get("lagnitude").getAsString());
                row.add("timestamp", record.get("route_id"));
                row.add("comment", record.get("remark"));
                rows.add(row);
            }
        }
        JsonObject answer = list(rows);
        answer.addProperty("message", rows.size() + " pending");
        return answer;
    }

    /**
     * [state, district, tehsil] for the district code, the tehsil null when the code isn't one of
     * the district's; null for an unknown district.
     */
    private JsonObject[] findPlace(JsonElement districtCode, JsonElement tehsilCode) {
        for (JsonElement state : states) {
            JsonObject district = find(state.getAsJsonObject().getAsJsonArray("districts"), "district_code", districtCode);
            if (district != null) {
                return new JsonObject[]{state.getAsJsonObject(), district, find(district.getAsJsonArray("tehsils"), "tehsil_code", tehsilCode)};
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String key, JsonElement value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The code and name of each entry, as level_code and level_name.
     */
    private static JsonArray names(JsonArray array, String level) {
        JsonArray names = new JsonArray();
        for (JsonElement element : array) {
            JsonObject name = new JsonObject();
            name.add(level + "_code", element.getAsJsonObject().get(level + "_code"));
            name.add(level + "_name", element.getAsJsonObject().get(level + "_name"));
            names.add(name);
        }
        return names;
    }

    private static JsonObject outcome(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", success ? "Success" : "Failed");
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject list(JsonArray data) {
        JsonObject answer = outcome(true, "OK");
        answer.add("data", data);
        return answer;
    }

    private interface Answer {
        JsonObject to(JsonObject body);
    }

    /**
     * Reads the posted JSON object; a body that isn't one gets a "Failed" answer.
     */
    private static HttpHandler handler(Answer answer) {
        return exchange -> {
            JsonObject reply;
            try {
                reply = answer.to(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (RuntimeException e) {
                reply = outcome(false, "Bad request");
            }
            answer(exchange, reply);
        };
    }

    private static void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
