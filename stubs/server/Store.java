// Part of the stand-in replacement for the app's backend server: the server's state (users,
// sessions, codes, bindings, messages, plans, orders, ...) and the seed loaded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    final ReplacementServer server;
    JsonObject seed;
    final SecureRandom random = new SecureRandom();
    private long nextId = 100000;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();          // phone → last code sent
    final Map<String, String> codes = new HashMap<>();             // "phone|type" → code
    final Map<String, String> bindings = new HashMap<>();          // user uid → counsellor uid
    final Map<String, Long> bindSince = new HashMap<>();
    final Map<String, JsonObject> counselors = new LinkedHashMap<>();
    final Map<String, JsonObject> cities = new LinkedHashMap<>();
    final List<JsonObject> chats = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    final List<JsonObject> history = new ArrayList<>();            // {uid, cuid, type, record, time, orderId}
    final Map<String, JsonObject> plans = new LinkedHashMap<>();
    final Map<String, JsonObject> projects = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();  // custom-trip orders by order id
    final Map<String, JsonObject> flightOrders = new LinkedHashMap<>();
    final Map<String, JsonObject> hotelOrders = new LinkedHashMap<>();
    final Map<String, JsonObject> evaluations = new LinkedHashMap<>(); // by taskID
    final Map<String, List<JsonObject>> passengers = new HashMap<>();
    final Map<String, List<JsonObject>> coupons = new HashMap<>();
    final Set<String> favors = new HashSet<>();                    // "kind|uid|id"
    final Map<String, String> webKeys = new HashMap<>();           // web-login key → uid
    final Map<String, String> syncTokens = new HashMap<>();        // uid → sync-signin token
    final Map<String, byte[]> uploads = new HashMap<>();           // uploaded evaluation photos by name

    Store(ReplacementServer server) {
        this.server = server;
    }

    // ---- seed ----

    void load() {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            text = in != null ? new String(ReplacementServer.readAll(in), StandardCharsets.UTF_8)
                    : new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("seed.json not found", e);
        }
        text = text.replace("{IMG}", server.baseUrl() + "/img").replace("{WEB}", server.mobileBaseUrl());
        synchronized (this) {
            seed = new JsonParser().parse(text).getAsJsonObject();
            long now = now();
            for (JsonElement e : seed.getAsJsonArray("cities")) cities.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            for (JsonElement e : seed.getAsJsonArray("counselors")) {
                JsonObject c = e.getAsJsonObject();
                counselors.put(s(c, "uid"), c);
                for (JsonElement f : c.getAsJsonArray("feeds")) {
                    JsonObject fo = f.getAsJsonObject();
                    fo.addProperty("time", "" + (now - fo.remove("ago").getAsLong()));
                    fo.addProperty("uid", s(c, "uid"));
                    fo.addProperty("cUid", s(c, "uid"));
                }
            }
            for (JsonElement e : seed.getAsJsonArray("projects")) {
                JsonObject p = e.getAsJsonObject();
                p.addProperty("date", "" + (now + 30 * 86400));
                p.addProperty("public", "1");
                projects.put(s(p, "id"), p);
            }
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("plainPassword")) u.addProperty("password", ReplacementServer.md5(u.remove("plainPassword").getAsString()));
                users.put(s(u, "uid"), u);
                giveCoupons(s(u, "uid"));
            }
        }
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String id() {
        return "" + (++nextId);
    }

    String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789abcdef".charAt(random.nextInt(16)));
        return sb.toString();
    }

    static String s(JsonObject o, String k) {
        if (o == null) return "";
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        long r = Math.round(v * 100);
        return r % 100 == 0 ? "" + r / 100 : String.format("%.2f", r / 100.0);
    }

    /** Builds an object from key/value pairs; values are strings, numbers (kept as strings), JsonElements or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonArray strs(String... items) {
        JsonArray a = new JsonArray();
        for (String s : items) if (!s.isEmpty()) a.add(new JsonPrimitive(s));
        return a;
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static JsonArray list(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** One page (1-based) of a list. */
    static JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray a = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(all.size(), from + size); i++) a.add(all.get(i));
        return a;
    }

    String dump(String name) {
        Iterable<JsonObject> o;
        switch (name) {
            case "users": o = users.values(); break;
            case "plans": o = plans.values(); break;
            case "projects": o = projects.values(); break;
            case "orders": o = orders.values(); break;
            case "flightOrders": o = flightOrders.values(); break;
            case "hotelOrders": o = hotelOrders.values(); break;
            case "evaluations": o = evaluations.values(); break;
            case "notices": o = notices; break;
            case "chats": o = chats; break;
            default: o = new ArrayList<>();
        }
        return new Gson().toJson(arr(o));
    }

    // ---- users ----

    JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) if (s(u, "phone").equals(phone)) return u;
        return null;
    }

    JsonObject newUser(String phone) {
        String uid = "" + (10001 + users.size());
        while (users.containsKey(uid)) uid = "" + (Integer.parseInt(uid) + 1);
        JsonObject u = obj("uid", uid, "name", phone.isEmpty() ? "旅行者" + uid : "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                "avatar", server.baseUrl() + "/img/avatar_" + uid + ".png", "phone", phone, "password", "", "token", "",
                "qq", "", "contactName", "", "bindQQ", "0", "bindWechat", "0", "bindWeibo", "0",
                "balance", s(seed, "newUserBalance"), "freezeBalance", "0", "verify", phone.isEmpty() ? "0" : "1");
        users.put(uid, u);
        giveCoupons(uid);
        return u;
    }

    private void giveCoupons(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject c = copy(e.getAsJsonObject());
            c.addProperty("couponID", id());
            c.addProperty("deadline", "" + (now() + 30 * 86400));
            l.add(c);
        }
        coupons.put(uid, l);
    }

    JsonObject coupon(String uid, String couponID) {
        for (JsonObject c : coupons.getOrDefault(uid, new ArrayList<>())) if (s(c, "couponID").equals(couponID)) return c;
        return null;
    }

    /** A new session token (each sign-in issues one; sign_out revokes it). */
    void signIn(JsonObject u) {
        u.addProperty("token", token());
    }

    JsonObject userJson(JsonObject u) {
        return obj("uid", s(u, "uid"), "name", s(u, "name"), "avatar", s(u, "avatar"), "token", s(u, "token"),
                "phone", s(u, "phone"), "qq", s(u, "qq"), "contactName", s(u, "contactName"),
                "bindQQ", s(u, "bindQQ"), "bindWechat", s(u, "bindWechat"), "bindWeibo", s(u, "bindWeibo"),
                "binding", bindings.containsKey(s(u, "uid")) ? "1" : "0");
    }

    /** UserInfoBindModelData. */
    JsonObject signInData(JsonObject u, boolean existed) {
        String cuid = bindings.get(s(u, "uid"));
        return obj("user", userJson(u), "bindedConsultant", cuid == null ? null : myItem(cuid, s(u, "uid")),
                "existedBindedConsultant", existed ? "1" : "0");
    }

    /** Checks and consumes an SMS code sent to phone with the given type. */
    void checkCode(String phone, String type, String code) throws ReplacementServer.ApiError {
        String k = phone + "|" + type;
        if (code.isEmpty() || !code.equals(codes.get(k))) throw new ReplacementServer.ApiError(-2004, "验证码错误");
        codes.remove(k);
    }

    String sendCode(String phone, String type) {
        String c = code();
        codes.put(phone + "|" + type, c);
        smsCodes.put(phone, c);
        System.out.println("[server] SMS code for " + phone + " (type " + type + "): " + c);
        return c;
    }

    // ---- counsellors ----

    JsonObject counselor(String cuid) throws ReplacementServer.ApiError {
        JsonObject c = counselors.get(cuid);
        if (c == null) throw new ReplacementServer.ApiError(-4001, "顾问不存在");
        return c;
    }

    int days(String uid, String cuid) {
        if (uid == null || !cuid.equals(bindings.get(uid))) return 0;
        return (int) ((now() - bindSince.get(uid)) / 86400) + 1;
    }

    /** MyCounselorsDataItem for a viewer (uid may be null). */
    JsonObject myItem(String cuid, String uid) {
        JsonObject c = counselors.get(cuid);
        boolean bound = uid != null && cuid.equals(bindings.get(uid));
        return obj("uid", cuid, "name", s(c, "name"), "avatar", s(c, "avatar"), "sex", s(c, "sex"),
                "binding", bound ? "1" : "0", "days", "" + days(uid, cuid), "phone", s(c, "phone"),
                "beGoodAt", s(c, "beGoodAt"), "level", s(c, "level"));
    }

    /** CounselorDataItem. */
    JsonObject counselorItem(String cuid) {
        JsonObject c = counselors.get(cuid);
        if (c == null) return null;
        JsonObject o = obj("uid", cuid, "evaluateList", evaluateList(cuid, null, 3), "totalScore", score(cuid, "total"),
                "rateScore", score(cuid, "rate"));
        for (String k : new String[]{"name", "avatar", "avatarBig", "locateZoneID", "locateCN", "beGoodAt", "credit",
                "grabRise", "tags", "level", "grabCount", "homePageBg", "selfIntro", "sex", "phone",
                "serviceTouristCount", "serviceCityCount"})
            o.addProperty(k, s(c, k));
        return o;
    }

    /** Reviews of a counsellor (stored evaluations, then seeded ones), newest first, or of one project of theirs: CommentDataItem. */
    List<JsonObject> reviews(String cuid, String projectID) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject ev : evaluations.values()) {
            if (!s(ev, "cuid").equals(cuid) || projectID != null && !s(ev, "projectID").equals(projectID)) continue;
            JsonObject u = users.get(s(ev, "uid"));
            boolean anon = s(ev, "anonymous").equals("1");
            l.add(0, obj("name", anon ? "匿名用户" : s(u, "name"), "avatar", s(u, "avatar"), "time", s(ev, "time"),
                    "evaluate", s(ev, "content"), "type1", s(ev, "type1"), "type2", s(ev, "type2"), "type3", s(ev, "type3"),
                    "images", ev.get("images"), "imageUrlBase", server.baseUrl() + "/upload/"));
        }
        for (JsonElement e : list(counselors.get(cuid), "reviews"))
            if (projectID == null || s(e.getAsJsonObject(), "projectID").equals(projectID)) l.add(e.getAsJsonObject());
        return l;
    }

    JsonArray evaluateList(String cuid, String projectID, int max) {
        List<JsonObject> l = reviews(cuid, projectID);
        return arr(l.subList(0, Math.min(max, l.size())));
    }

    /** "total" = mean of all scores on 5, "rate" = fraction of good (>= 4) reviews; type1..3 = means. */
    String score(String cuid, String kind) {
        double sum = 0, good = 0;
        double[] t = new double[3];
        List<JsonObject> l = reviews(cuid, null);
        for (JsonObject r : l) {
            double m = 0;
            for (int i = 0; i < 3; i++) {
                t[i] += d(r, "type" + (i + 1));
                m += d(r, "type" + (i + 1)) / 3;
            }
            sum += m;
            if (m >= 4) good++;
        }
        int n = l.size();
        if (n == 0) return kind.equals("rate") ? "1" : "5";
        switch (kind) {
            case "rate": return String.format("%.2f", good / n);
            case "total": return String.format("%.1f", sum / n);
            default: return String.format("%.1f", t[Integer.parseInt(kind.substring(4)) - 1] / n);
        }
    }

    void addHistory(String uid, String cuid, String type, String record, String orderId) {
        history.add(obj("uid", uid, "cuid", cuid, "type", type, "record", record, "time", "" + now(), "orderId", orderId));
    }

    // ---- messages ----

    JsonObject addChat(String uid, String cuid, String fr, String text) {
        JsonObject c = obj("id", id(), "tuid", uid, "cuid", cuid, "ct", text, "fr", fr, "time", "" + now(),
                "st", fr.equals("1") ? "1" : "0", "mty", "0", "mtyt", "", "link", "", "linkt", "", "mt", "", "img", "");
        chats.add(c);
        return c;
    }

    JsonObject addNotice(String uid, String type, String title, String content, String ext) {
        JsonObject n = obj("id", id(), "uid", uid, "t1", type, "t2", "", "t", title, "ct", content, "ext", ext,
                "time", "" + now(), "st", "0");
        notices.add(n);
        return n;
    }
}
