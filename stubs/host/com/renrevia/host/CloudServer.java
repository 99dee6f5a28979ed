/*
 * Stand-in for the app's cloud server, which can't be had: an HTTP server on 127.0.0.1 that keeps
 * accounts, verification codes, devices, EQs, messages, device locations, firmware and avatars in
 * memory and answers the calls of UserApi and DeviceApi. A code that would be mailed is printed to
 * its log: "[cloud] code for a@b.c: 123456".
 */
package com.renrevia.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CloudServer {
    private static final int OK = 0, FAILED = 1400, WRONG_PASSWORD = 1410, REGISTERED = 1414, NOT_REGISTERED = 1415;
    private static final String[] EQ_FIELDS = {"eqName", "eqJsonString", "freqJsonString", "qsJsonString", "masterGain"};

    private static final class User {
        String id, email, nickName, avatarUrl;
        transient String password;
    }

    private static final class Device {
        String id, mac, devicetypeKeyid, deviceName;
    }

    /** A user's link to a device (UserDevice). */
    private static final class Link {
        String id, userKeyid, deviceKeyid;
        int isDeleted;
        Device device;
    }

    private static final class DeviceType {
        String id, deviceName, picture;
    }

    private static final class Lang {
        String languageCode, languageGroupId, languageValue;
    }

    private static final class Message {
        String id, pushTitle, pushContent, pushTime, jumpUrl;
        List<Lang> pushTitleTran, pushContentTran;
    }

    private static final class Ota {
        String softwareVersion, otaName, ossUrl, otaDescribe;
        List<Lang> otaDescribeTran;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private HttpServer server;
    private String base;

    private final Map<String, User> users = new LinkedHashMap<>();          // by email
    private final Map<String, String> sessions = new HashMap<>();           // token -> user id
    private final Map<String, String> codes = new HashMap<>();              // "register:" / "password:" + email -> code
    private final Map<String, String> lastCodes = new HashMap<>();          // email -> last code mailed
    private final Map<String, DeviceType> types = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final Map<String, JsonObject> eqs = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Set<String>> read = new HashMap<>();          // deviceKeyid -> read message ids
    private final Map<String, String[]> locations = new HashMap<>();        // mac -> {lat, lng}
    private final Map<String, Ota> firmware = new HashMap<>();              // pid -> newest firmware
    private final Map<String, byte[]> files = new HashMap<>();              // name under files/ -> bytes

    public CloudServer() {
        DeviceType type = new DeviceType();
        type.id = "50392B";
        type.deviceName = "P9 Plus";
        type.picture = "";
        types.put(type.id, type);
    }

    /** Starts on a free port of 127.0.0.1 and points the app's RetrofitFactory.BASE_URL at it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        int port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port + "/";
        RetrofitFactory.BASE_URL = base;
        log("listening on " + base);
        return port;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code "mailed" to this address, or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(email);
    }

    /** An active account, as if it had registered. */
    public synchronized void addUser(String email, String plainPassword, String nickName) {
        newUser(email, md5(plainPassword), nickName);
    }

    private User newUser(String email, String password, String nickName) {
        User user = new User();
        user.id = id();
        user.email = email;
        user.nickName = nickName;
        user.password = password;
        users.put(email, user);
        return user;
    }

    /** A device of the only product type already on this user's list, as if added from another phone. */
    public synchronized void addDevice(String email, String mac, String deviceName) {
        JsonObject owner = new JsonObject();
        owner.addProperty("appUserKeyid", users.get(email).id);
        JsonObject param = new JsonObject();
        param.addProperty("mac", mac);
        param.addProperty("devicetypeKeyid", "50392B");
        JsonObject json = new JsonObject();
        json.add("appUserDeviceParam", owner);
        json.add("deviceParam", param);
        addDevice(json);
        for (Device device : devices.values()) {
            if (device.mac.equals(mac)) {
                device.deviceName = deviceName;
            }
        }
    }

    /** Pushes a message now; tran holds triples: language code, title, content. */
    public synchronized void addMessage(String title, String content, String jumpUrl, String... tran) {
        Message m = new Message();
        m.id = id();
        m.pushTitle = title;
        m.pushContent = content;
        m.jumpUrl = jumpUrl;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        m.pushTime = utc.format(new Date());
        m.pushTitleTran = new ArrayList<>();
        m.pushContentTran = new ArrayList<>();
        for (int i = 0; i + 2 < tran.length; i += 3) {
            m.pushTitleTran.add(lang(tran[i], m.id, tran[i + 1]));
            m.pushContentTran.add(lang(tran[i], m.id, tran[i + 2]));
        }
        messages.add(0, m);
    }

    /**
     * Publishes firmware of this version ("1.0.4") for a product id: a file of some payload and a
     * 4-byte trailer whose first three bytes are the version. tran holds pairs: language code, text.
     */
    public synchronized void publishFirmware(String pid, String version, String description, String... tran) {
        String[] parts = version.replaceAll("[^0-9.]", "").split("\\.");
        byte[] file = new byte[2048 + 4];
        for (int i = 0; i < 2048; i++) {
            file[i] = (byte) (i * 31);
        }
        for (int i = 0; i < 3; i++) {
            file[2048 + i] = (byte) (i < parts.length ? Integer.parseInt(parts[i]) : 0);
        }
        Ota ota = new Ota();
        ota.softwareVersion = version;
        ota.otaName = pid + "-" + version + ".bin";
        ota.otaDescribe = description;
        ota.otaDescribeTran = new ArrayList<>();
        for (int i = 0; i + 1 < tran.length; i += 2) {
            ota.otaDescribeTran.add(lang(tran[i], ota.otaName, tran[i + 1]));
        }
        files.put(ota.otaName, file);
        firmware.put(pid, ota);
        log("firmware " + version + " for " + pid + ": files/" + ota.otaName);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String route = ex.getRequestMethod() + " " + path;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                byte[] file = files.get(path.substring(6));
                log(route + " -> " + (file == null ? 404 : 200));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file,
                        path.endsWith(".bin") ? "application/octet-stream" : "image/" + (path.endsWith(".png") ? "png" : "jpeg"));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject json = type != null && type.startsWith("application/json")
                    ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null;
            User me = signedIn(ex);
            if ((route.equals("POST user/update") || route.equals("POST device/update")) && me == null) {
                log(route + " -> HTTP 438 (not logged in)");
                send(ex, 438, new byte[0], "text/plain");
                return;
            }
            Object[] answer = answer(route, p, json, body, type, me);
            if (answer == null) {
                log(route + " -> 404");
                send(ex, 404, new byte[0], "text/plain");
                return;
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("status", (Integer) answer[0]);
            if (answer[1] != null) {
                envelope.add("data", gson.toJsonTree(answer[1]));
            }
            log(route + " " + p + (json != null ? " " + json : "") + " -> " + answer[0]);
            send(ex, 200, envelope.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        } catch (RuntimeException e) {
            log(route + " -> 500 " + e);
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    /** {status, data} of a call, or null when no call has this route. */
    private Object[] answer(String route, Map<String, String> p, JsonObject json, byte[] body, String type, User me) {
        String email = p.get("email");
        User user = email == null ? null : users.get(email);
        switch (route) {
            case "GET user/checkEmail":
                return status(user == null ? NOT_REGISTERED : REGISTERED);
            case "POST user/login": {
                if (user == null) {
                    return status(NOT_REGISTERED);
                }
                if (!user.password.equalsIgnoreCase(p.get("password"))) {
                    return status(WRONG_PASSWORD);
                }
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                sessions.put(token, user.id);
                JsonObject data = gson.toJsonTree(user).getAsJsonObject();
                data.addProperty("obririxToken", token);
                return ok(data);
            }
            case "POST user/sendRegisterCode":
                return user != null ? status(FAILED) : mail("register", email);
            case "POST user/sendPasswordCode":
                return user == null ? status(FAILED) : mail("password", email);
            case "POST user/register": {
                if (user != null || empty(p.get("password")) || !useCode("register", email, p.get("verifyCode"))) {
                    return status(FAILED);
                }
                return ok(newUser(email, p.get("password"), p.get("nickName")));
            }
            case "POST user/resetPassword":
                if (user == null || empty(p.get("password")) || !useCode("password", email, p.get("verifyCode"))) {
                    return status(FAILED);
                }
                user.password = p.get("password");
                return ok("");
            case "POST user/update":
                if (!me.id.equals(str(json, "id"))) {
                    return status(FAILED);
                }
                if (json.has("nickName")) {
                    me.nickName = str(json, "nickName");
                }
                if (json.has("avatarUrl")) {
                    me.avatarUrl = str(json, "avatarUrl");
                }
                return ok(me);
            case "POST user/delete": {
                User gone = null;
                for (User u : users.values()) {
                    if (u.id.equals(p.get("id"))) {
                        gone = u;
                    }
                }
                if (gone == null) {
                    return status(FAILED);
                }
                users.remove(gone.email);
                sessions.values().removeIf(gone.id::equals);
                for (Link l : links) {
                    if (l.userKeyid.equals(gone.id)) {
                        l.isDeleted = 1;
                    }
                }
                return ok("");
            }
            case "POST file/upload": {
                byte[] file = filePart(body, type);
                if (file == null) {
                    return status(FAILED);
                }
                String name = "avatar-" + id() + (file.length > 3 && file[1] == 'P' && file[2] == 'N' ? ".png" : ".jpg");
                files.put(name, file);
                return ok(base + "files/" + name);
            }
            case "GET device/typeList":
                return ok(records(new ArrayList<>(types.values())));
            case "GET device/list": {
                List<Link> mine = new ArrayList<>();
                for (Link l : links) {
                    if (l.isDeleted == 0 && l.userKeyid.equals(p.get("userKeyid"))) {
                        mine.add(l);
                    }
                }
                return ok(records(mine));
            }
            case "POST device/add":
                return addDevice(json);
            case "POST device/delete":
                for (Link l : links) {
                    if (l.isDeleted == 0 && l.id.equals(p.get("id"))) {
                        l.isDeleted = 1;
                        return ok(l);
                    }
                }
                return status(FAILED);
            case "POST device/update": {
                Device device = devices.get(str(json, "id"));
                if (device == null || !linked(me.id, device.id)) {
                    return status(FAILED);
                }
                if (json.has("deviceName")) {
                    device.deviceName = str(json, "deviceName");
                }
                if (json.has("devicetypeKeyid")) {
                    device.devicetypeKeyid = str(json, "devicetypeKeyid");
                }
                return ok(device);
            }
            case "GET eq/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject eq : eqs.values()) {
                    if (eq.get("isDeleted").getAsInt() == 0 && str(eq, "userKeyid").equals(p.get("userKeyid"))
                            && str(eq, "devicetypeKeyid").equals(p.get("devicetypeKeyid"))) {
                        list.add(eq);
                    }
                }
                return ok(records(list));
            }
            case "POST eq/add": {
                if (empty(str(json, "userKeyid")) || empty(str(json, "devicetypeKeyid")) || empty(str(json, "eqJsonString"))) {
                    return status(FAILED);
                }
                JsonObject eq = new JsonObject();
                for (String key : new String[]{"userKeyid", "devicetypeKeyid", "eqNameId", "isPreset", "isSelected"}) {
                    eq.add(key, json.get(key));
                }
                for (String key : EQ_FIELDS) {
                    eq.add(key, json.get(key));
                }
                eq.addProperty("id", id());
                eq.addProperty("isDeleted", 0);
                eqs.put(str(eq, "id"), eq);
                return ok(eq);
            }
            case "POST eq/update": {
                JsonObject eq = eqs.get(str(json, "id"));
                if (eq == null || eq.get("isDeleted").getAsInt() != 0) {
                    return status(FAILED);
                }
                if (json.has("isDeleted") && json.get("isDeleted").getAsInt() == 1) {
                    eq.addProperty("isDeleted", 1);
                } else {
                    for (String key : EQ_FIELDS) {
                        if (json.has(key)) {
                            eq.add(key, json.get(key));
                        }
                    }
                }
                return ok(eq);
            }
            case "GET message/list": {
                int start = Integer.parseInt(p.get("start"));
                int end = Math.min(messages.size(), start + Integer.parseInt(p.get("limit")));
                Set<String> seen = read.getOrDefault(p.get("deviceKeyid"), new HashSet<>());
                List<JsonObject> page = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    JsonObject m = gson.toJsonTree(messages.get(i)).getAsJsonObject();
                    m.addProperty("hasRead", seen.contains(messages.get(i).id));
                    page.add(m);
                }
                return ok(records(page));
            }
            case "POST message/read":
                for (Message m : messages) {
                    if (m.id.equals(str(json, "messageKeyid")) && !empty(str(json, "deviceKeyid"))) {
                        read.computeIfAbsent(str(json, "deviceKeyid"), k -> new HashSet<>()).add(m.id);
                        return ok("");
                    }
                }
                return status(FAILED);
            case "POST message/readAll":
                if (empty(p.get("deviceKeyid"))) {
                    return status(FAILED);
                }
                for (Message m : messages) {
                    read.computeIfAbsent(p.get("deviceKeyid"), k -> new HashSet<>()).add(m.id);
                }
                return ok("");
            case "POST device/location":
                if (empty(p.get("mac")) || empty(p.get("lat")) || empty(p.get("lng"))) {
                    return status(FAILED);
                }
                locations.put(p.get("mac"), new String[]{p.get("lat"), p.get("lng")});
                return ok("");
            case "GET device/location": {
                String[] at = locations.get(p.get("mac"));
                if (at == null) {
                    return status(FAILED);
                }
                JsonObject data = new JsonObject();
                data.addProperty("mac", p.get("mac"));
                data.addProperty("lat", at[0]);
                data.addProperty("lng", at[1]);
                return ok(data);
            }
            case "GET device/ota": {
                Ota ota = firmware.get(p.get("devicetypeKeyid"));
                if (ota != null) {
                    ota.ossUrl = base + "files/" + ota.otaName;
                }
                return ok(records(ota == null ? new ArrayList<>() : List.of(ota)));
            }
            default:
                return null;
        }
    }

    private Object[] addDevice(JsonObject json) {
        JsonObject owner = json.getAsJsonObject("appUserDeviceParam");
        JsonObject param = json.getAsJsonObject("deviceParam");
        String userId = str(owner, "appUserKeyid"), mac = str(param, "mac"), pid = str(param, "devicetypeKeyid");
        boolean known = false;
        for (User u : users.values()) {
            known |= u.id.equals(userId);
        }
        if (!known || empty(mac) || !types.containsKey(pid)) {
            return status(FAILED);
        }
        Device device = null;
        for (Device d : devices.values()) {
            if (d.mac.equals(mac)) {
                device = d;
            }
        }
        if (device == null) {
            device = new Device();
            device.id = id();
            device.mac = mac;
            devices.put(device.id, device);
        }
        device.devicetypeKeyid = pid;
        if (!linked(userId, device.id)) {
            Link link = new Link();
            link.id = id();
            link.userKeyid = userId;
            link.deviceKeyid = device.id;
            link.device = device;
            links.add(link);
        }
        return ok("");
    }

    private boolean linked(String userId, String deviceId) {
        for (Link l : links) {
            if (l.isDeleted == 0 && l.userKeyid.equals(userId) && l.deviceKeyid.equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /** The user whose session the obririxId/corelinktoken headers name, or null. */
    private User signedIn(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("obririxId");
        String token = ex.getRequestHeaders().getFirst("corelinktoken");
        if (id == null || token == null || !id.equals(sessions.get(token))) {
            return null;
        }
        for (User u : users.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private Object[] mail(String purpose, String email) {
        if (empty(email)) {
            return status(FAILED);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + email, code);
        lastCodes.put(email, code);
        log("code for " + email + ": " + code);
        return ok("");
    }

    private boolean useCode(String purpose, String email, String code) {
        return code != null && codes.remove(purpose + ":" + email, code);
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(byte[] body, String type) {
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int start = text.indexOf("\r\n\r\n", at);
            int end = text.indexOf("\r\n" + boundary, start + 4);
            if (start < 0 || end < 0) {
                return null;
            }
            if (text.substring(at, start).contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, start + 4, end);
            }
            at = end + 2;
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static Map<String, Object> records(List<?> list) {
        return Map.of("records", list);
    }

    private static Object[] ok(Object data) {
        return new Object[]{OK, data};
    }

    private static Object[] status(int status) {
        return new Object[]{status, null};
    }

    private static String str(JsonObject json, String key) {
        return json == null || !json.has(key) || json.get(key).isJsonNull() ? null : json.get(key).getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Lang lang(String code, String group, String value) {
        Lang lang = new Lang();
        lang.languageCode = code;
        lang.languageGroupId = group;
        lang.languageValue = value;
        return lang;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    /** Upper-case hex MD5, as the app sends passwords. */
    private static String md5(String plain) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes())) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String line) {
        System.out.println("[cloud] " + line);
    }
}
