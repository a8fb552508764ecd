// Part of the stand-in replacement for the app's backend server: custom trips (custom_trip::*,
// custom_trip_order::*, custom_trip_project::*), payment and wallet (payment::*,
// phone::get_cert_code_for_wallet_pay). Plans move 21/60 → 22 → 23 through the counsellor hook.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer.Api;
import server.ReplacementServer.ApiError;
import server.ReplacementServer.Req;

import static server.Store.arr;
import static server.Store.obj;
import static server.Store.s;

/**
 * Registers handlers that keep custom-trip plans, generated projects, orders and evaluations in
 * the shared Store maps, and moves each plan's stat code along a fixed path. confirm_trip_project
 * turns 23 into 25 when the project has a deposit and into 24 otherwise, and creates the order.
 * pay_order_with_balance turns 25 into 27, and 24 or 27 into 26; confirm_trip_finish turns 26 or
 * 30 into 28, evaluation turns 28 into 29, and cancel_plan sets 201. Every payment endpoint first
 * calls due, which checks ownership and stat and prices the order: the total less any coupon at
 * 24, the deposit at 25, and the total less the deposit and the earlier stored coupon at 27, or a
 * flight order's totalPrice when that order's stat is 1. A coupon is only checked in due and is
 * marked used only after a balance payment succeeds. The wallet code is keyed by the phone plus
 * "pay" and the order ID, so it must be requested for that same order before paying.
 */
class TripApis {

    static String favors(Store st, JsonObject project) {
        return "" + ((int) Store.d(project, "favors") + CounselorApis.favorCount(st, "j", s(project, "id")));
    }

    static String cityNames(Store st, String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject c = st.cities.get(id.trim());
            sb.append(sb.length() > 0 ? "," : "").append(c == null ? id.trim() : s(c, "cn"));
        }
        return sb.toString();
    }

    static JsonObject plan(Store st, Req r, String id) throws ApiError {
        JsonObject p = st.plans.get(id);
        if (p == null || !s(p, "uid").equals(r.uid())) throw new ApiError(-3001, "订单不存在");
        return p;
    }

    static JsonObject planByProject(Store st, Req r, String projectID) throws ApiError {
        for (JsonObject p : st.plans.values())
            if (s(p, "projectID").equals(projectID) && s(p, "uid").equals(r.uid())) return p;
        throw new ApiError(-3001, "订单不存在");
    }

    /** Counsellor-side step: 21/60 → 22 (assigned), 22 → 23 (project designed). */
    static String advance(Store st, String planID) {
        JsonObject p = st.plans.get(planID);
        String stat = s(p, "stat");
        if (stat.equals("21") || stat.equals("60")) {
            String cuid = s(p, "cuid");
            if (cuid.isEmpty()) cuid = st.bindings.getOrDefault(s(p, "uid"), "");
            if (cuid.isEmpty()) for (JsonObject c : st.counselors.values())
                if (("," + s(p, "toZoneid") + ",").contains("," + s(c, "locateZoneID") + ",")) cuid = s(c, "uid");
            if (cuid.isEmpty()) cuid = st.counselors.keySet().iterator().next();
            p.addProperty("cuid", cuid);
            p.addProperty("stat", "22");
            st.addNotice(s(p, "uid"), "2", "顾问已接单", "顾问" + s(st.counselors.get(cuid), "name") + "正在为您设计行程，<a href=\"/applink/order/order_detail?plan_id=" + planID + "\">查看</a>", planID);
        } else if (stat.equals("22")) {
            String dest = s(p, "destinationCities");
            int days = Math.max(1, (int) Store.d(p, "tripDays"));
            int people = Math.max(1, (int) Store.d(p, "adults") + (int) Store.d(p, "children"));
            double per = Store.d(p, "budgetPerPerson") > 0 ? Store.d(p, "budgetPerPerson") : 3000;
            JsonArray sched = new JsonArray();
            for (int d = 1; d <= days; d++)
                sched.add(obj("title", "第" + d + "天 " + dest, "content", dest + "行程第" + d + "天", "breakfast", "酒店", "lunch", "自理",
                        "supper", "当地特色", "hotel", dest + "精选酒店", "images", new JsonArray(), "imageUrlBase", st.server.baseUrl() + "/img/schedule/"));
            String pid = st.id();
            JsonObject pr = obj("id", pid, "cuid", s(p, "cuid"), "planID", planID, "title", dest + days + "日定制行程",
                    "type", s(p, "tripType").isEmpty() ? "1" : s(p, "tripType"), "days", "" + days, "adults", s(p, "adults"),
                    "children", s(p, "children"), "departureCity", s(p, "departureCity"), "destinationCities", dest,
                    "destinationsName", dest, "departureDate", s(p, "departureDate"), "date", s(p, "departureDate"),
                    "price", Store.money(per), "totalAmount", Store.money(per * people), "deposit", "0", "favors", "0", "views", "0",
                    "homePageBg", st.server.baseUrl() + "/img/proj_" + pid + ".jpg", "traveler", obj("name", s(st.users.get(s(p, "uid")), "name"),
                            "avatar", s(st.users.get(s(p, "uid")), "avatar")), "schedule", sched, "scheduleUrl", st.server.mobileBaseUrl() + "/diy/schedule?id=" + pid,
                    "priceDetail", "<p>含酒店、当地用车、门票</p>", "features", "<p>顾问专属定制</p>", "otherTitle", "注意事项",
                    "otherContent", "<p>请携带有效证件</p>", "attach", new JsonArray(), "public", "0");
            st.projects.put(pid, pr);
            p.addProperty("projectID", pid);
            p.addProperty("projectCreateAt", "" + Store.now());
            p.addProperty("projectConfirmExpireAt", "" + (Store.now() + 3 * 86400));
            p.addProperty("stat", "23");
            st.addNotice(s(p, "uid"), "2", "行程方案已出", "您的定制行程方案已出，<a href=\"/applink/order/order_detail?plan_id=" + planID + "\">去确认</a>", planID);
        }
        return s(p, "stat");
    }

    static JsonObject planJson(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "departureCity", "destinationCities", "departureDate", "departureDateExtra", "tripDays",
                "adults", "children", "budgetPerPerson", "contactName", "contactPhone", "tripType", "extraRequirement",
                "needServices", "tripThemes", "createAt"})
            o.addProperty(k, s(p, k));
        return o;
    }

    static JsonObject projectBrief(Store st, JsonObject p) {
        JsonObject pr = st.projects.get(s(p, "projectID"));
        if (pr == null) return null;
        return obj("id", s(pr, "id"), "title", s(pr, "title"), "type", s(pr, "type"), "totalAmount", s(pr, "totalAmount"),
                "deposit", s(pr, "deposit"), "couponValue", s(st.orders.get(s(p, "orderID")), "couponValue"),
                "departureDate", s(pr, "departureDate"), "departureCity", s(pr, "departureCity"),
                "destinationCities", s(pr, "destinationCities"), "tripDays", s(pr, "days"));
    }

    /** The user's unused coupons; invalidTip (the coupon's condition) only on those the order's total does not reach. */
    static JsonArray coupons(Store st, String uid, double total) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.coupons.getOrDefault(uid, new ArrayList<>()))
            if (!s(c, "used").equals("1")) a.add(obj("couponID", s(c, "couponID"), "value", s(c, "value"), "deadline", s(c, "deadline"),
                    "invalidTip", total < Store.d(c, "min") ? s(c, "invalidTip") : ""));
        return a;
    }

    /** Amount due now for a payable order (custom-trip or flight), coupon applied on the first payment. */
    static double due(Store st, String uid, String orderID, String couponID) throws ApiError {
        JsonObject fo = st.flightOrders.get(orderID);
        if (fo != null && s(fo, "uid").equals(uid)) {
            if (!s(fo, "stat").equals("1")) throw new ApiError(-3003, "该订单无需支付");
            return Store.d(fo, "totalPrice");
        }
        JsonObject o = st.orders.get(orderID);
        if (o == null || !s(o, "uid").equals(uid)) throw new ApiError(-3001, "订单不存在");
        JsonObject p = st.plans.get(s(o, "planID"));
        JsonObject pr = st.projects.get(s(p, "projectID"));
        String stat = s(p, "stat");
        double total = Store.d(pr, "totalAmount"), deposit = Store.d(pr, "deposit");
        double coupon = Store.d(o, "couponValue");
        if (!stat.matches("2[457]")) throw new ApiError(-3003, "该订单无需支付");
        if (!stat.equals("27") && !couponID.isEmpty()) {
            JsonObject c = st.coupon(uid, couponID);
            if (c == null || s(c, "used").equals("1") || total < Store.d(c, "min")) throw new ApiError(-3005, "优惠券不可用");
            coupon = Store.d(c, "value");
        }
        switch (stat) {
            case "24": return Math.max(0, total - coupon);
            case "25": return deposit;
            case "27": return Math.max(0, total - deposit - coupon);
            default: throw new ApiError(-3003, "该订单无需支付");
        }
    }

    static void register(ReplacementServer srv) {
        final Store st = srv.store;

        srv.on("custom_trip::get_cert_code", r -> {
            String m = r.need("mobile");
            if (!m.matches("1\\d{10}")) throw new ApiError(-2001, "手机号格式不正确");
            st.sendCode(m, "trip");
            return null;
        });
        srv.on("custom_trip::verify_cert_code", r -> {
            String c = st.codes.get(r.need("mobile") + "|trip");
            if (c == null || !c.equals(r.s("code"))) throw new ApiError(-2004, "验证码错误");
            return null;
        });
        srv.on("custom_trip::submit_plan", r -> {
            String mobile = r.need("mobile");
            JsonObject u = r.user;
            if (u == null || !s(u, "phone").equals(mobile) || !r.s("code").isEmpty()) st.checkCode(mobile, "trip", r.s("code"));
            boolean newSession = false;
            if (u == null) {
                u = st.userByPhone(mobile);
                if (u == null) u = st.newUser(mobile);
                st.signIn(u);
                newSession = true;
            }
            String uid = s(u, "uid"), id = st.id(), gw = r.s("specifyGWID");
            if (!gw.isEmpty()) st.counselor(gw);
            if (s(u, "contactName").isEmpty()) u.addProperty("contactName", r.s("contactName"));
            String budget = r.s("undefiniteBudget").equals("1") ? "" : r.s("budget");
            JsonObject p = obj("id", id, "uid", uid, "cuid", gw, "stat", gw.isEmpty() ? "21" : "60",
                    "fromZoneid", r.s("fromZoneid"), "toZoneid", r.s("toZoneid"), "departureCity", cityNames(st, r.s("fromZoneid")),
                    "destinationCities", cityNames(st, r.s("toZoneid")), "departureDate", r.s("startDate"),
                    "departureDateExtra", r.s("startDateExtra"), "tripDays", r.s("days"), "autoDays", r.s("autoDays"),
                    "adults", r.s("peopleNum"), "children", r.s("children"), "budgetPerPerson", budget,
                    "contactName", r.s("contactName"), "contactPhone", mobile, "qq", r.s("qq"), "contactTime", r.s("contactTime"),
                    "tripType", r.s("travelType"), "extraRequirement", r.s("note"), "needServices", r.s("serviceRange"),
                    "tripThemes", r.s("subject"), "createAt", "" + Store.now(), "projectID", "", "orderID", "");
            st.plans.put(id, p);
            if (!gw.isEmpty()) st.addHistory(uid, gw, "3", "发布了定制需求：" + s(p, "destinationCities"), "");
            st.addNotice(uid, "2", "定制需求已发布", "您的定制需求已提交，<a href=\"/applink/order/order_detail?plan_id=" + id + "\">查看订单</a>", id);
            return obj("planID", id, "hint", gw.isEmpty() ? "需求已发布，顾问将尽快与您联系" : "需求已发送给指定顾问",
                    "receivedGWCount", "" + (gw.isEmpty() ? st.counselors.size() : 1),
                    "share", obj("title", "我在定制旅行", "content", "去" + s(p, "destinationCities") + "的定制行程", "link",
                            st.server.mobileBaseUrl() + "/diy/share?plan=" + id, "btn", "分享"),
                    "userinfo", newSession ? st.userJson(u) : null);
        });
        srv.on("custom_trip::cancel_plan", r -> {
            JsonObject p = plan(st, r, r.need("planID"));
            int stat = Integer.parseInt(s(p, "stat"));
            if (stat >= 200) throw new ApiError(-3002, "订单已关闭");
            if (stat == 26 || stat >= 27 && stat <= 30) throw new ApiError(-3004, "订单已支付，无法取消");
            p.addProperty("stat", "201");
            p.addProperty("cancelReason", r.s("content"));
            return null;
        });
        srv.on("custom_trip::confirm_trip_project", r -> {
            JsonObject p = plan(st, r, r.need("planID"));
            if (!s(p, "stat").equals("23")) throw new ApiError(-3002, "当前状态不能确认方案");
            JsonObject pr = st.projects.get(s(p, "projectID"));
            String oid = st.id();
            st.orders.put(oid, obj("id", oid, "uid", r.uid(), "planID", s(p, "id"), "couponValue", "0", "couponID", "", "paid", "0"));
            p.addProperty("orderID", oid);
            p.addProperty("projectConfirmAt", "" + Store.now());
            p.addProperty("stat", Store.d(pr, "deposit") > 0 ? "25" : "24");
            st.addHistory(r.uid(), s(p, "cuid"), "3", "确认了行程方案：" + s(pr, "title"), oid);
            return obj("id", oid, "stat", s(p, "stat"), "availableCoupons", coupons(st, r.uid(), Store.d(pr, "totalAmount")));
        });
        srv.on("custom_trip::confirm_trip_finish", r -> {
            JsonObject p = planByProject(st, r, r.need("projectID"));
            if (!s(p, "stat").equals("26") && !s(p, "stat").equals("30")) throw new ApiError(-3002, "当前状态不能确认出行");
            p.addProperty("stat", "28");
            return null;
        });
        srv.on("custom_trip::evaluate_trip_project", r -> {
            String projectID = r.need("projectID");
            JsonObject p = planByProject(st, r, projectID);
            for (JsonObject ev : st.evaluations.values())
                if (s(ev, "projectID").equals(projectID)) throw new ApiError(-208, "已评价过");
            if (!s(p, "stat").equals("28")) throw new ApiError(-3002, "当前状态不能评价");
            String task = st.id();
            st.evaluations.put(task, obj("taskID", task, "projectID", projectID, "uid", r.uid(), "cuid", s(p, "cuid"),
                    "type1", r.s("type1"), "type2", r.s("type2"), "type3", r.s("type3"), "content", r.s("content"),
                    "anonymous", r.s("anonymous"), "time", "" + Store.now(), "images", new JsonArray()));
            p.addProperty("stat", "29");
            return obj("taskID", task);
        });
        srv.on("custom_trip::evaluate_trip_project_upload_photos", r -> {
            JsonObject ev = st.evaluations.get(r.need("taskID"));
            if (ev == null || !s(ev, "uid").equals(r.uid())) throw new ApiError(-3001, "评价不存在");
            if (r.file == null || r.file.length == 0) throw new ApiError(-200, "没有收到图片");
            String name = "ev" + s(ev, "taskID") + "_" + r.i("index", 1);
            st.uploads.put(name, r.file);
            ev.getAsJsonArray("images").add(new JsonPrimitive(name));
            return null;
        });

        srv.on("custom_trip_order::order_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : st.plans.values()) {
                if (!s(p, "uid").equals(r.uid())) continue;
                l.add(0, obj("id", s(p, "orderID"), "stat", s(p, "stat"), "plan", planJson(p), "project", projectBrief(st, p),
                        "consultant", st.counselorItem(s(p, "cuid"))));
            }
            return obj("total", "" + l.size(), "list", Store.page(l, r.i("page", 1), 10));
        });
        srv.on("custom_trip_order::detail", r -> {
            JsonObject p;
            if (!r.s("planID").isEmpty()) p = plan(st, r, r.s("planID"));
            else {
                JsonObject o = st.orders.get(r.need("orderID"));
                p = plan(st, r, s(o, "planID"));
            }
            JsonArray avail = s(p, "stat").equals("24") || s(p, "stat").equals("25") ? coupons(st, r.uid(), Store.d(st.projects.get(s(p, "projectID")), "totalAmount")) : new JsonArray();
            return obj("id", s(p, "orderID"), "stat", s(p, "stat"), "projectCreateAt", s(p, "projectCreateAt"),
                    "projectConfirmAt", s(p, "projectConfirmAt"), "projectConfirmExpireAt", s(p, "projectConfirmExpireAt"),
                    "plan", planJson(p), "project", projectBrief(st, p), "consultant", st.counselorItem(s(p, "cuid")),
                    "availableCoupons", avail);
        });
        Api project = r -> {
            JsonObject pr = st.projects.get(r.need("projectID"));
            if (pr == null) throw new ApiError(-3001, "方案不存在");
            String owner = "";
            for (JsonObject p : st.plans.values()) if (s(p, "projectID").equals(s(pr, "id"))) owner = s(p, "uid");
            boolean inOrder = r.method.endsWith("detail_in_order");
            if (!s(pr, "public").equals("1") && (r.user == null || !owner.equals(s(r.user, "uid")))) throw new ApiError(-3001, "方案不存在");
            if (!inOrder) pr.addProperty("views", "" + ((int) Store.d(pr, "views") + 1));
            JsonObject o = Store.copy(pr);
            o.addProperty("favors", favors(st, pr));
            o.addProperty("tripDays", s(pr, "days"));
            String stat = "";
            for (JsonObject p : st.plans.values()) if (s(p, "projectID").equals(s(pr, "id"))) stat = s(p, "stat");
            o.addProperty("stat", stat);
            o.add("consultant", st.counselorItem(s(pr, "cuid")));
            o.add("evaluateList", st.evaluateList(s(pr, "cuid"), s(pr, "id"), 3));
            o.add("share", obj("title", s(pr, "title"), "content", s(pr, "destinationsName"), "link",
                    st.server.mobileBaseUrl() + "/diy/project?id=" + s(pr, "id"), "btn", "分享"));
            JsonArray similar = new JsonArray();
            for (JsonObject x : st.projects.values())
                if (s(x, "public").equals("1") && !s(x, "id").equals(s(pr, "id")))
                    similar.add(obj("id", s(x, "id"), "title", s(x, "title"), "homePageBg", s(x, "homePageBg"), "price", s(x, "price"),
                            "days", s(x, "days"), "destinationsName", s(x, "destinationsName")));
            o.add("projectSimilar", similar);
            return o;
        };
        srv.on("custom_trip_project::detail", project);
        srv.on("custom_trip_project::detail_in_order", project);
        srv.on("custom_trip_project::favor", r -> {
            String id = r.need("projectID");
            if (!st.projects.containsKey(id)) throw new ApiError(-3001, "方案不存在");
            String key = "j|" + (r.user == null ? "anon" + r.s("uuid") : r.uid()) + "|" + id;
            if (!st.favors.add(key)) throw new ApiError(-5205, "已经赞过了");
            return null;
        });

        // ---- payment and wallet ----
        srv.on("payment::get_pay_order_varify_infos", r -> {
            JsonObject u = r.me();
            double amount = due(st, r.uid(), r.need("orderID"), r.s("couponID"));
            return obj("orderAmount", Store.money(amount), "balance", s(u, "balance"), "phone", s(u, "phone"),
                    "verify", s(u, "phone").isEmpty() ? "0" : s(u, "verify"));
        });
        srv.on("phone::get_cert_code_for_wallet_pay", r -> {
            JsonObject u = r.me();
            due(st, r.uid(), r.need("orderID"), r.s("couponID"));
            if (s(u, "phone").isEmpty()) throw new ApiError(-2002, "请先绑定手机号");
            st.sendCode(s(u, "phone"), "pay" + r.s("orderID"));
            return null;
        });
        srv.on("payment::pay_order_with_balance", r -> {
            JsonObject u = r.me();
            String uid = r.uid(), oid = r.need("orderID"), couponID = r.s("couponID");
            double amount = due(st, uid, oid, couponID);
            st.checkCode(s(u, "phone"), "pay" + oid, r.s("phoneCode"));
            double bal = Store.d(u, "balance") - Store.d(u, "freezeBalance");
            if (bal + 1e-9 < amount) throw new ApiError(-3005, "余额不足");
            u.addProperty("balance", Store.money(Store.d(u, "balance") - amount));
            JsonObject fo = st.flightOrders.get(oid);
            if (fo != null) {
                fo.addProperty("stat", "2");
                fo.addProperty("paid", Store.money(amount));
                st.addNotice(uid, "2", "机票订单支付成功", "订单" + oid + "已支付，正在出票。", oid);
                return null;
            }
            JsonObject o = st.orders.get(oid);
            JsonObject p = st.plans.get(s(o, "planID"));
            if (!s(p, "stat").equals("27") && !couponID.isEmpty()) {
                JsonObject c = st.coupon(uid, couponID);
                c.addProperty("used", "1");
                o.addProperty("couponValue", s(c, "value"));
                o.addProperty("couponID", couponID);
            }
            o.addProperty("paid", Store.money(Store.d(o, "paid") + amount));
            p.addProperty("stat", s(p, "stat").equals("25") ? "27" : "26");
            st.addHistory(uid, s(p, "cuid"), "3", "支付了定制行程订单 " + Store.money(amount) + "元", oid);
            st.addNotice(uid, "2", "支付成功", "订单" + oid + "已支付" + Store.money(amount) + "元，<a href=\"/applink/order/order_detail?plan_id=" + s(p, "id") + "\">查看订单</a>", s(p, "id"));
            return null;
        });
        srv.on("payment::wallet_info", r -> obj("balance", s(r.me(), "balance"), "freezeBalance", s(r.me(), "freezeBalance"),
                "phone", s(r.me(), "phone"), "verify", s(r.me(), "phone").isEmpty() ? "0" : s(r.me(), "verify")));
        srv.on("payment::get_recharge_wallet_varify_infos", r -> {
            r.me();
            double amount = Store.d(r.p.has("amount") ? obj("a", r.s("amount")) : null, "a");
            if (amount <= 0) throw new ApiError(-200, "充值金额不正确");
            String no = "R" + st.id();
            return obj("alipay", "partner=\"stand-in\"&out_trade_no=\"" + no + "\"&subject=\"钱包充值\"&total_fee=\"" + Store.money(amount) + "\"");
        });
    }
}
