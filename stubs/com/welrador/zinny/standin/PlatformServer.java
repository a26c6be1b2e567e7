/*
 * Stand-in for the game's platform server (infodesk, auth, player, push, agreement and promotion
 * routes). A small HTTP server on 127.0.0.1 that keeps its state in memory; the run sets the
 * infodesk and restrictions on it directly and reads back what the SDK sent.
 */
package com.welrador.zinny.standin;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONValue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlatformServer {
    private static HttpServer server;
    private static String serverUrl;
    private static Map<String, Object> infodesk;
    private static int lastPlayerId;
    /** players by "idpCode:idpUserId" (a connected account points at the same record) */
    private static final Map<String, Map<String, Object>> players = new HashMap<>();
    private static final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private static final Map<String, Map<String, Object>> restrictions = new HashMap<>();
    private static final List<Map<String, Object>> requests = new ArrayList<>();

    private PlatformServer() { }

    /**
     * Listens on the port of the context's zinny_sdk_server_url (waiting up to 3 minutes while
     * another process holds it); a second call only resets.
     */
    public static synchronized void start(Context context) throws Exception {
        String url = context.getString(context.getResources().getIdentifier("zinny_sdk_server_url", "string", context.getPackageName()));
        long end = System.currentTimeMillis() + 180000;
        while (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(url).getPort()), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
                continue;
            }
            server.createContext("/", PlatformServer::handle);
            server.start();
        }
        serverUrl = url;
        reset();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets players, tokens, restrictions and requests; the infodesk goes back to its default. */
    public static synchronized void reset() {
        players.clear();
        tokens.clear();
        restrictions.clear();
        requests.clear();
        infodesk = new LinkedHashMap<>();
        infodesk.put("appUpdate", new LinkedHashMap<>());
        infodesk.put("notices", new ArrayList<>());
        infodesk.put("publisher", map("agreementUrl", serverUrl + "/agreement/page"));
        infodesk.put("sdk", map("isTeltaRix", true, "isReachTeltaRix", false, "useGoogleGame", false,
                "termsVersion", "1", "socialPushMessage", "", "socialPushReceiverCount", 0));
    }

    public static synchronized Map<String, Object> getInfodesk() {
        return infodesk;
    }

    /** Restricts the player of this idp user id: logins answer 462; a negative day is forever. */
    public static synchronized void restrict(String idpUserId, String reason, String message, long endTime, int day) {
        restrictions.put(idpUserId, map("restrReason", reason, "restrMessage", message, "restrEndTime", endTime, "restrDay", day));
    }

    /** Signs up a player for the idp account (as a login would) and gives its player id. */
    public static synchronized String registerPlayer(String idpCode, String idpUserId) {
        return (String) player(idpCode, idpUserId).get("playerId");
    }

    /** The player record (playerId, idpCode, idpUserId, unregistered), or null. */
    public static synchronized Map<String, Object> getPlayer(String idpCode, String idpUserId) {
        return players.get(idpCode + ":" + idpUserId);
    }

    /** What was posted to the uri, oldest first: maps of uri, appId, appSecret, zat and body. */
    public static synchronized List<Map<String, Object>> getRequests(String uri) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            if (request.get("uri").equals(uri)) {
                list.add(request);
            }
        }
        return list;
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            if (path.equals("/agreement/page")) {
                answer = "<html><head><title>Terms</title></head><body><a href=\"zinny://AgreementOk?E001=y&E002=y\">Agree</a></body></html>";
            } else {
                Object body = JSONValue.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String[] parts = path.substring(1).split("/", 2);
                String uri = parts[0] + "://" + (parts.length > 1 ? parts[1] : "");
                answer = answer(uri, exchange, body instanceof Map ? (Map<?, ?>) body : new HashMap<>());
                if (answer == null) {
                    status = 404;
                    answer = "not found";
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = e.toString();
        }
        byte[] data = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static synchronized String answer(String uri, HttpExchange exchange, Map<?, ?> body) {
        String zat = exchange.getRequestHeaders().getFirst("zat");
        requests.add(map("uri", uri, "appId", exchange.getRequestHeaders().getFirst("appId"),
                "appSecret", exchange.getRequestHeaders().getFirst("appSecret"), "zat", zat, "body", body));
        Map<String, Object> me = (zat == null) ? null : tokens.get(zat);

        if (uri.equals("infodesk://v2/infodesk")) {
            return reply(200, infodesk);
        }
        Map<?, ?> account = body.get("idpAccount") instanceof Map ? (Map<?, ?>) body.get("idpAccount") : body;
        String idpCode = String.valueOf(account.get("idpCode"));
        String idpUserId = String.valueOf(account.get("idpUserId"));
        if (uri.startsWith("auth://v2/auth/login")) {
            boolean known = getPlayer(idpCode, idpUserId) != null;
            Map<String, Object> player = player(idpCode, idpUserId);
            Map<String, Object> restriction = restrictions.get(idpUserId);
            if (restriction != null) {
                Map<String, Object> content = map("playerId", player.get("playerId"));
                content.putAll(restriction);
                return reply(462, content);
            }
            if (Boolean.TRUE.equals(player.get("unregistered"))) {
                if (!Boolean.TRUE.equals(body.get("restore"))) {
                    return reply(463, map("playerId", player.get("playerId")));
                }
                player.put("unregistered", false);
            }
            return login(player, !known);
        } else if (uri.startsWith("auth://v2/connect/")) {
            if (me == null) {
                return reply(401, null);
            }
            players.put(idpCode + ":" + idpUserId, me);
            return login(me, false);
        } else if (uri.equals("auth://v2/auth/unregister")) {
            if (me == null) {
                return reply(401, null);
            }
            me.put("unregistered", true);
            tokens.values().removeIf(p -> p == me);
            return reply(200, null);
        } else if (uri.equals("player://v2/player/getListWithIdpId")) {
            Map<String, Object> content = new LinkedHashMap<>();
            for (Object idpId : (List<?>) body.get("idpIds")) {
                Map<String, Object> player = getPlayer(idpCode, String.valueOf(idpId));
                if (player != null && !Boolean.TRUE.equals(player.get("unregistered"))) {
                    content.put(String.valueOf(idpId), map("playerId", player.get("playerId")));
                }
            }
            return reply(200, content);
        } else if (uri.equals("push://v2/push/sendByPlayerIds") || uri.equals("agreement://v2/agreement/save")
                || uri.equals("promotion://v2/promotion/url")) {
            return reply(200, null);
        }
        return null;
    }

    private static Map<String, Object> player(String idpCode, String idpUserId) {
        Map<String, Object> player = getPlayer(idpCode, idpUserId);
        if (player == null) {
            player = map("playerId", String.valueOf(1000000 + (++lastPlayerId)), "idpCode", idpCode,
                    "idpUserId", idpUserId, "unregistered", false);
            players.put(idpCode + ":" + idpUserId, player);
        }
        return player;
    }

    private static String login(Map<String, Object> player, boolean firstLogin) {
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, player);
        return reply(200, map("playerId", player.get("playerId"), "accessToken", accessToken, "firstLogin", firstLogin));
    }

    private static String reply(int code, Object content) {
        return JSONValue.toJSONString(map("code", code, "desc", code == 200 ? "success" : "error " + code, "content", content));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
