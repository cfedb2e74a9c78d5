/*
 * A stand-in for the SDK's config server and pay server, which can't be had here. One HTTP server
 * on 127.0.0.1 answers the config call (a form), serves the material files the config names, and
 * takes the three order calls (a JSON body). Everything (config, material hashes, orders) is kept
 * in memory.
 */
package com.ralrilor.app.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrilor.app.paylibrary.security.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private static final String RESOURCES = "/standin/";
    private static final String MATERIAL_PATH = "/material/file/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    /** Where material files are read from; null means the classpath folder standin/materials. */
    private final File materialDir;
    /** appid → SDKConfigBean JSON, with url and hash filled in for every material. */
    private final Map<String, String> configs = new HashMap<>();
    /** The material file names the config refers to; only these are served. */
    private final Set<String> materials = new HashSet<>();
    /** orderNum → order, oldest first. */
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** The fields each order call sends. One its JSON body leaves out was null, signed as "null". */
    private static final Map<String, List<String>> PAY_FIELDS = Map.of(
            "/order/save", List.of("clientId", "uid", "accessToken", "vipType", "clientType", "amount",
                    "currencyType", "noxmobiProductName", "noxmobiProductId", "noxmobiPlacementId"),
            "/order/checkUpGoogle", List.of("purchaseData", "clientId", "transactionId", "accessToken", "uid",
                    "orderNum", "purchaseType"),
            "/order/list", List.of("clientId", "uid", "offset", "size", "accessToken"));

    private static final class Order {
        String orderNum, uid, clientId, productId, productName, placementId, currency;
        long amount;
        int status = 1;
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, null);
    }

    public static StandInServer start(int port, File materialDir) throws IOException {
        return new StandInServer(port, materialDir);
    }

    private StandInServer(int port, File materialDir) throws IOException {
        this.materialDir = materialDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            loadConfig();
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(Integer.parseInt(args[0]));
        System.out.println(server.getHost());
        Thread.currentThread().join();
    }

    /** Reads config.json and replaces each material's "file" by the url and hash it is served with. */
    private void loadConfig() throws IOException {
        JsonObject all;
        try (InputStream in = StandInServer.class.getResourceAsStream(RESOURCES + "config.json")) {
            if (in == null) {
                throw new FileNotFoundException(RESOURCES + "config.json");
            }
            all = GSON.fromJson(new InputStreamReader(in, UTF_8), JsonObject.class);
        }
        for (Map.Entry<String, JsonElement> app : all.entrySet()) {
            JsonObject config = app.getValue().getAsJsonObject();
            for (JsonElement placement : config.getAsJsonArray("placementList")) {
                JsonObject commodity = placement.getAsJsonObject().getAsJsonObject("commodity");
                for (String kind : new String[]{"icon", "load"}) {
                    JsonObject material = commodity == null ? null : commodity.getAsJsonObject(kind);
                    if (material != null && material.has("file")) {
                        String name = material.remove("file").getAsString();
                        byte[] bytes = readMaterial(name);
                        if (bytes == null) {
                            throw new FileNotFoundException("material " + name);
                        }
                        material.addProperty("url", getHost() + MATERIAL_PATH + name);
                        material.addProperty("hash", hex("SHA-256", bytes));
                        materials.add(name);
                    }
                }
            }
            configs.put(app.getKey(), GSON.toJson(config));
        }
    }

    /** The file's current bytes, or null if it is absent. */
    private byte[] readMaterial(String name) throws IOException {
        if (materialDir != null) {
            File file = new File(materialDir, name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        try (InputStream in = StandInServer.class.getResourceAsStream(RESOURCES + "materials/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(MATERIAL_PATH)) {
                String name = path.substring(MATERIAL_PATH.length());
                byte[] bytes = materials.contains(name) ? readMaterial(name) : null;
                if (bytes == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", bytes);
                }
                return;
            }
            String reply = switch (path) {
                case "/material/obtain/listMaterial" -> listMaterial(readFields(exchange, List.of()));
                case "/order/save", "/order/checkUpGoogle", "/order/list" -> payCall(path, readFields(exchange, PAY_FIELDS.get(path)));
                default -> null;
            };
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * The form or JSON fields with every value but requestTime and sign decrypted, or null when the
     * sign is missing or doesn't match, or a value can't be decrypted. The sign is the MD5 of the
     * plain values of all other fields, ordered by key; an expected field that is absent or null
     * counts as "null".
     */
    private static Map<String, String> readFields(HttpExchange exchange, List<String> expected) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        try {
            if (type != null && type.startsWith("application/json")) {
                for (Map.Entry<String, JsonElement> field : GSON.fromJson(body, JsonObject.class).entrySet()) {
                    fields.put(field.getKey(), field.getValue().isJsonNull() ? null : field.getValue().getAsString());
                }
            } else {
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        for (String name : expected) {
            fields.putIfAbsent(name, null);
        }
        String sign = fields.remove("sign");
        if (sign == null) {
            return null;
        }
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null && !field.getKey().equals("requestTime")) {
                String value = decrypt(field.getValue());
                if (value == null) {
                    return null;
                }
                field.setValue(value);
            }
            plain.append(field.getValue());
        }
        return hex("MD5", plain.toString().getBytes(UTF_8)).equals(sign) ? fields : null;
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESUtils.AES_KEY.getBytes(UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String listMaterial(Map<String, String> fields) {
        String config = fields == null ? null : configs.get(fields.get("appid"));
        int code = fields == null ? 10005 : config == null ? 10404 : 0;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("sid", "");
        reply.put("data", config);
        return GSON.toJson(reply);
    }

    private String payCall(String path, Map<String, String> fields) {
        if (fields == null) {
            return payReply(10005, "sign error", null);
        }
        String token = fields.get("accessToken");
        if (token == null || token.isEmpty()) {
            return payReply(10402, "access token invalid", null);
        }
        try {
            return switch (path) {
                case "/order/save" -> save(fields);
                case "/order/checkUpGoogle" -> checkUpGoogle(fields);
                default -> list(fields);
            };
        } catch (NumberFormatException e) {
            return payReply(10001, "bad parameter", null);
        }
    }

    private static String payReply(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("c", code);
        reply.put("m", message);
        reply.put("d", data);
        return GSON.toJson(reply);
    }

    /** A new order of the request's uid and clientId for the product, kept under a fresh number. */
    private Order newOrder(Map<String, String> fields, String productId) {
        Order order = new Order();
        order.orderNum = UUID.randomUUID().toString().replace("-", "");
        order.uid = fields.get("uid");
        order.clientId = fields.get("clientId");
        order.productId = productId;
        orders.put(order.orderNum, order);
        return order;
    }

    private synchronized String save(Map<String, String> fields) {
        long amount = Long.parseLong(fields.get("amount"));
        Order order = newOrder(fields, fields.get("noxmobiProductId"));
        order.amount = amount;
        order.productName = fields.get("noxmobiProductName");
        order.placementId = fields.get("noxmobiPlacementId");
        order.currency = fields.get("currencyType");
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("orderNum", order.orderNum);
        bean.put("orderStatus", order.status);
        bean.put("productId", order.productId);
        bean.put("productName", order.productName);
        bean.put("placementId", order.placementId);
        bean.put("currency", order.currency);
        bean.put("price", order.amount / 1e6);
        bean.put("userId", order.uid);
        return payReply(0, "", bean);
    }

    private synchronized String checkUpGoogle(Map<String, String> fields) {
        Order order = orders.get(fields.get("orderNum"));
        String bought = purchasedProductId(fields.get("purchaseData"));
        if (fields.get("orderNum") == null && bought != null) {
            // A purchase made with no server order is verified on its data alone and kept as paid.
            order = newOrder(fields, bought);
        }
        if (order == null || !Objects.equals(order.uid, fields.get("uid")) || bought == null || !bought.equals(order.productId)) {
            return payReply(10001, "purchase not verified", null);
        }
        order.status = 2;
        return payReply(0, "", Map.of("status", 0));
    }

    /** The productId of a purchase JSON object, or null if purchaseData is no such JSON. */
    private static String purchasedProductId(String purchaseData) {
        try {
            JsonElement id = GSON.fromJson(purchaseData, JsonObject.class).get("productId");
            return id != null && id.isJsonPrimitive() ? id.getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The uid's orders under the clientId, newest first. offset is 1-based (the SDK sends 1 for
     * the first page), so offset - 1 entries are skipped; then at most size entries are returned.
     */
    private synchronized String list(Map<String, String> fields) {
        int offset = Integer.parseInt(fields.get("offset"));
        int size = Integer.parseInt(fields.get("size"));
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Order order : orders.values()) {
            if (Objects.equals(order.uid, fields.get("uid")) && Objects.equals(order.clientId, fields.get("clientId"))) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("orderNum", order.orderNum);
                entry.put("productId", order.productId);
                entry.put("productName", order.productName);
                entry.put("amount", order.amount);
                entry.put("currency", order.currency);
                entry.put("orderStatus", order.status);
                entries.add(entry);
            }
        }
        Collections.reverse(entries);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", entries.stream().skip(Math.max(0, offset - 1)).limit(Math.max(0, size)).toList());
        page.put("total", entries.size());
        return payReply(0, "", page);
    }
}
