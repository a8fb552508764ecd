// Part of the stand-in replacement for the app's backend server: counsellors (trip_consultant::*,
// my_consultants::*, consultant_list::*, configure::discovery) and messages (message::*).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.ReplacementServer.Api;
import server.ReplacementServer.ApiError;

import static server.Store.arr;
import static server.Store.list;
import static server.Store.obj;
import static server.Store.s;

class CounselorApis {

    static void bind(Store st, String uid, String cuid) {
        st.bindings.put(uid, cuid);
        st.bindSince.put(uid, Store.now());
        st.addHistory(uid, cuid, "1", "绑定了顾问" + s(st.counselors.get(cuid), "name"), "");
    }

    static int favorCount(Store st, String kind, String id) {
        int n = 0;
        for (String f : st.favors) if (f.startsWith(kind + "|") && f.endsWith("|" + id)) n++;
        return n;
    }

    static String favored(Store st, String kind, JsonObject user, String id) {
        return user != null && st.favors.contains(kind + "|" + s(user, "uid") + "|" + id) ? "1" : "0";
    }

    static JsonObject album(Store st, JsonObject c, JsonObject user, int page, int size) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list(c, "album")) {
            JsonObject a = Store.copy(e.getAsJsonObject());
            String id = s(a, "id");
            a.addProperty("likeNum", "" + ((int) Store.d(a, "likeNum") + favorCount(st, "p", id)));
            a.addProperty("favored", favored(st, "p", user, id));
            l.add(a);
        }
        return obj("imgUrlBase", st.server.baseUrl() + "/img", "total", "" + l.size(), "list", Store.page(l, page, size));
    }

    static JsonObject reviewTags(Store st, JsonObject c, JsonObject user) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list(c, "reviewTags")) {
            JsonObject t = Store.copy(e.getAsJsonObject());
            String id = s(t, "id");
            t.addProperty("count", "" + ((int) Store.d(t, "count") + favorCount(st, "t", id)));
            t.addProperty("favored", favored(st, "t", user, id));
            l.add(t);
        }
        l.sort(Comparator.comparingInt((JsonObject t) -> -Integer.parseInt(s(t, "count"))));
        return obj("count", "" + l.size(), "list", arr(l));
    }

    static void register(ReplacementServer srv) {
        final Store st = srv.store;

        // ---- bindings ----
        srv.on("my_consultants::binded_consultant", r -> {
            String cuid = st.bindings.get(r.uid());
            if (cuid == null) throw new ApiError(-4001, ""); // no counsellor: the app shows its empty home, no message
            return obj("consultant", st.myItem(cuid, r.uid()));
        });
        srv.on("my_consultants::bind", r -> {
            String uid = r.uid(), cuid = r.need("uid");
            st.counselor(cuid);
            String cur = st.bindings.get(uid);
            if (cuid.equals(cur)) throw new ApiError(-5302, "您已绑定该顾问");
            if (s(st.counselor(cuid), "bindState").equals("full")) throw new ApiError(-5303, "该顾问服务人数已满，暂时无法绑定");
            if (s(st.counselor(cuid), "bindState").equals("paused")) throw new ApiError(-5304, "该顾问暂停接受新的绑定");
            if (cur != null) throw new ApiError(-5305, "您已绑定其他顾问，请先更换");
            bind(st, uid, cuid);
            return obj("bindedConsultant", st.myItem(cuid, uid));
        });
        srv.on("my_consultants::replace", r -> {
            String uid = r.uid(), cuid = r.need("uid");
            st.counselor(cuid);
            if (cuid.equals(st.bindings.get(uid))) throw new ApiError(-5304, "您已绑定该顾问");
            bind(st, uid, cuid);
            return obj("bindedConsultant", st.myItem(cuid, uid));
        });
        srv.on("my_consultants::unbind", r -> {
            String uid = r.uid(), cuid = r.need("uid");
            if (!cuid.equals(st.bindings.get(uid))) throw new ApiError(-5302, "您未绑定该顾问");
            st.bindings.remove(uid);
            st.bindSince.remove(uid);
            st.addHistory(uid, cuid, "1", "解除了与顾问" + s(st.counselors.get(cuid), "name") + "的绑定", "");
            return null;
        });

        // ---- profiles ----
        srv.on("trip_consultant::summary", r -> {
            String cuid = r.need("uid");
            st.counselor(cuid);
            return st.myItem(cuid, r.user == null ? null : s(r.user, "uid"));
        });
        srv.on("trip_consultant::summary_list", r -> {
            JsonArray infos = new JsonArray();
            for (String q : r.s("uid").split(",")) {
                q = q.trim();
                if (q.isEmpty()) continue;
                for (JsonObject c : st.counselors.values())
                    if (s(c, "uid").equals(q) || s(c, "phone").equals(q))
                        infos.add(obj("uid", s(c, "uid"), "name", s(c, "name"), "avatar", s(c, "avatar"), "phone", s(c, "phone")));
            }
            return obj("infos", infos);
        });
        Api detail = r -> {
            String cuid = r.need("uid");
            JsonObject c = st.counselor(cuid);
            String viewer = r.user == null ? null : s(r.user, "uid");
            JsonObject o = st.counselorItem(cuid);
            for (String k : new String[]{"qualifications", "selfIntroDetailUrl", "serviceTime", "serviceArea", "title",
                    "address", "busiProvince", "busiInland", "busiAbroad", "agency", "themes"})
                o.addProperty(k, s(c, k));
            o.addProperty("evaluateCount", "" + st.reviews(cuid, null).size());
            o.addProperty("days", "" + st.days(viewer, cuid));
            o.addProperty("binding", cuid.equals(st.bindings.get(viewer)) ? "1" : "0");
            o.addProperty("favored", favored(st, "c", r.user, cuid));
            o.addProperty("favorCount", "" + ((int) Store.d(c, "favorCount") + favorCount(st, "c", cuid)));
            o.add("share", obj("title", s(c, "name") + "的旅行顾问主页", "content", s(c, "selfIntro"),
                    "link", st.server.mobileBaseUrl() + "/diy/guwen_share?net_uid=" + cuid, "btn", "分享"));
            o.add("album", album(st, c, r.user, 1, 20));
            o.add("reviewTags", reviewTags(st, c, r.user));
            return o;
        };
        srv.on("trip_consultant::detail", detail);
        srv.on("consultant::get_consultant_detail_new", detail);
        srv.on("trip_consultant::state", r -> {
            String cuid = r.need("uid");
            JsonObject c = st.counselor(cuid);
            boolean away = s(c, "vacation").equals("1");
            JsonObject sub = away ? st.counselors.get(s(c, "substitute")) : null;
            return obj("uid", cuid, "vacation", away ? "1" : "0", "onVocation", obj("onVocation", away ? "1" : "0",
                    "recommendConsultant", sub == null ? null : obj("uid", s(sub, "uid"), "name", s(sub, "name"),
                            "avatar", s(sub, "avatar"), "level", s(sub, "level"))));
        });
        srv.on("trip_consultant::reviews", r -> {
            String cuid = r.need("uid");
            st.counselor(cuid);
            List<JsonObject> l = st.reviews(cuid, null);
            return obj("total", "" + l.size(), "score", obj("type1", st.score(cuid, "type1"), "type2", st.score(cuid, "type2"),
                    "type3", st.score(cuid, "type3")), "rateScore", st.score(cuid, "rate"), "totalScore", st.score(cuid, "total"),
                    "list", Store.page(l, r.i("page", 1), 10));
        });
        srv.on("trip_consultant::trip_plan_list", r -> {
            String cuid = r.need("uid");
            JsonObject c = st.counselor(cuid);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : st.projects.values()) {
                if (!s(p, "cuid").equals(cuid) || !s(p, "public").equals("1")) continue;
                l.add(0, obj("projectId", s(p, "id"), "projectName", s(p, "title"), "favors", TripApis.favors(st, p),
                        "views", s(p, "views"), "avatar", s(c, "avatar"), "imgUrl", s(p, "homePageBg"), "visibility", "1"));
            }
            int served = (int) Store.d(c, "serviceNum");
            for (JsonObject p : st.plans.values()) if (s(p, "cuid").equals(cuid)) served++;
            return obj("total", "" + l.size(), "serviceNum", "" + served, "list", Store.page(l, r.i("page", 1), 10));
        });
        srv.on("trip_consultant::records_with_me", r -> {
            String uid = r.uid(), cuid = r.need("uid");
            List<JsonObject> l = new ArrayList<>();
            int n = 0;
            String last = "";
            for (JsonObject m : st.chats)
                if (s(m, "tuid").equals(uid) && s(m, "cuid").equals(cuid)) {
                    n++;
                    last = s(m, "time");
                }
            for (JsonObject h : st.history)
                if (s(h, "uid").equals(uid) && s(h, "cuid").equals(cuid))
                    l.add(0, obj("type", s(h, "type"), "record", s(h, "record"), "time", s(h, "time"), "orderId", s(h, "orderId"), "list", new JsonArray()));
            if (n > 0) l.add(0, obj("type", "2", "record", "与顾问沟通了" + n + "条消息", "time", last, "orderId", "", "list", new JsonArray()));
            return obj("records", arr(l));
        });
        srv.on("trip_consultant::album", r -> album(st, st.counselor(r.need("uid")), r.user, r.i("page", 1), 20));
        srv.on("trip_consultant::favor_photo", r -> {
            if (!st.favors.add("p|" + r.uid() + "|" + r.need("id"))) throw new ApiError(-5205, "您已经赞过了");
            return null;
        });
        srv.on("trip_consultant::cancel_favor_photo", r -> {
            st.favors.remove("p|" + r.uid() + "|" + r.need("id"));
            return null;
        });
        srv.on("trip_consultant::favor", r -> {
            st.counselor(r.need("uid"));
            st.favors.add("c|" + r.uid() + "|" + r.s("uid"));
            return null;
        });
        srv.on("trip_consultant::cancel_favor", r -> {
            st.favors.remove("c|" + r.uid() + "|" + r.need("uid"));
            return null;
        });
        srv.on("trip_consultant::add_review_tag", r -> {
            st.favors.add("t|" + r.uid() + "|" + r.need("id"));
            return null;
        });
        srv.on("trip_consultant::cancel_review_tag", r -> {
            st.favors.remove("t|" + r.uid() + "|" + r.need("id"));
            return null;
        });
        srv.on("trip_consultant::feeds", r -> {
            r.me();
            JsonObject c = st.counselor(r.need("uid"));
            long since = parse(r.s("since"), 0), before = parse(r.s("before"), Long.MAX_VALUE);
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : list(c, "feeds")) {
                long t = parse(s(e.getAsJsonObject(), "time"), 0);
                if (t > since && t < before) l.add(e.getAsJsonObject());
            }
            l.sort(Comparator.comparingLong((JsonObject f) -> -parse(s(f, "time"), 0)));
            return obj("list", arr(l.subList(0, Math.min(10, l.size()))), "endOfSegment", l.size() <= 10 ? "1" : "0");
        });
        srv.on("trip_consultant::recommend_routes", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("lines")) {
                JsonObject line = Store.copy(e.getAsJsonObject());
                String cuid = s(line, "cuid");
                if (!r.s("uid").isEmpty() && !r.s("uid").equals(cuid)) continue;
                JsonObject c = st.counselors.get(cuid);
                line.add("consultant", obj("uid", cuid, "name", s(c, "name"), "avatar", s(c, "avatar")));
                l.add(line);
            }
            return obj("count", "" + l.size(), "list", Store.page(l, r.i("page", 1), 10));
        });
        srv.on("trip_consultant::detect_wechat_qrcode", r -> {
            // a counsellor's QR code holds the share page of the counsellor (…/guwen_share?net_uid=<uid>) or the bare uid
            String text = r.need("qrcode"), cuid = text.replaceAll(".*[?&]net_uid=(\\w+).*", "$1");
            JsonObject c = st.counselors.get(cuid);
            if (c == null) throw new ApiError(-5301, "未识别的顾问二维码");
            return obj("tripConsultant", obj("uid", cuid, "name", s(c, "name"), "avatar", s(c, "avatar"), "phone", s(c, "phone")));
        });
        srv.on("consultant_list::recommend_consultants_for_binding", r -> {
            String zone = r.s("localZoneID");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st.counselors.values())
                if (s(c, "locateZoneID").equals(zone)) l.add(st.counselorItem(s(c, "uid")));
            for (JsonObject c : st.counselors.values())
                if (!s(c, "locateZoneID").equals(zone)) l.add(st.counselorItem(s(c, "uid")));
            int size = r.i("size", 10);
            return obj("total", "" + l.size(), "list", Store.page(l, r.i("page", 1), size > 0 ? size : 10));
        });
        srv.on("configure::discovery", r -> st.seed.getAsJsonObject("discovery"));

        // ---- messages ----
        srv.on("message::post_message", r -> {
            String uid = r.uid(), cuid = r.need("uid"), msg = r.need("msg");
            st.counselor(cuid);
            return obj("msgid", s(st.addChat(uid, cuid, "1", msg), "id"));
        });
        srv.on("message::latest_message", r -> {
            String uid = r.uid();
            long since = parse(r.s("since"), 0);
            JsonArray notice = new JsonArray(), msg = new JsonArray();
            // newest first: the client stores each list from its end, so same-second items keep their order
            for (JsonObject n : reversed(st.notices)) if (s(n, "uid").equals(uid) && parse(s(n, "time"), 0) >= since) notice.add(n);
            for (JsonObject m : reversed(st.chats))
                if (s(m, "tuid").equals(uid) && s(m, "fr").equals("2") && parse(s(m, "time"), 0) >= since) msg.add(m);
            return obj("notice", notice, "msg", msg, "time", "" + Store.now());
        });
        srv.on("message::mark_message_read_state", r -> {
            String uid = r.uid();
            List<JsonObject> pool = r.s("msg_type").equals("2") ? st.chats : st.notices;
            for (String id : r.need("msgids").split(","))
                for (JsonObject m : pool)
                    if (s(m, "id").equals(id.trim()) && uid.equals(s(m, m.has("tuid") ? "tuid" : "uid"))) m.addProperty("st", "1");
            return null;
        });
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static long parse(String v, long def) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
