package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stands for the app's backend servers, which can't be had: app-server.example, api.example,
 * app.example, the shop at 192.168.2.26:8080, the OSS bucket the uploads go to and the image hosts
 * the seed names. One local HTTP server on 127.0.0.1; the JVM setting {@code http.proxyHost} /
 * {@code http.proxyPort} sends every app URL here, so requests arrive with absolute URIs and the
 * Host header of the real server. It answers from an in-memory store seeded from seed.json (beside
 * this class) and changes that store as each request says. SMS codes are printed in the log.
 */
public class BackendServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String OSS_BUCKET = "chain-product";

    /** A refused call, answered with resultStatus false and this errorCode. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Answers one call; the returned value becomes resultData. */
    interface Route {
        Object answer(Call c) throws Exception;
    }

    /** One request: its host, path, the id in a /users/{id}/ path, query and JSON body. */
    static class Call {
        String host;
        String path;
        String id;
        final Map<String, String> query = new HashMap<>();
        JsonNode body = JSON.createObjectNode();

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        int qInt(String key, int def) {
            try {
                return Integer.parseInt(q(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String s(String key) {
            JsonNode v = body.get(key);
            return v == null || v.isNull() ? "" : v.asText();
        }

        int i(String key) {
            return body.path(key).asInt();
        }
    }

    private final NanoHTTPD http;
    private final ObjectNode store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private byte[] png;

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            store = (ObjectNode) JSON.readTree(in);
        }
        routeUsers();
        routeContent();
        routeComments();
        routeOthers();
        http = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return handle(session);
            }
        };
    }

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        log("listening on 127.0.0.1:" + server.getPort());
        return server;
    }

    public int getPort() {
        return http.getListeningPort();
    }

    public void stop() {
        http.stop();
    }

    /** The last SMS code generated for this phone and type, or null. */
    public String lastCode(String phone, String type) {
        return codes.get(phone + "/" + type);
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- transport

    private Response handle(IHTTPSession session) {
        try {
            Call c = new Call();
            c.host = String.valueOf(session.getHeaders().get("host")).replaceFirst(":\\d+$", "");
            c.path = session.getUri().replaceFirst("^http://[^/]*", "");
            for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
                c.query.put(param.getKey(), param.getValue().get(param.getValue().size() - 1));
            }
            String length = session.getHeaders().get("content-length");
            byte[] raw = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(session.getInputStream()).readFully(raw);
            String method = session.getMethod().name();
            if (c.host.endsWith("aliyuncs.com")) {
                return oss(method, c, raw);
            }
            if (c.host.equals("img.example") && method.equals("GET")) {
                return send(200, "image/png", png());
            }
            if (raw.length > 0) {
                try {
                    c.body = JSON.readTree(raw);
                } catch (IOException e) {
                    c.body = JSON.createObjectNode();
                }
            }
            String key = method + " " + c.path;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(/v\\d/users)/([^/]+)(.*)$").matcher(c.path);
            if (!routes.containsKey(key) && m.matches()) {
                c.id = m.group(2);
                key = method + " " + m.group(1) + "/{id}" + m.group(3);
            }
            Route route = routes.get(key);
            if (route == null) {
                log(method + " " + c.host + c.path + " -> 404");
                return send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            ObjectNode envelope = JSON.createObjectNode();
            Object data;
            synchronized (this) {
                try {
                    data = route.answer(c);
                    envelope.put("resultStatus", true).put("errorCode", "").put("errorMessage", "");
                } catch (Fail f) {
                    data = null;
                    envelope.put("resultStatus", false).put("errorCode", f.code).put("errorMessage", f.getMessage());
                }
            }
            if (data instanceof RawAnswer) {
                envelope = ((RawAnswer) data).json;
            } else {
                envelope.set("resultData", JSON.valueToTree(data));
            }
            log(method + " " + c.host + c.path + " -> " + (envelope.path("errorCode").asText().isEmpty() ? "ok" : envelope.get("errorCode").asText()));
            return send(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(envelope));
        } catch (Exception e) {
            log("error: " + e);
            return send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An answer in another envelope than resultStatus/resultData (the shop's status/data). */
    static class RawAnswer {
        final ObjectNode json;

        RawAnswer(ObjectNode json) {
            this.json = json;
        }
    }

    /** An answer; NanoHTTPD writes "Content-Type" and added headers ("ETag") in the case given, as the OSS SDK reads them. */
    private static Response send(int status, String type, byte[] body) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.lookup(status), type, new ByteArrayInputStream(body), body.length);
    }

    private synchronized byte[] png() throws IOException {
        if (png == null) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, 0x8FA8C8);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private void on(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    // ---------------------------------------------------------------- store helpers

    private ArrayNode table(String name) {
        return (ArrayNode) store.get(name);
    }

    private List<JsonNode> rows(String table, Predicate<JsonNode> filter) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode row : table(table)) {
            if (filter.test(row)) {
                list.add(row);
            }
        }
        return list;
    }

    private ObjectNode row(String table, String idField, int id) {
        for (JsonNode row : table(table)) {
            if (row.path(idField).asInt() == id) {
                return (ObjectNode) row;
            }
        }
        return null;
    }

    /** The row with this id, else the call is refused with this code and message. */
    private ObjectNode needRow(String table, String idField, int id, String code, String message) {
        ObjectNode row = row(table, idField, id);
        if (row == null) {
            throw new Fail(code, message);
        }
        return row;
    }

    /** Page pageNo (from 1) of pageSize rows. */
    private static List<JsonNode> page(List<JsonNode> list, int pageNo, int pageSize) {
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize);
        return from >= list.size() ? new ArrayList<JsonNode>() : list.subList(from, Math.min(list.size(), from + pageSize));
    }

    /** The page the call asks for (pageNo, pageSize; pageSize rows when it names none). */
    private static List<JsonNode> page(List<JsonNode> list, Call c, int pageSize) {
        return page(list, c.qInt("pageNo", 1), c.qInt("pageSize", pageSize));
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private ObjectNode userById(String userId) {
        return userBy("userId", userId);
    }

    private ObjectNode userBy(String field, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (JsonNode u : table("users")) {
            if (u.path("detail").path(field).asText().equals(value)) {
                return (ObjectNode) u;
            }
        }
        return null;
    }

    private ObjectNode needUser(String userId) {
        return needUser("userId", userId);
    }

    private ObjectNode needUser(String field, String value) {
        ObjectNode u = userBy(field, value);
        if (u == null) {
            throw new Fail("200005", "user does not exist");
        }
        return u;
    }

    private static ObjectNode detail(ObjectNode user) {
        return (ObjectNode) user.get("detail");
    }

    private static ObjectNode sub(ObjectNode node, String field) {
        return node.has(field) ? (ObjectNode) node.get(field) : node.putObject(field);
    }

    /** The user as the app reads it: detail (with sign state, rank, income), pointRule, certification. */
    private ObjectNode userView(ObjectNode user) {
        ObjectNode d = detail(user).deepCopy();
        String today = LocalDate.now().toString();
        d.put("signStatus", today.equals(user.path("lastSignDate").asText()));
        if (!d.path("signStatus").asBoolean() && !LocalDate.now().minusDays(1).toString().equals(user.path("lastSignDate").asText())) {
            d.put("signDay", 0);
        }
        d.put("exchangeRate", store.path("exchangeRate").asInt());
        int rank = 1;
        for (JsonNode other : table("users")) {
            if (other.path("detail").path("asset").asDouble() > d.path("asset").asDouble()) {
                rank++;
            }
        }
        d.put("rank", rank);
        String yesterday = LocalDate.now().minusDays(1).toString();
        long income = 0;
        for (JsonNode r : rows("records", r -> r.path("userId").asText().equals(d.path("userId").asText()))) {
            if (r.path("createTime").asText().startsWith(yesterday)) {
                income += r.path("point").asLong();
            }
        }
        d.put("yesterdayIncome", income);
        ObjectNode view = JSON.createObjectNode();
        view.set("detail", d);
        view.set("pointRule", store.get("pointRule"));
        view.set("certification", user.path("certification").isObject() ? user.get("certification") : JSON.createObjectNode().put("checkStatus", "WAIT_SUBMIT"));
        return view;
    }

    private int rule(String name) {
        return store.path("pointRule").path(name).asInt();
    }

    /** Adds points to the user's asset, records them, and answers {getPoint, exchangeRate}. */
    private ObjectNode earn(ObjectNode user, long points, String operate) {
        if (user != null && points > 0) {
            ObjectNode d = detail(user);
            d.put("asset", d.path("asset").asLong() + points);
            d.put("extractableElec", d.path("extractableElec").asLong() + points);
            table("records").insert(0, JSON.createObjectNode().put("userId", d.path("userId").asText())
                    .put("operate", operate).put("createTime", now()).put("point", points));
        }
        return JSON.createObjectNode().put("getPoint", user == null ? 0 : points).put("exchangeRate", store.path("exchangeRate").asInt());
    }

    /** Share of a content item: earns the rule's points, at most what the item has left. */
    private ObjectNode share(Call c, String table, String idField, String ruleName, String operate) {
        ObjectNode user = userById(c.s("userId"));
        ObjectNode item = needRow(table, idField, c.i(idField), "200010", "content does not exist");
        long points = Math.min(rule(ruleName), item.path("remain").asLong());
        if (user != null) {
            item.put("remain", item.path("remain").asLong() - points);
        }
        return earn(user, points, operate);
    }

    /** The code last sent to this phone for this type (any type when none is named); used up when right. */
    private void checkCode(String phone, String code, String... types) {
        for (Map.Entry<String, String> sent : codes.entrySet()) {
            String type = sent.getKey().substring(sent.getKey().indexOf('/') + 1);
            if (sent.getKey().startsWith(phone + "/") && sent.getValue().equals(code)
                    && (types.length == 0 || java.util.Arrays.asList(types).contains(type))) {
                codes.remove(sent.getKey());
                return;
            }
        }
        throw new Fail("200002", "validate code error");
    }

    private static String md5(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String thirdField(Call c) {
        for (String f : new String[]{"wxId", "qqId", "wbId"}) {
            if (!c.s(f).isEmpty()) {
                return f;
            }
        }
        return null;
    }

    private synchronized int newId() {
        return ++nextId;
    }

    private ObjectNode newUser(String phone, String passwordMd5, String nickname, String avatar) {
        String userId = String.valueOf(20000 + newId());
        ObjectNode user = table("users").addObject();
        user.put("passwordMd5", passwordMd5);
        user.putObject("certification").put("checkStatus", "WAIT_SUBMIT");
        ObjectNode d = user.putObject("detail");
        d.put("userId", userId).put("nickname", nickname.isEmpty() ? "user" + userId : nickname).put("avatar", avatar)
                .put("phone", phone).put("inviteCode", Long.toString(Long.parseLong(userId) * 7919L, 36).toUpperCase())
                .put("memberLevel", "COMMON").put("partnerLevel", "COMMON").put("signDay", 0)
                .put("asset", 0L).put("extractableElec", 0L);
        earn(user, rule("register"), "注册");
        return user;
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("200004", "invalid phone");
        }
    }

    private void checkNewPhone(String phone) {
        checkPhone(phone);
        if (userBy("phone", phone) != null) {
            throw new Fail("200003", "phone already registered");
        }
    }

    // ---------------------------------------------------------------- account (app-server.example)

    private void routeUsers() {
        on("GET /v2/user/phone/valicode", c -> {
            String phone = c.q("phone");
            checkPhone(phone);
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone + "/" + c.q("type"), code);
            log("SMS code " + code + " for " + phone + " (" + c.q("type") + ")");
            return null;
        });
        on("POST /v2/user/register", c -> {
            String phone = c.s("phone");
            checkNewPhone(phone);
            ObjectNode inviter = c.s("inviteCode").isEmpty() ? null : userBy("inviteCode", c.s("inviteCode"));
            if (!c.s("inviteCode").isEmpty() && inviter == null) {
                throw new Fail("200011", "invalid invite code");
            }
            checkCode(phone, c.s("valicode"), "REGISTER");
            ObjectNode user = newUser(phone, c.s("password"), "", "");
            if (inviter != null) {
                earn(inviter, rule("invite"), "邀请好友");
            }
            return userView(user);
        });
        on("POST /v2/user/login", c -> {
            ObjectNode user = needUser("phone", c.s("phone"));
            if (!user.path("passwordMd5").asText().equalsIgnoreCase(c.s("password"))) {
                throw new Fail("200001", "wrong phone or password");
            }
            return userView(user);
        });
        on("POST /v2/user/third/login", c -> {
            String field = thirdField(c);
            ObjectNode user = field == null ? null : userBy(field, c.s(field));
            if (user == null) {
                throw new Fail("200012", "third-party account not bound to a phone");
            }
            return userView(user);
        });
        on("POST /v1/user/third/phone/bind", c -> {
            String field = thirdField(c);
            if (field == null) {
                throw new Fail("000400", "invalid params");
            }
            if (userBy(field, c.s(field)) != null) {
                throw new Fail("200015", "account already bound");
            }
            checkCode(c.s("phone"), c.s("valicode"));
            ObjectNode user = userBy("phone", c.s("phone"));
            if (user == null) {
                checkNewPhone(c.s("phone"));
                user = newUser(c.s("phone"), "", c.s("nickname"), c.s("avatar"));
                ObjectNode inviter = userBy("inviteCode", c.s("inviteCode"));
                if (inviter != null) {
                    earn(inviter, rule("invite"), "邀请好友");
                }
            }
            detail(user).put(field, c.s(field));
            return userView(user);
        });
        on("POST /v1/user/password/reset", c -> {
            ObjectNode user = needUser("phone", c.s("phone"));
            checkCode(c.s("phone"), c.s("valicode"), "RESET_PWD");
            user.put("passwordMd5", c.s("password"));
            return null;
        });
        on("POST /v1/user/phone/rebind", c -> {
            ObjectNode user = needUser(c.s("userId"));
            if (detail(user).path("phone").asText().equals(c.s("phone"))) {
                throw new Fail("010070", "cannot bind the same phone");
            }
            checkNewPhone(c.s("phone"));
            checkCode(c.s("phone"), c.s("valicode"), "REBIND_PHONE");
            detail(user).put("phone", c.s("phone"));
            return null;
        });
        on("POST /v1/user/info/edit", c -> {
            ObjectNode user = needUser(c.s("userId"));
            for (String f : new String[]{"nickname", "sex", "avatar", "birthday"}) {
                if (!c.s(f).isEmpty()) {
                    detail(user).put(f, c.s(f));
                }
            }
            boolean complete = true;
            for (String f : new String[]{"nickname", "sex", "avatar", "birthday"}) {
                complete &= !detail(user).path(f).asText().isEmpty();
            }
            if (complete && !user.path("infoRewarded").asBoolean()) {
                user.put("infoRewarded", true);
                return earn(user, rule("completeInfo"), "完善资料");
            }
            return earn(user, 0, "");
        });
        on("GET /v2/users/{id}", c -> userView(needUser(c.id)));
        on("POST /v1/user/sign", c -> {
            ObjectNode user = needUser(c.s("userId"));
            String today = LocalDate.now().toString();
            String last = user.path("lastSignDate").asText();
            if (today.equals(last)) {
                throw new Fail("200008", "already signed in today");
            }
            int day = LocalDate.now().minusDays(1).toString().equals(last) ? detail(user).path("signDay").asInt() % 7 + 1 : 1;
            user.put("lastSignDate", today);
            detail(user).put("signDay", day);
            return earn(user, rule("sign" + day), "签到");
        });
        on("POST /v1/user/third/bind", c -> {
            ObjectNode user = needUser(c.s("userId"));
            String field = thirdField(c);
            if (field == null) {
                throw new Fail("000400", "invalid params");
            }
            ObjectNode owner = userBy(field, c.s(field));
            if (owner != null && owner != user) {
                throw new Fail("200015", "account already bound");
            }
            detail(user).put(field, c.s(field));
            return null;
        });
        on("POST /v1/user/third/bind/clear", c -> {
            ObjectNode user = needUser(c.s("userId"));
            String field = c.s("type").equals("WX") ? "wxId" : c.s("type").equals("QQ") ? "qqId" : c.s("type").equals("WB") ? "wbId" : null;
            if (field == null) {
                throw new Fail("000400", "invalid params");
            }
            detail(user).remove(field);
            return null;
        });
        on("POST /v1/user/id/submit", c -> {
            ObjectNode user = needUser(c.s("userId"));
            ObjectNode cert = JSON.createObjectNode().put("checkStatus", "WAIT_CHECK").put("realname", c.s("realName"))
                    .put("idcardNo", c.s("idNum")).put("frontPicture", c.s("frontPicture"))
                    .put("backPicture", c.s("backPicture")).put("holdPicture", c.s("holdPicture"));
            user.set("certification", cert);
            return null;
        });
        on("POST /v1/users/{id}/paymentpwd/setting", c -> {
            ObjectNode user = needUser(c.id);
            checkCode(detail(user).path("phone").asText(), c.s("validateCode"), "PAYMENT_PASSWORD");
            user.put("paymentPasswordMd5", c.s("paymentPassword"));
            return null;
        });
        on("POST /v2/users/{id}/paymentpwd/validatecode/check", c -> {
            ObjectNode user = needUser(c.id);
            String phone = detail(user).path("phone").asText();
            String code = codes.get(phone + "/PAYMENT_PASSWORD");
            if (code == null || !code.equals(c.s("validateCode"))) {
                throw new Fail("200002", "validate code error");
            }
            return null;
        });
        // the same path on app-server.example and api.example; both keep the token
        on("POST /v2/users/{id}/devicetoken/report", c -> {
            needUser(c.id).put("deviceToken", c.s("deviceToken")).put("clientType", c.s("clientType"));
            return null;
        });
    }

    // ---------------------------------------------------------------- content (api.example)

    private List<JsonNode> byType(String table, int typeId) {
        return rows(table, r -> typeId <= 0 || r.path("typeId").asInt() == typeId);
    }

    private static boolean titleHas(JsonNode row, String keyword) {
        return keyword.isEmpty() || row.path("title").asText().toLowerCase().contains(keyword.toLowerCase());
    }

    private ArrayNode collected(ObjectNode user, String kind) {
        ObjectNode collect = sub(user, "collect");
        return collect.has(kind) ? (ArrayNode) collect.get(kind) : collect.putArray(kind);
    }

    private static boolean contains(ArrayNode ids, int id) {
        for (JsonNode n : ids) {
            if (n.asInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static void removeIds(ArrayNode ids, JsonNode remove) {
        for (Iterator<JsonNode> it = ids.iterator(); it.hasNext(); ) {
            int id = it.next().asInt();
            for (JsonNode r : remove) {
                if (r.asInt() == id) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /** Collect (once per item earns collectArticle points) and the collected list. */
    private void routeCollect(String kind, String table, String idField, String collectPath, String cancelPath) {
        on("POST " + collectPath, c -> {
            ObjectNode user = needUser(c.s("userId"));
            needRow(table, idField, c.i(idField), "200010", "content does not exist");
            ArrayNode ids = collected(user, kind);
            if (contains(ids, c.i(idField))) {
                return earn(user, 0, "");
            }
            ids.add(c.i(idField));
            ArrayNode ever = collected(user, kind + "_EVER");
            if (contains(ever, c.i(idField))) {
                return earn(user, 0, "");
            }
            ever.add(c.i(idField));
            return earn(user, rule("collectArticle"), "收藏");
        });
        Route cancel = c -> {
            removeIds(collected(needUser(c.s("userId")), kind), c.body.path(idField + "List"));
            return null;
        };
        on("POST " + cancelPath, cancel);
        on("POST /v2/user/" + kind.toLowerCase() + "/collect/cancel", cancel);
        on("GET /v2/user/" + kind.toLowerCase() + "/collect/my", c -> {
            ArrayNode ids = collected(needUser(c.q("userId")), kind);
            List<JsonNode> list = new ArrayList<>();
            for (int n = ids.size() - 1; n >= 0; n--) {
                ObjectNode item = row(table, idField, ids.get(n).asInt());
                if (item != null) {
                    list.add(item);
                }
            }
            return page(list, c, 10);
        });
    }

    /** An item's detail as the user sees it: collectStatus and a page of its comments. */
    private ObjectNode detailOf(ObjectNode item, String kind, String idField, Call c, int pageNo, int pageSize) {
        ObjectNode detail = item.deepCopy();
        ObjectNode user = userById(c.q("userId"));
        detail.put("collectStatus", user != null && contains(collected(user, kind), item.path(idField).asInt()));
        detail.set("commentList", JSON.valueToTree(comments(kind, item.path(idField).asInt(), pageNo, pageSize, c.q("userId"))));
        return detail;
    }

    private ObjectNode search(JsonNode row, String category, String idField, String typeTable) {
        ObjectNode s = JSON.createObjectNode().put("id", row.path(idField).asInt()).put("title", row.path("title").asText())
                .put("category", category).put("thumb", row.path(row.has("thumb") ? "thumb" : "picture").asText())
                .put("showTime", row.path(row.has("showTime") ? "showTime" : "createTime").asText())
                .put("level", row.path("level").asInt()).put("duration", row.path("duration").asInt());
        ObjectNode type = typeTable == null ? null : row(typeTable, "typeId", row.path("typeId").asInt());
        s.put("typeName", type == null ? "" : type.path(type.has("typeName") ? "typeName" : "name").asText());
        return s;
    }

    private List<JsonNode> searchNews(String keyword) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode a : rows("articles", r -> titleHas(r, keyword))) {
            list.add(search(a, "ARTICLE", "articleId", "categories"));
        }
        for (JsonNode f : rows("flashes", r -> titleHas(r, keyword))) {
            list.add(search(f, "FLASH", "flashId", null));
        }
        return list;
    }

    private List<JsonNode> searchIn(String table, String category, String idField, String typeTable, String keyword) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode r : rows(table, row -> titleHas(row, keyword))) {
            list.add(search(r, category, idField, typeTable));
        }
        return list;
    }

    /** The results of one type (AUDIO, VIDEO, else the news: articles and flashes) whose title has the keyword. */
    private List<JsonNode> results(String type, String keyword) {
        return type.equals("AUDIO") ? searchIn("audios", "AUDIO", "audioId", "audioTypes", keyword)
                : type.equals("VIDEO") ? searchIn("videos", "VIDEO", "videoId", "videoTypes", keyword)
                : searchNews(keyword);
    }

    private void routeContent() {
        on("GET /v1/index/detail", c -> {
            ObjectNode index = JSON.createObjectNode();
            index.set("indexPicture", store.get("banners"));
            index.putObject("indexArticle").set("articleList", JSON.valueToTree(page(rows("articles", r -> true), 1, 3)));
            ArrayNode videos = index.putArray("indexVideo");
            for (JsonNode t : table("videoTypes")) {
                videos.addObject().put("name", t.path("typeName").asText()).put("typeId", t.path("typeId").asInt())
                        .set("videoList", JSON.valueToTree(page(byType("videos", t.path("typeId").asInt()), 1, 4)));
            }
            ArrayNode audios = index.putArray("indexAudio");
            for (JsonNode t : table("audioTypes")) {
                audios.addObject().put("name", t.path("name").asText()).put("typeId", t.path("typeId").asInt())
                        .set("audioList", JSON.valueToTree(page(byType("audios", t.path("typeId").asInt()), 1, 4)));
            }
            index.set("indexIcon", store.get("icons"));
            index.set("retail", store.get("retail"));
            ObjectNode user = userById(c.q("userId"));
            if (user != null) {
                ObjectNode d = (ObjectNode) userView(user).get("detail");
                index.put("asset", d.path("asset").asDouble()).put("signStatus", d.path("signStatus").asBoolean());
            }
            index.put("exchangeRate", store.path("exchangeRate").asInt());
            return index;
        });
        on("GET /v1/learn/article/type/list", c -> store.get("categories"));
        on("GET /v2/user/article/list", c -> page(rows("articles", r -> (c.qInt("typeId", 0) <= 0
                || r.path("typeId").asInt() == c.qInt("typeId", 0)) && titleHas(r, c.q("keyword"))), c, 10));
        on("GET /v2/user/article/detail", c -> {
            ObjectNode article = needRow("articles", "articleId", c.qInt("articleId", 0), "200010", "article does not exist");
            ObjectNode detail = detailOf(article, "ARTICLE", "articleId", c, 1, 10);
            ObjectNode user = userById(c.q("userId"));
            detail.put("likeStatus", user != null && contains(collected(user, "ARTICLE_LIKE"), c.qInt("articleId", 0)));
            detail.put("likeNum", article.path("likeNum").asInt());
            return detail;
        });
        on("POST /v2/user/article/like", c -> {
            ObjectNode user = needUser(c.s("userId"));
            ObjectNode article = needRow("articles", "articleId", c.i("articleId"), "200010", "article does not exist");
            ArrayNode liked = collected(user, "ARTICLE_LIKE");
            boolean had = contains(liked, c.i("articleId"));
            if (c.body.path("status").asBoolean() && !had) {
                liked.add(c.i("articleId"));
                article.put("likeNum", article.path("likeNum").asInt() + 1);
                return earn(user, rule("like"), "点赞");
            }
            if (!c.body.path("status").asBoolean() && had) {
                removeIds(liked, JSON.createArrayNode().add(c.i("articleId")));
                article.put("likeNum", article.path("likeNum").asInt() - 1);
            }
            return earn(user, 0, "");
        });
        on("POST /v2/user/article/share", c -> share(c, "articles", "articleId", "shareArticle", "分享文章"));
        on("POST /v2/user/audio/share", c -> share(c, "audios", "audioId", "shareAudio", "分享音频"));
        on("POST /v2/user/video/share", c -> share(c, "videos", "videoId", "shareVideo", "分享视频"));
        on("POST /v2/user/flash/share", c -> share(c, "flashes", "flashId", "shareFlash", "分享快讯"));
        on("POST /v2/user/audio/type/share", c -> {
            needRow("audioTypes", "typeId", c.i("typeId"), "200013", "audio does not exist");
            return earn(userById(c.s("userId")), rule("shareAudio"), "分享音频");
        });
        routeCollect("ARTICLE", "articles", "articleId", "/v2/user/article/collect", "/v2/user/article/collect/cancel");
        routeCollect("AUDIO", "audios", "audioId", "/v2/user/audio/collect", "/v2/user/audio/collect/cancel");
        routeCollect("VIDEO", "videos", "videoId", "/v1/user/video/collect", "/v1/user/video/collect/cancel");

        on("GET /v2/user/audio/list", c -> {
            int typeId = c.qInt("typeId", 0);
            ObjectNode index = needRow("audioTypes", "typeId", typeId, "200013", "audio does not exist").deepCopy();
            index.set("audioList", JSON.valueToTree(page(byType("audios", typeId), c, 10)));
            return index;
        });
        on("GET /v1/user/audio/detail", c -> detailOf(needRow("audios", "audioId", c.qInt("audioId", 0), "200013", "audio does not exist"),
                "AUDIO", "audioId", c, 1, 10));
        on("GET /v2/manager/audio/upload", c -> {
            needRow("audios", "audioId", c.qInt("audioId", 0), "200013", "audio does not exist");
            return earn(userById(c.q("userId")), 0, "");
        });

        on("GET /v2/user/video/type/list", c -> store.get("videoTypes"));
        on("GET /v2/user/video/list", c -> page(byType("videos", c.qInt("typeId", 0)), c, 10));
        on("GET /v2/user/video/detail", c -> {
            ObjectNode video = needRow("videos", "videoId", c.qInt("videoId", 0), "200010", "video does not exist");
            ObjectNode info = detailOf(video, "VIDEO", "videoId", c, c.qInt("pageNo", 1), c.qInt("pageSize", 10));
            info.set("relevantVideo", JSON.valueToTree(rows("videos", r -> r.path("typeId").asInt() == video.path("typeId").asInt()
                    && r.path("videoId").asInt() != video.path("videoId").asInt())));
            return info;
        });

        on("GET /v2/user/flash/list", c -> {
            ObjectNode data = JSON.createObjectNode();
            List<JsonNode> flashes = rows("flashes", r -> titleHas(r, c.q("keyword")));
            data.put("unreadNum", flashes.size()).put("shareFlash", rule("shareFlash")).put("requestTime", now());
            data.set("flashList", JSON.valueToTree(page(flashes, c, 10)));
            return data;
        });
        on("GET /v2/account/messages", c -> {
            String since = c.q("flashLastPullTime");
            if (since.matches("\\d{10,}")) {
                since = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(Long.parseLong(since)), java.time.ZoneId.systemDefault()).format(TIME);
            }
            int count = 0;
            for (JsonNode f : table("flashes")) {
                if (since.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") && f.path("createTime").asText().compareTo(since) > 0) {
                    count++;
                }
            }
            return JSON.createObjectNode().put("requestTime", now()).put("flashNum", count);
        });
        on("GET /v2/account/messages/system", c -> page(rows("messages", r -> true), c, 10));

        on("GET /v1/search/keyword/list", c -> store.get("keywords"));
        on("GET /v2/user/integer/search", c -> {
            ObjectNode item = JSON.createObjectNode();
            // One more than a card shows where there are more, so that the card shows its more link.
            item.set("news", JSON.valueToTree(page(results("NEWS", c.q("keyword")), 1, 5)));
            item.set("audio", JSON.valueToTree(page(results("AUDIO", c.q("keyword")), 1, 4)));
            item.set("video", JSON.valueToTree(page(results("VIDEO", c.q("keyword")), 1, 4)));
            return item;
        });
        on("GET /v2/user/integer/search/more", c -> page(results(c.q("type"), c.q("keyword")), c, 10));
    }

    // ---------------------------------------------------------------- comments

    private static final String[][] COMMENT_KINDS = {{"ARTICLE", "articleId", "articles"}, {"AUDIO", "audioId", "audios"}, {"VIDEO", "videoId", "videos"}};

    private List<ObjectNode> comments(String kind, int targetId, int pageNo, int pageSize, String userId) {
        List<ObjectNode> list = new ArrayList<>();
        List<JsonNode> all = rows("comments", r -> r.path("kind").asText().equals(kind) && r.path("targetId").asInt() == targetId);
        java.util.Collections.reverse(all);
        for (JsonNode r : page(all, pageNo, pageSize)) {
            ObjectNode comment = r.deepCopy();
            comment.put("likeStatus", likedBy(r, userId));
            comment.remove("likes");
            list.add(comment);
        }
        return list;
    }

    private static boolean likedBy(JsonNode comment, String userId) {
        for (JsonNode u : comment.path("likes")) {
            if (u.asText().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private void routeComments() {
        for (String[] k : COMMENT_KINDS) {
            final String kind = k[0], idField = k[1], table = k[2], base = "/v2/user/" + kind.toLowerCase() + "/comment";
            on("GET " + base + "/list", c -> comments(kind, c.qInt(idField, 0), c.qInt("pageNo", 1), c.qInt("pageSize", 10), c.q("userId")));
            on("POST " + base + "/add", c -> {
                ObjectNode user = needUser(c.s("userId"));
                needRow(table, idField, c.i(idField), "200010", "content does not exist");
                if (c.s("content").trim().isEmpty()) {
                    throw new Fail("000400", "invalid params");
                }
                int id = newId();
                ObjectNode d = detail(user);
                if (c.i("replyId") == 0) {
                    ObjectNode comment = table("comments").addObject().put("commentId", id).put("kind", kind).put("targetId", c.i(idField))
                            .put("userId", d.path("userId").asText()).put("nickname", d.path("nickname").asText())
                            .put("avatar", d.path("avatar").asText()).put("content", c.s("content"))
                            .put("createTime", now()).put("updateTime", now());
                    comment.putArray("likes");
                    comment.putArray("commentReply");
                } else {
                    ObjectNode top = needRow("comments", "commentId", c.i("replyId"), "000400", "comment does not exist");
                    ObjectNode to = userById(c.s("toUserId"));
                    ((ArrayNode) top.withArray("commentReply")).addObject().put("replyId", id).put("userId", d.path("userId").asText())
                            .put("nickname", d.path("nickname").asText())
                            .put("toNickname", to == null ? "" : detail(to).path("nickname").asText()).put("content", c.s("content"));
                }
                ObjectNode response = earn(user, rule("commentArticle"), "评论");
                return response.put("commentId", id);
            });
            on("POST " + base + "/like", c -> {
                needUser(c.s("userId"));
                ObjectNode comment = needRow("comments", "commentId", c.i("commentId"), "000400", "comment does not exist");
                ArrayNode likes = comment.withArray("likes");
                for (Iterator<JsonNode> it = likes.iterator(); it.hasNext(); ) {
                    if (it.next().asText().equals(c.s("userId"))) {
                        it.remove();
                    }
                }
                if (c.body.path("status").asBoolean()) {
                    likes.add(c.s("userId"));
                }
                return null;
            });
        }
        on("GET /v1/account/comment/user/list", c -> {
            String kind = c.q("type");
            String[] k = kind.equals("AUDIO") ? COMMENT_KINDS[1] : kind.equals("VIDEO") ? COMMENT_KINDS[2] : COMMENT_KINDS[0];
            List<JsonNode> mine = rows("comments", r -> r.path("kind").asText().equals(k[0]) && r.path("userId").asText().equals(c.q("userId")));
            java.util.Collections.reverse(mine);
            ArrayNode list = JSON.createArrayNode();
            for (JsonNode r : page(mine, c, 10)) {
                ObjectNode target = row(k[2], k[1], r.path("targetId").asInt());
                ObjectNode item = list.addObject().put(k[1], r.path("targetId").asInt())
                        .put("title", target == null ? "" : target.path("title").asText())
                        .put("thumb", target == null ? "" : target.path("thumb").asText());
                item.putObject("comment").put("commentId", r.path("commentId").asInt()).put("avatar", r.path("avatar").asText())
                        .put("nickname", r.path("nickname").asText()).put("content", r.path("content").asText())
                        .put("updateTime", r.path(r.has("updateTime") ? "updateTime" : "createTime").asText());
            }
            ObjectNode data = JSON.createObjectNode();
            data.set("commentList", list);
            return data;
        });
        on("POST /v1/account/comment/delete", c -> {
            needUser(c.s("userId"));
            for (Iterator<JsonNode> it = table("comments").iterator(); it.hasNext(); ) {
                JsonNode r = it.next();
                for (JsonNode id : c.body.path("commentIdList")) {
                    if (r.path("commentId").asInt() == id.asInt() && r.path("userId").asText().equals(c.s("userId"))) {
                        it.remove();
                        break;
                    }
                }
            }
            return null;
        });
    }

    // ---------------------------------------------------------------- app, pay, shop, points, OSS

    private void routeOthers() {
        on("GET /v1/app/version/check", c -> {
            JsonNode latest = store.get("version");
            int current;
            try {
                current = Integer.parseInt(c.q("versionCode"));
            } catch (NumberFormatException e) {
                current = 0;
            }
            if (current >= latest.path("versionCode").asInt()) {
                throw new Fail("000000", "already the latest version");
            }
            return latest;
        });
        on("GET /v2/review/status", c -> store.path("reviewStatus").asText());
        on("GET /v2/users/{id}/point/more", c -> page(rows("records", r -> r.path("userId").asText().equals(c.id)), c, 20));
        on("POST /v2/member/permission/buy", c -> {
            needUser(c.s("userId"));
            String orderId = "ORD" + System.currentTimeMillis() + newId();
            table("orders").addObject().put("orderId", orderId).put("userId", c.s("userId")).put("payType", c.s("payType")).put("status", "UNPAID");
            ObjectNode data = JSON.createObjectNode().put("payType", c.s("payType")).put("orderId", orderId);
            if (c.s("payType").equals("WX")) {
                data.put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "1900000109").put("prepayid", "wx" + orderId)
                        .put("noncestr", Long.toHexString(random.nextLong())).put("timestamp", System.currentTimeMillis() / 1000)
                        .put("package", "Sign=WXPay").put("sign", md5(orderId).toUpperCase());
            } else if (c.s("payType").equals("ALI")) {
                data.put("orderInfo", "app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + orderId
                        + "\",\"total_amount\":\"99.00\",\"subject\":\"member\"}&method=alipay.trade.app.pay&sign=" + md5(orderId));
            } else {
                throw new Fail("000400", "invalid params");
            }
            return data;
        });
        on("POST /WebApi/shopCar/count", c -> {
            String userId = c.s("appToken");
            ObjectNode answer = JSON.createObjectNode();
            if (userById(userId) == null) {
                answer.put("status", 401).put("data", 0);
            } else {
                answer.put("status", 200).put("data", store.path("carts").path(userId).asInt());
            }
            return new RawAnswer(answer);
        });
        on("GET /v1/oss/sts/token", c -> JSON.createObjectNode().put("accessKeyId", "STS.local-key")
                .put("accessKeySecret", "local-secret").put("securityToken", "local-token-" + newId())
                .put("expiration", LocalDateTime.now().plusHours(1).format(TIME)));
        if (!store.has("orders")) {
            store.putArray("orders");
        }
    }

    /** The OSS object API the SDK uses for uploads: put, multipart (init, part, list, complete, abort), get. */
    private Response oss(String method, Call c, byte[] raw) throws IOException {
        // Every *.aliyuncs.com host shares one object map keyed by path alone. No signature or STS
        // token is checked. OSS keeps each bucket separate and refuses requests not signed with
        // valid credentials.
        String key = c.path.startsWith("/") ? c.path.substring(1) : c.path;
        String uploadId = c.query.get("uploadId");
        String requestId = "local" + newId();
        String xml = null;
        String etag = null;
        Response answer = null;
        if (method.equals("POST") && c.query.containsKey("uploads")) {
            String id = "upload" + newId();
            uploads.put(id, new java.util.TreeMap<Integer, byte[]>());
            // This always names chain-product as the bucket, whatever host the request reached.
            xml = "<InitiateMultipartUploadResult><Bucket>" + OSS_BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + id
                    + "</UploadId></InitiateMultipartUploadResult>";
        } else if (method.equals("PUT") && uploadId != null && uploads.containsKey(uploadId)) {
            uploads.get(uploadId).put(c.qInt("partNumber", 1), raw);
            // Part and object ETags here are lowercase hex MD5, while OSS writes them in uppercase
            // hex.
            etag = md5Hex(raw);
        } else if (method.equals("GET") && uploadId != null && uploads.containsKey(uploadId)) {
            // Every part is listed with IsTruncated false, and max-parts and part-number-marker
            // are ignored. OSS honours both to page long part lists.
            StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + OSS_BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>"
                    + uploadId + "</UploadId><IsTruncated>false</IsTruncated>");
            for (Map.Entry<Integer, byte[]> part : uploads.get(uploadId).entrySet()) {
                sb.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>\"").append(md5Hex(part.getValue()))
                        .append("\"</ETag><Size>").append(part.getValue().length).append("</Size></Part>");
            }
            xml = sb.append("</ListPartsResult>").toString();
        } else if (method.equals("POST") && uploadId != null && uploads.containsKey(uploadId)) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // All parts held are joined in part-number order, because the TreeMap keeps them
            // sorted. The part list and ETags in the request body are never read. OSS builds the
            // object only from the listed parts and refuses the call when an ETag doesn't match.
            for (byte[] part : uploads.remove(uploadId).values()) {
                all.write(part);
            }
            objects.put(key, all.toByteArray());
            log("OSS object " + key + " stored (" + all.size() + " bytes)");
            xml = "<CompleteMultipartUploadResult><Location>http://" + c.host + "/" + key + "</Location><Bucket>" + OSS_BUCKET
                    + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5Hex(all.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>";
        } else if (method.equals("DELETE") && uploadId != null) {
            // This answers 204 even for an uploadId that was never started or was already
            // completed. OSS answers NoSuchUpload in that case.
            uploads.remove(uploadId);
            answer = send(204, "application/xml", new byte[0]);
        } else if (method.equals("PUT")) {
            objects.put(key, raw);
            log("OSS object " + key + " stored (" + raw.length + " bytes)");
            etag = md5Hex(raw);
        } else if ((method.equals("GET") || method.equals("HEAD")) && objects.containsKey(key)) {
            // GET ignores any Range header and always sends the whole object. HEAD sends an empty
            // body, so its Content-Length is 0. OSS honours byte ranges and reports the object's
            // real length, ETag and Last-Modified.
            answer = send(200, "application/octet-stream", method.equals("HEAD") ? new byte[0] : objects.get(key));
        } else {
            // Everything else lands here, including a DELETE of a stored object and a POST
            // completing an unknown uploadId. It gets 404 NoSuchKey with only a Code element. OSS
            // deletes objects with 204, answers NoSuchUpload for unknown uploads, and adds Message
            // and RequestId to its error body.
            answer = send(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
        if (answer == null) {
            answer = send(200, "application/xml", xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8));
        }
        answer.addHeader("x-oss-request-id", requestId);
        if (etag != null) {
            answer.addHeader("ETag", "\"" + etag + "\"");
        }
        return answer;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
