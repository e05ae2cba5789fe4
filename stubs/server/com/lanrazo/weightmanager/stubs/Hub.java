package com.lanrazo.weightmanager.stubs;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SignalR hub of the server stand-in (see StubServer): the JSON hub protocol over WebSockets,
 * after the client's negotiate call. It only pushes invocations to its clients and keeps them
 * alive with pings; it takes no invocations from them.
 */
final class Hub {
    private static final String RS = "\u001e";

    private final Set<WebSocket> clients = ConcurrentHashMap.newKeySet();

    /** Answers POST {hub}/negotiate?negotiateVersion=1: WebSockets only, the token as the id. */
    MockResponse negotiate(String token) throws JSONException {
        JSONObject transport = new JSONObject()
                .put("transport", "WebSockets")
                .put("transferFormats", new JSONArray().put("Text").put("Binary"));
        JSONObject body = new JSONObject()
                .put("connectionId", token)
                .put("connectionToken", token)
                .put("negotiateVersion", 1)
                .put("availableTransports", new JSONArray().put(transport));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** Answers GET {hub}?id=token with the WebSocket upgrade. */
    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                // The Java client sends its text messages in binary frames.
                onMessage(socket, bytes.utf8());
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                for (String record : text.split(RS)) {
                    if (record.isEmpty()) {
                        continue;
                    }
                    try {
                        JSONObject message = new JSONObject(record);
                        if (message.has("protocol")) {
                            // Handshake request: an empty object accepts it.
                            socket.send("{}" + RS);
                            clients.add(socket);
                        } else if (message.optInt("type") == 7) {
                            clients.remove(socket);
                            socket.close(1000, null);
                        }
                    } catch (JSONException e) {
                        socket.close(1002, "bad message");
                    }
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                clients.remove(socket);
                socket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                clients.remove(socket);
            }
        });
    }

    /** Sends an invocation of target with these arguments to every connected client. */
    void send(String target, Object... arguments) {
        JSONArray list = new JSONArray();
        for (Object argument : arguments) {
            list.put(argument);
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", 1).put("target", target).put("arguments", list);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        for (WebSocket socket : clients) {
            socket.send(message + RS);
        }
    }

    /** Keeps each client's server timeout from firing. */
    void ping() {
        for (WebSocket socket : clients) {
            socket.send("{\"type\":6}" + RS);
        }
    }

    void close() {
        for (WebSocket socket : clients) {
            socket.close(1000, null);
        }
        clients.clear();
    }
}
