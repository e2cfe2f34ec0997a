/*
 * Stands in for three services the goods service calls: the store service (/stores/info/*), the
 * system service (/sys/param/findParamKey, /sys/area/getFullName) and the object store (anonymous
 * path-style PUT/GET of /<bucket>/<key>, as the object store's Java SDK sends them). Stores,
 * parameters and areas are read from data/stores.json and data/sysparams.json; objects are kept in
 * memory.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the store, system and object-store stand-ins on a JDK HttpServer.
 */
public final class JsonServices {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Store id of the default parameter values, used when a store has none of its own. */
    private static final long DEFAULT_STORE = 0L;

    private JsonServices() {
    }

    public static void register(HttpServer server, Path dataDir) throws IOException {
        Map<Long, String> stores = new LinkedHashMap<>();
        for (JsonNode s : MAPPER.readTree(dataDir.resolve("stores.json").toFile())) {
            stores.put(s.get("id").asLong(), s.get("storeName").asText());
        }

        JsonNode sys = MAPPER.readTree(dataDir.resolve("sysparams.json").toFile());
        Map<String, String> params = new HashMap<>();
        for (JsonNode p : sys.get("params")) {
            params.put(paramId(p.get("storeId").asLong(), p.get("paramKey").asText()),
                    MAPPER.writeValueAsString(p.get("paramValue")));
        }
        Map<Long, String> areaNames = new HashMap<>();
        Map<Long, Long> areaParents = new HashMap<>();
        for (JsonNode a : sys.get("areas")) {
            areaNames.put(a.get("id").asLong(), a.get("name").asText());
            areaParents.put(a.get("id").asLong(), a.path("pid").asLong(0));
        }

        server.createContext("/stores/info/get", ex -> {
            Long id = longField(ex, "id");
            String name = id == null ? null : stores.get(id);
            if (name == null) {
                sendResult(ex, 400, "门店不存在", null);
                return;
            }
            sendResult(ex, 200, "成功", store(id, name));
        });

        server.createContext("/stores/info/slimlist", ex -> {
            readBody(ex);
            List<ObjectNode> list = new ArrayList<>();
            stores.forEach((id, name) -> list.add(store(id, name)));
            sendResult(ex, 200, "成功", MAPPER.valueToTree(list));
        });

        server.createContext("/sys/param/findParamKey", ex -> {
            JsonNode body = jsonBody(ex);
            String key = body.path("paramKey").asText("");
            long storeId = body.path("storeId").asLong(DEFAULT_STORE);
            String value = params.get(paramId(storeId, key));
            if (value == null) {
                value = params.get(paramId(DEFAULT_STORE, key));
            }
            if (value == null) {
                sendResult(ex, 400, "参数不存在", null);
                return;
            }
            ObjectNode data = MAPPER.createObjectNode();
            data.put("paramKey", key);
            data.put("paramValue", value);
            sendResult(ex, 200, "成功", data);
        });

        server.createContext("/sys/area/getFullName", ex -> {
            Long id = longField(ex, "id");
            if (id == null || !areaNames.containsKey(id)) {
                sendResult(ex, 400, "地区不存在", null);
                return;
            }
            // Province first, then each lower level, e.g. 广东省广州市.
            StringBuilder fullName = new StringBuilder();
            for (Long code = id; areaNames.containsKey(code); code = areaParents.get(code)) {
                fullName.insert(0, areaNames.get(code));
            }
            sendResult(ex, 200, "成功", MAPPER.getNodeFactory().textNode(fullName.toString()));
        });

        Map<String, StoredObject> objects = new ConcurrentHashMap<>();
        server.createContext("/", ex -> handleObject(ex, objects));
    }

    /** Path-style object requests, /<bucket>/<key>: PUT stores the body, GET and HEAD read it back. */
    private static void handleObject(HttpExchange ex, Map<String, StoredObject> objects) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readBody(ex);
        ex.getResponseHeaders().set("x-obs-request-id", UUID.randomUUID().toString().replace("-", ""));

        int slash = path.indexOf('/', 1);
        // Only /<bucket>/<key> paths are handled, and bucket-level paths such as /bucket or
        // /bucket/ get 405 here, whereas a real object store answers bucket requests such as
        // listing a bucket's objects.
        if (slash < 0 || slash == path.length() - 1) {
            // Only object requests are served; the SDK makes no bucket-level calls here.
            send(ex, 405, null, null);
            return;
        }
        String key = path.substring(1);

        // No credentials or request signature are checked, so any client can read and write every
        // key, while a real object store rejects unsigned requests unless access is public.
        switch (method) {
            case "PUT": {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                // Only the body and Content-Type are kept, so user metadata headers sent with the
                // PUT are dropped and never returned by GET or HEAD, unlike a real object store.
                StoredObject object = new StoredObject(body, type == null ? "application/octet-stream" : type);
                objects.put(key, object);
                ex.getResponseHeaders().set("ETag", object.etag);
                send(ex, 200, null, null);
                return;
            }
            case "GET":
            case "HEAD": {
                StoredObject object = objects.get(key);
                if (object == null) {
                    sendNoSuchKey(ex, key.substring(slash));
                    return;
                }
                ex.getResponseHeaders().set("ETag", object.etag);
                ex.getResponseHeaders().set("Last-Modified", object.lastModified);
                // The whole object is always sent and Range or conditional headers such as
                // If-None-Match are ignored, whereas a real object store can answer with part of
                // the object, 206, or 304.
                send(ex, 200, object.contentType, object.data);
                return;
            }
            // Every method except PUT, GET and HEAD gets 405, DELETE included, so objects can't be
            // removed here as they can in a real object store.
            default:
                send(ex, 405, null, null);
        }
    }

    private static void sendNoSuchKey(HttpExchange ex, String key) throws IOException {
        String requestId = ex.getResponseHeaders().getFirst("x-obs-request-id");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message>"
                + "<RequestId>" + requestId + "</RequestId><HostId>stub</HostId>"
                + "<Key>" + key.replace("&", "&amp;").replace("<", "&lt;") + "</Key></Error>";
        send(ex, 404, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static ObjectNode store(long id, String name) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("id", String.valueOf(id));
        node.put("storeName", name);
        return node;
    }

    private static String paramId(long storeId, String key) {
        return storeId + "/" + key;
    }

    private static JsonNode jsonBody(HttpExchange ex) throws IOException {
        byte[] body = readBody(ex);
        if (body.length == 0) {
            return MAPPER.createObjectNode();
        }
        return MAPPER.readTree(body);
    }

    /** The numeric field of the JSON body, or null when absent or not a number. */
    private static Long longField(HttpExchange ex, String field) throws IOException {
        JsonNode value = jsonBody(ex).path(field);
        if (value.isNumber() || (value.isTextual() && value.asText().matches("-?\\d+"))) {
            return value.asLong();
        }
        return null;
    }

    private static void sendResult(HttpExchange ex, int code, String msg, JsonNode data) throws IOException {
        ObjectNode result = MAPPER.createObjectNode();
        result.put("code", code);
        result.put("msg", msg);
        result.set("data", data);
        send(ex, 200, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(result));
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean noBody = body == null || "HEAD".equals(ex.getRequestMethod());
        if (noBody) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body == null ? 0 : body.length));
        }
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!noBody) {
                out.write(body);
            }
        }
    }

    /** An object's bytes with what GET/HEAD report about it. */
    private static final class StoredObject {
        final byte[] data;
        final String contentType;
        final String etag;
        final String lastModified;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
            this.etag = "\"" + md5Hex(data) + "\"";
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            this.lastModified = format.format(new Date());
        }

        private static String md5Hex(byte[] data) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
