package com.alibaba.gov.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server: a small local HTTP server (JDK httpserver) answering the
 * endpoints the app calls, each answer computed from the request. It keeps the tokens (gsid) it has
 * issued; a login, ticket or authorisation by token needs one of them.
 */
public class BackendServer {

    private static final Map<String, String> sUserIdByToken = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    /**
     * Starts the server at the host and port of baseHost (once; later calls do nothing), unless
     * one already listens there.
     */
    public static synchronized void start(String baseHost) throws IOException {
        if (null != sServer) {
            return;
        }
        URI uri = URI.create(baseHost);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException e) {
            // Another run on this machine serves the same endpoints there already.
            return;
        }
        server.createContext("/app/splash", json(new Api() {
            @Override
            public JSONObject answer(HttpExchange exchange, Map<String, String> query, JSONObject body) {
                String appId = query.get("appId");
                if (isEmpty(appId)) {
                    return fail(400, "appId missing");
                }
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                JSONObject splash = new JSONObject();
                splash.put("id", "splash-" + appId);
                splash.put("img", base + "/static/splash.png");
                splash.put("url", base + "/activity/" + appId);
                splash.put("times", 3);
                return ok(splash);
            }
        }));
        server.createContext("/static/splash.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", splashPicture());
            }
        });
        server.createContext("/sso/config", json(new Api() {
            @Override
            public JSONObject answer(HttpExchange exchange, Map<String, String> query, JSONObject body) {
                String appId = query.get("appId");
                if (isEmpty(appId)) {
                    return fail(400, "appId missing");
                }
                JSONObject item = new JSONObject();
                item.put("urlPrefix", "https://mapi.zjzwfw.gov.cn/web/mgop/gov-open/zj/");
                item.put("params", new JSONObject(Map.<String, Object>of("appId", appId)));
                item.put("checkParamKey", "ticket");
                JSONArray items = new JSONArray();
                items.add(item);
                return ok(items);
            }
        }));
        server.createContext("/sso/login", json(new Api() {
            @Override
            public JSONObject answer(HttpExchange exchange, Map<String, String> query, JSONObject body) {
                JSONObject refusal = checkToken(body.getString("token"));
                if (null != refusal) {
                    return refusal;
                }
                if (isEmpty(body.getString("url"))) {
                    return fail(400, "url missing");
                }
                JSONObject data = new JSONObject();
                data.put("ticket", "ST-" + digest(body.getString("token") + body.getString("url")));
                return ok(data);
            }
        }));
        server.createContext("/sso/ticket", json(new Api() {
            @Override
            public JSONObject answer(HttpExchange exchange, Map<String, String> query, JSONObject body) {
                JSONObject refusal = checkToken(body.getString("token"));
                if (null != refusal) {
                    return refusal;
                }
                if (isEmpty(body.getString("appId"))) {
                    return fail(400, "appId missing");
                }
                JSONObject data = new JSONObject();
                data.put("ticketId", "TK-" + digest(body.getString("appId") + body.getString("token")));
                return ok(data);
            }
        }));
        server.createContext("/sso/auth", json(new Api() {
            @Override
            public JSONObject answer(HttpExchange exchange, Map<String, String> query, JSONObject body) {
                String userId;
                if ("2".equals(body.getString("mode"))) {
                    if (isEmpty(body.getString("idcard")) || isEmpty(body.getString("name"))) {
                        return fail(1002, "未授权：缺少身份证号或姓名");
                    }
                    userId = "U" + digest(body.getString("idcard") + body.getIntValue("accountType"));
                } else {
                    userId = sUserIdByToken.get(String.valueOf(body.getString("token")));
                    if (null == userId) {
                        return fail(1002, "未授权：账号未登录");
                    }
                }
                String gsid = UUID.randomUUID().toString().replace("-", "");
                sUserIdByToken.put(gsid, userId);
                JSONObject data = new JSONObject();
                data.put("gsid", gsid);
                data.put("userid", userId);
                return ok(data);
            }
        }));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        sServer = server;
    }

    private interface Api {
        JSONObject answer(HttpExchange exchange, Map<String, String> query, JSONObject body);
    }

    private static HttpHandler json(final Api api) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
                JSONObject answer = api.answer(exchange, query(exchange.getRequestURI().getRawQuery()), body);
                send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static JSONObject checkToken(String token) {
        if (isEmpty(token)) {
            return fail(1001, "未登录");
        }
        if (!sUserIdByToken.containsKey(token)) {
            return fail(1003, "登录已过期");
        }
        return null;
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("success", false);
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (null != rawQuery) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static boolean isEmpty(String value) {
        return null == value || value.isEmpty();
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", hash[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The splash picture: a plain blue placeholder.
     */
    private static byte[] splashPicture() throws IOException {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x1E6FFF));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
