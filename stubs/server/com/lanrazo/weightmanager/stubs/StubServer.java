/*
 * A stand-in for the app's own server and its weighing balances, which can't be had here.
 *
 * It starts in-process for tests and answers, from the data of stubserver-data.json that it holds
 * and changes in memory: the REST api the app calls, its SignalR hubs (Hub/Alertar and
 * hub/Confirmar) and the balances, which listen on port 8888 of their own loopback ips, keep each
 * frame line they receive and confirm it through hub/Confirmar.
 */
package com.lanrazo.weightmanager.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads every table of the data file into memory, with the ${today} and ${yesterday} placeholders
 * replaced by real dates, then serves it through a MockWebServer whose dispatcher hands each
 * request to answer. That method checks the two hub paths first (negotiate, then the WebSocket
 * upgrade) and reads the body. Under the server's own lock it handles the login POST, rejects any
 * other request that lacks a Bearer token issued by that login, and routes the rest by method and
 * action to list, show, store, edit and delete. Rows stay flat in the tables, and view rebuilds
 * the nested shape for each reply. Each balance row gets a listening socket on its ip and a daemon
 * thread that records every line it receives and pushes the matching confirmation through
 * hub/Confirmar.
 */
public final class StubServer {
    private static final int BALANCE_PORT = 8888;
    private static final String ALERT_HUB = "Hub/Alertar";
    private static final String CONFIRM_HUB = "hub/Confirmar";
    /** The keys that a `text` query value is looked for in. */
    private static final String[] TEXT_KEYS = {"nombre", "apellido", "descripcion", "codigo", "dni", "ip"};
    private static final Pattern FIELD = Pattern.compile("<([^<>]*)>");

    /** Table name to its rows, kept flat: a row names another row by a key "xId". */
    private final Map<String, JSONArray> tables = new HashMap<>();
    /** Login token to user id. */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, Hub> hubs = new LinkedHashMap<>();
    /** Balance ip to the frame lines it received. */
    private final Map<String, List<String>> frames = new ConcurrentHashMap<>();
    private final List<ServerSocket> balanceSockets = new ArrayList<>();
    private final List<Thread> balanceThreads = new ArrayList<>();
    private final MockWebServer http = new MockWebServer();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "stub-hub-ping");
        thread.setDaemon(true);
        return thread;
    });

    private StubServer() {
    }

    /** Loads the data, then starts HTTP on 127.0.0.1 on a free port, the hubs and the balances. */
    public static StubServer start() {
        StubServer server = new StubServer();
        try {
            server.load();
            server.open();
        } catch (IOException | JSONException e) {
            server.stop();
            throw new IllegalStateException("The stub server did not start", e);
        }
        return server;
    }

    /** The server url as the app stores it, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getPort() + "/";
    }

    /** Closes the hubs' clients, the HTTP server and the balances' sockets, and ends their threads. */
    public void stop() {
        pinger.shutdownNow();
        for (Hub hub : hubs.values()) {
            hub.close();
        }
        try {
            http.shutdown();
        } catch (IOException e) {
            // Its sockets are closed even when its threads were slow to end.
        }
        for (ServerSocket socket : balanceSockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
        for (Thread thread : balanceThreads) {
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sends ReceiveNotification(title, body, data) to every client of Hub/Alertar. */
    public void sendAlert(String title, String body, String data) {
        hubs.get(ALERT_HUB).send("ReceiveNotification", title, body, data);
    }

    /** The frame lines the balance on this ip received, oldest first. */
    public List<String> frames(String ip) {
        return new ArrayList<>(frames.getOrDefault(ip, Collections.emptyList()));
    }

    /** A copy of a table's current rows, flat, as held (e.g. "configuracion", "turno"). */
    public synchronized JSONArray rows(String table) {
        try {
            return new JSONArray(tables.getOrDefault(table, new JSONArray()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load() throws IOException, JSONException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver-data.json")) {
            if (in == null) {
                throw new IOException("stubserver-data.json is not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("${today}", LocalDate.now().toString())
                    .replace("${yesterday}", LocalDate.now().minusDays(1).toString());
            JSONObject data = new JSONObject(text);
            for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                String name = names.next();
                tables.put(name, data.getJSONArray(name));
            }
        }
    }

    private void open() throws IOException, JSONException {
        hubs.put(ALERT_HUB, new Hub());
        hubs.put(CONFIRM_HUB, new Hub());
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        http.start(InetAddress.getByName("127.0.0.1"), 0);
        pinger.scheduleAtFixedRate(() -> hubs.values().forEach(Hub::ping), 5, 5, TimeUnit.SECONDS);

        JSONArray balances = tables.get("balanza");
        for (int i = 0; i < balances.length(); i++) {
            listen(balances.getJSONObject(i).getInt("id"), balances.getJSONObject(i).getString("ip"));
        }
    }

    // ---- balances

    private void listen(int balanceId, String ip) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(ip), BALANCE_PORT));
        balanceSockets.add(socket);
        frames.put(ip, new CopyOnWriteArrayList<>());
        Thread thread = new Thread(() -> accept(socket, balanceId, ip), "stub-balance-" + ip);
        thread.setDaemon(true);
        thread.start();
        balanceThreads.add(thread);
    }

    /** Reads each connection's lines (the app sends one per connection) until stop() closes the socket. */
    private void accept(ServerSocket socket, int balanceId, String ip) {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(5000);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    frames.get(ip).add(line);
                    confirm(balanceId, line);
                }
            } catch (IOException | JSONException | NumberFormatException e) {
                // stop() closed the socket, or the sender went away or sent a bad frame.
            }
        }
    }

    /**
     * Frames as socket/SocketModel.java builds them, fields in angle brackets:
     * ***3*<device ip><setting id><event><balance ip>..., ***5*<device ip><shift id><event><balance ip><state><>,
     * ***4*<device ip><operator dni><event><balance ip><operator name>.
     */
    private void confirm(int balanceId, String frame) throws JSONException {
        List<String> fields = new ArrayList<>();
        Matcher matcher = FIELD.matcher(frame);
        while (matcher.find()) {
            fields.add(matcher.group(1));
        }
        Hub hub = hubs.get(CONFIRM_HUB);
        if (frame.startsWith("***3*")) {
            hub.send("EnvioConfiguracionTeclado", balanceId);
        } else if (frame.startsWith("***5*") && fields.size() > 1) {
            JSONObject shift = new JSONObject()
                    .put("BalanzaId", balanceId)
                    .put("TurnoId", Integer.parseInt(fields.get(1)));
            hub.send("AperturarTurno", shift.toString());
        } else if (frame.startsWith("***4*") && fields.size() > 1) {
            JSONObject operator = new JSONObject()
                    .put("OperadorDni", fields.get(1))
                    .put("BalanzaId", balanceId);
            hub.send("EnvioOperario", operator.toString());
        }
    }

    // ---- HTTP

    private MockResponse answer(RecordedRequest request) {
        try {
            String target = request.getPath().substring(1);
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            for (Map.Entry<String, Hub> hub : hubs.entrySet()) {
                if (path.equals(hub.getKey() + "/negotiate")) {
                    return hub.getValue().negotiate(UUID.randomUUID().toString());
                }
                if (path.equals(hub.getKey())) {
                    return hub.getValue().upgrade();
                }
            }
            String text = request.getBody().readUtf8();
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (this) {
                if (path.equals("api/auth/user") && request.getMethod().equals("POST")) {
                    return login(body);
                }
                String authorization = request.getHeader("Authorization");
                if (authorization == null || !authorization.startsWith("Bearer ")
                        || !tokens.containsKey(authorization.substring("Bearer ".length()))) {
                    return error("No autorizado").setResponseCode(401);
                }
                Map<String, String> query = query(mark < 0 ? "" : target.substring(mark + 1));
                return rest(request.getMethod(), path.split("/"), query, body);
            }
        } catch (JSONException | RuntimeException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static Map<String, String> query(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int mark = pair.indexOf('=');
            if (mark > 0) {
                values.put(pair.substring(0, mark),
                        URLDecoder.decode(pair.substring(mark + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private MockResponse login(JSONObject body) throws JSONException {
        JSONArray users = tables.get("usuario");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("usuario").equals(body.optString("usuario"))
                    && user.getString("contrasena").equals(body.optString("contrasena"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.getInt("id"));
                return ok(new JSONObject().put("usuario", view("usuario", user)).put("token", token));
            }
        }
        return error("Usuario o contraseña incorrectos");
    }

    /**
     * api/{table}[/all/{page}/{limit}][?filters] (GET), api/{table}/show/{id} (GET),
     * api/{table}/store (POST), api/{table}/edit/{id} and api/{table}/delete/{id} (PUT),
     * api/{table}/search (POST, body Text, Page, Limit).
     */
    private MockResponse rest(String method, String[] parts, Map<String, String> query, JSONObject body)
            throws JSONException {
        String table = parts.length > 1 ? parts[1].toLowerCase(Locale.ROOT) : "";
        if (!parts[0].equals("api") || !tables.containsKey(table)) {
            return new MockResponse().setResponseCode(404);
        }
        String action = parts.length > 2 ? parts[2] : "all";
        int number = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
        switch (method + " " + action) {
            case "GET all":
                return list(table, query, number, parts.length > 4 ? Integer.parseInt(parts[4]) : 100);
            case "POST search":
                Map<String, String> text = Collections.singletonMap("text", body.optString("Text"));
                return list(table, text, body.optInt("Page", 1), body.optInt("Limit", 100));
            case "GET show":
                JSONObject row = byId(table, number);
                return row == null ? error("No existe el registro " + number) : ok(view(table, row));
            case "POST store":
                return ok(store(table, body));
            case "PUT edit":
                return edit(table, number, body);
            case "PUT delete":
                return delete(table, number);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse list(String table, Map<String, String> query, int page, int limit) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = tables.get(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = view(table, rows.getJSONObject(i));
            if (matches(table, row, query)) {
                found.add(row);
            }
        }
        if (table.equals("turno")) {
            // The app reads the first shift as the hallway's current one: newest first.
            Collections.reverse(found);
        }
        JSONArray results = new JSONArray();
        for (int i = Math.max(0, (page - 1) * limit); i < Math.min(found.size(), page * limit); i++) {
            results.put(found.get(i));
        }
        if (results.length() == 0 && table.equals("turno")) {
            return error("No existe turno para la sala y fecha");
        }
        if (results.length() == 0 && table.equals("dispositivo")) {
            return error("El usuario no tiene dispositivos registrados");
        }
        return json(new JSONObject().put("status", "ok").put("results", results));
    }

    /**
     * A value 0, "" or missing is no filter; `text`, trimmed (a scanned code ends in a newline),
     * is contained in a name; `x` is the row's xId.
     */
    private boolean matches(String table, JSONObject row, Map<String, String> query) {
        for (Map.Entry<String, String> filter : query.entrySet()) {
            String key = filter.getKey();
            String value = filter.getValue();
            if (value.isEmpty() || value.equals("0")) {
                continue;
            }
            if (key.equals("text")) {
                if (!hasText(row, value.trim())) {
                    return false;
                }
            } else if (key.equals("producccion")) {
                if (!row.optString("fechaProduccion").startsWith(value)) {
                    return false;
                }
            } else if (!value.equals(key.equals(table) ? row.optString("id") : find(row, key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasText(JSONObject row, String text) {
        String wanted = text.toLowerCase(Locale.ROOT);
        for (String key : TEXT_KEYS) {
            if (row.optString(key).toLowerCase(Locale.ROOT).contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** The row's key+"Id" or key, or else the first one found in its nested rows (a balance's sala). */
    private static String find(JSONObject row, String key) {
        if (row.has(key + "Id")) {
            return row.optString(key + "Id");
        }
        if (row.has(key) && !(row.opt(key) instanceof JSONObject)) {
            return row.optString(key);
        }
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            Object value = row.opt(keys.next());
            if (value instanceof JSONObject) {
                String found = find((JSONObject) value, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds a row with the next id; keys the body lacks get an empty value of the table's kind. */
    private JSONObject store(String table, JSONObject body) throws JSONException {
        JSONObject row = normalize(body);
        JSONArray rows = tables.get(table);
        int last = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject other = rows.getJSONObject(i);
            last = Math.max(last, other.getInt("id"));
            for (Iterator<String> keys = other.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!row.has(key)) {
                    Object kind = other.opt(key);
                    row.put(key, kind instanceof String ? "" : kind instanceof Number ? 0 : JSONObject.NULL);
                }
            }
        }
        row.put("id", last + 1);
        rows.put(row);
        return view(table, row);
    }

    private MockResponse edit(String table, int id, JSONObject body) throws JSONException {
        JSONObject changes = normalize(body);
        if (changes.has("id") && intOf(changes.opt("id")) != id) {
            return error("El id " + changes.opt("id") + " no coincide con el de la ruta " + id);
        }
        JSONObject row = byId(table, id);
        if (row == null) {
            return error("No existe el registro " + id);
        }
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, changes.opt(key));
        }
        row.put("id", id);
        return ok(view(table, row));
    }

    private MockResponse delete(String table, int id) throws JSONException {
        JSONArray rows = tables.get(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                JSONObject deleted = view(table, rows.getJSONObject(i));
                rows.remove(i);
                return ok(deleted);
            }
        }
        return error("No existe el registro " + id);
    }

    /** Body keys as the app sends them ("TurnoId", "DimensionesId") to the stored ones ("turnoId"). */
    private static JSONObject normalize(JSONObject body) throws JSONException {
        JSONObject row = new JSONObject();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(Character.toLowerCase(key.charAt(0)) + key.substring(1), body.opt(key));
        }
        return row;
    }

    /**
     * A row in the shape the app's models read: each "xId" also as a nested row "x" (null when
     * none), a user without its password, a device's user as {id, usuario, token}, a balance with
     * its operators (newest first).
     */
    private JSONObject view(String table, JSONObject row) throws JSONException {
        JSONObject view = new JSONObject(row.toString());
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String name = key.endsWith("Id") ? key.substring(0, key.length() - 2) : "";
            String other = name.toLowerCase(Locale.ROOT);
            if (!name.isEmpty() && tables.containsKey(other) && !other.equals("usuario")) {
                JSONObject nested = byId(other, intOf(row.opt(key)));
                view.put(name, nested == null ? JSONObject.NULL : view(other, nested));
            }
        }
        view.remove("contrasena");
        if (table.equals("dispositivo")) {
            JSONObject user = byId("usuario", intOf(row.opt("usuarioId")));
            view.put("usuario", user == null ? JSONObject.NULL : new JSONObject()
                    .put("id", user.getInt("id"))
                    .put("usuario", view("usuario", user))
                    .put("token", row.optString("token")));
        }
        if (table.equals("balanza")) {
            JSONArray operators = new JSONArray();
            JSONArray links = tables.get("balanzaoperario");
            for (int i = links.length() - 1; i >= 0; i--) {
                JSONObject link = links.getJSONObject(i);
                if (intOf(link.opt("balanzaId")) == row.getInt("id")) {
                    JSONObject operator = byId("operador", intOf(link.opt("operadorId")));
                    operators.put(new JSONObject(link.toString())
                            .put("operador", operator == null ? JSONObject.NULL : operator));
                }
            }
            view.put("balanzaOperarios", operators);
        }
        return view;
    }

    private JSONObject byId(String table, int id) throws JSONException {
        JSONArray rows = tables.get(table);
        for (int i = 0; i < rows.length(); i++) {
            if (id != 0 && rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** Ids arrive as numbers or as text ("12"); anything else is no id. */
    private static int intOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MockResponse ok(JSONObject result) throws JSONException {
        return json(new JSONObject().put("status", "ok").put("result", result));
    }

    private static MockResponse error(String text) throws JSONException {
        return json(new JSONObject().put("status", "error").put("error", text));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
