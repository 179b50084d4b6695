package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's backend server, on this machine. It records every event it receives,
 * keeps player data and game state per uid, answers from stubs/server/backend-data.json and serves
 * the files under stubs/server (images).
 */
public class BackendServer {

    private static final Path FOLDER = Paths.get("stubs/server");

    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    public final JSONObject data;
    private final Map<String, JSONObject> playerData = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> gameStates = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BackendServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(FOLDER.resolve("backend-data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            if ("GET".equals(exchange.getRequestMethod())) {
                Path file = FOLDER.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                answer = file.startsWith(FOLDER) && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
                status = answer.length > 0 ? 200 : 404;
            } else {
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                JSONObject event = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
                received.add(event);
                JSONObject response = answer(event);
                answer = response == null ? new byte[0] : response.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
            status = 400;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject state(String uid) {
        return gameStates.computeIfAbsent(uid, key -> new JSONObject());
    }

    private JSONObject answer(JSONObject event) throws JSONException {
        String name = event.getString("name");
        JSONObject eventData = event.optJSONObject("data") != null ? event.getJSONObject("data") : new JSONObject();
        String uid = eventData.optString("uid");
        switch (name) {
            case "requestConfig":
                return response(name, "config", data.getJSONObject("config"));
            case "requestPackages":
                return response(name, "packages", data.getJSONObject("packages"));
            case "requestGameData":
                return response(name, "gameData", data.getJSONObject("gameData"));
            case "updatePlayerData":
                playerData.put(uid, new JSONObject().put("wallet", eventData.get("wallet")).put("inventory", eventData.get("inventory")));
                return null;
            case "requestPlayerData":
                return playerData.containsKey(uid) ? response(name, "playerData", playerData.get(uid)) : null;
            case "updateGameState":
                state(uid).put(eventData.getString("access"), eventData.getString("data"));
                return null;
            case "requestGameState":
                return response(name, "gameState", new JSONObject().put("private", state(uid).optString("private"))
                        .put("public", state(uid).optString("public")));
            case "requestOtherUsersGameState":
                String user = eventData.getString("user");
                return response(name, "otherUsersGameState", new JSONObject().put("user", user)
                        .put("data", state(user).optString(eventData.getString("type"))));
            case "requestSplashscreen":
                return response(name, "splashscreen", new JSONObject().put("url", data.getJSONObject("pages").optString("splashscreen")));
            case "requestDailyBonus":
                return response(name, "dailyBonus", new JSONObject().put("url", data.getJSONObject("pages").optString("dailyBonus")));
            case "advertisementInit":
                return response(name, "advertisement", new JSONObject().put("providers", data.getJSONArray("adProviders")));
            default:
                return null;
        }
    }

    private static JSONObject response(String name, String type, JSONObject responseData) throws JSONException {
        return new JSONObject().put("name", name).put("type", type).put("action", "response").put("data", responseData);
    }
}
