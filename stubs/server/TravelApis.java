// Part of the stand-in replacement for the app's backend server: flights (flight::*,
// order::plane_ticket_refund) and hotels (hotel::*). Flights are made from the seed's timetable
// for whatever date is asked; hotels, rooms and rates come from the seed.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.ReplacementServer.ApiError;
import server.ReplacementServer.Req;

import static server.Store.arr;
import static server.Store.list;
import static server.Store.obj;
import static server.Store.s;

class TravelApis {

    static final String[][] CABINS = {{"Y", "经济舱", "1"}, {"C", "公务舱", "2.2"}, {"F", "头等舱", "3"}};

    static JsonObject cityByName(Store st, String name) {
        for (JsonObject c : st.cities.values()) if (s(c, "cn").equals(name) || s(c, "code").equals(name)) return c;
        return null;
    }

    /** One flight of the seed timetable on a date (either direction; the return leg has the next flight number). */
    static JsonObject flight(Store st, JsonObject f, boolean back, LocalDate day) {
        JsonObject from = st.cities.get(s(f, back ? "to" : "frm")), to = st.cities.get(s(f, back ? "frm" : "to"));
        String no = s(f, "no");
        if (back) no = no.replaceAll("\\d+$", "") + (Integer.parseInt(no.replaceAll("^\\D+", "")) + 1);
        String[] hm = s(f, "dep").split(":");
        long dep = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + Integer.parseInt(hm[0]) * 3600L
                + Integer.parseInt(hm[1]) * 60L + (back ? 4 * 3600 : 0);
        long arr = dep + (long) Store.d(f, "dur") * 60;
        double y = Store.d(f, "price");
        JsonArray cl = new JsonArray();
        for (String[] c : CABINS) {
            double adult = Math.round(y * Double.parseDouble(c[2])), child = Math.round(adult / 2);
            String fs = String.join("|", no, "" + dep, c[0], s(from, "id"), s(to, "id"), Store.money(adult), Store.money(child));
            cl.add(obj("cabin", c[0], "classType", c[1], "childCabin", c[0], "count", "9", "discount", "" + Math.round(Double.parseDouble(c[2]) * 100),
                    "proName", c[1], "otaPolicyID", "", "adultPrice", Store.money(adult), "adultSettlePrice", Store.money(adult),
                    "childPrice", Store.money(child), "childSettlePrice", Store.money(child), "InfantSettlePrice", Store.money(adult / 10),
                    "rebate", "0", "rerouteInfo", "起飞前2小时可改期", "endorseInfo", "不可签转", "tgqId", "1",
                    "tgqSummary", "起飞前2小时以上退票收取20%手续费", "isSupportInfant", "1", "receiptTypeDid", "1",
                    "bargainState", "0", "bargainRemark", "", "passangerMultiTypeDid", "1", "flightString", fs));
        }
        return obj("departCityName", s(from, "cn"), "departCityCode", s(from, "code"), "arriveCityName", s(to, "cn"),
                "arriveCityCode", s(to, "code"), "departAirport", s(from, "airport"), "arriveAirport", s(to, "airport"),
                "departTerminal", "T2", "arriveTerminal", "T2", "departTime", "" + dep, "arriveTime", "" + arr,
                "airLogoUrl", st.server.baseUrl() + "/img/air_" + s(f, "co") + ".png", "airCompanyName", s(f, "name"),
                "airCompanyNo", s(f, "co"), "flightNo", no.substring(s(f, "co").length()), "planesty", s(f, "plane"), "meal", "1", "transfer", "0",
                "tax", "50", "fuel", "0", "childFuel", "0", "childTax", "0", "YPrice", Store.money(y), "billContactTel", "400-000-0000",
                "infoPrice", Store.money(y), "infoType", "", "classzList", cl);
    }

    /** The flight a flightString names, with the chosen cabin's prices at the top level. */
    static JsonObject fromString(Store st, String fs) throws ApiError {
        String[] p = fs.split("\\|");
        if (p.length < 7) throw new ApiError(-2100, "航班信息无效");
        LocalDate day = Instant.ofEpochSecond(Long.parseLong(p[1])).atZone(ZoneId.systemDefault()).toLocalDate();
        for (JsonElement e : st.seed.getAsJsonArray("flights"))
            for (boolean back : new boolean[]{false, true}) {
                JsonObject f = flight(st, e.getAsJsonObject(), back, day);
                if (!(s(f, "airCompanyNo") + s(f, "flightNo")).equals(p[0])) continue;
                f.addProperty("flightNo", p[0]);
                for (JsonElement c : f.getAsJsonArray("classzList"))
                    if (s(c.getAsJsonObject(), "cabin").equals(p[2])) {
                        f.addProperty("cabinCode", p[2]);
                        f.addProperty("classType", s(c.getAsJsonObject(), "classType"));
                        f.addProperty("adultPrice", p[5]);
                        f.addProperty("childPrice", p[6]);
                        f.addProperty("tgqSummary", s(c.getAsJsonObject(), "tgqSummary"));
                        f.addProperty("rerouteInfo", s(c.getAsJsonObject(), "rerouteInfo"));
                        f.addProperty("endorseInfo", s(c.getAsJsonObject(), "endorseInfo"));
                        f.remove("classzList");
                        return f;
                    }
            }
        throw new ApiError(-2100, "航班不存在");
    }

    static List<JsonObject> passengers(Store st, String uid) {
        return st.passengers.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    static JsonObject passenger(Store st, String uid, String id) throws ApiError {
        for (JsonObject p : passengers(st, uid)) if (s(p, "id").equals(id)) return p;
        throw new ApiError(-2102, "乘机人不存在");
    }

    static JsonObject flightOrder(Store st, Req r) throws ApiError {
        JsonObject o = st.flightOrders.get(r.need("orderID"));
        if (o == null || !s(o, "uid").equals(r.uid())) throw new ApiError(-2104, "订单不存在");
        return o;
    }

    static void issue(Store st, String orderID) {
        JsonObject o = st.flightOrders.get(orderID);
        if (o == null || !s(o, "stat").equals("2")) return;
        for (JsonElement p : o.getAsJsonObject("flight").getAsJsonArray("passengers"))
            p.getAsJsonObject().addProperty("ticketNo", "999-" + (1000000000L + st.random.nextInt(999999999)));
        o.addProperty("stat", "3");
        o.getAsJsonObject("flight").addProperty("ticketStat", "1");
        st.addNotice(s(o, "uid"), "2", "出票成功", "机票订单" + orderID + "已出票，<a href=\"action=jipiao&todo=plane_order_detail&orderid=" + orderID + "\">查看</a>", orderID);
    }

    static Set<String> ids(String csv) {
        Set<String> s = new HashSet<>();
        for (String x : csv.split(",")) if (!x.trim().isEmpty() && !x.trim().equals("-1") && !x.trim().equals("0")) s.add(x.trim()); // "0"/"-1": none chosen
        return s;
    }

    static Set<String> ids(JsonArray a) {
        Set<String> s = new HashSet<>();
        for (JsonElement e : a) s.add(e.getAsString());
        return s;
    }

    static JsonObject hotel(Store st, String id) throws ApiError {
        for (JsonElement e : st.seed.getAsJsonArray("hotels"))
            if (s(e.getAsJsonObject(), "hotelId").equals(id)) return e.getAsJsonObject();
        throw new ApiError(-2088, "酒店不存在");
    }

    static int nights(Req r) {
        long a = CounselorApis.parse(r.s("arrivalDate"), 0), d = CounselorApis.parse(r.s("departureDate"), 0);
        return (int) Math.max(1, Math.round((d - a) / 86400.0));
    }

    /** hour:minute on the day of the given time, in seconds. */
    static String clock(long seconds, int hour, int minute) {
        return "" + Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().atTime(hour, minute)
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static JsonObject hotelOrder(Store st, Req r) throws ApiError {
        JsonObject o = st.hotelOrders.get(r.need("orderId"));
        if (o == null || !s(o, "uid").equals(r.uid())) throw new ApiError(-2104, "订单不存在");
        return o;
    }

    static void register(ReplacementServer srv) {
        final Store st = srv.store;

        // ---- flights ----
        srv.on("flight::flight_list_2_1", r -> {
            JsonObject from = cityByName(st, r.s("departCity")), to = cityByName(st, r.s("arriveCity"));
            JsonArray l = new JsonArray();
            if (from == null || to == null) return obj("list", l);
            LocalDate day = Instant.ofEpochSecond(CounselorApis.parse(r.s("departDate"), Store.now())).atZone(ZoneId.systemDefault()).toLocalDate();
            for (JsonElement e : st.seed.getAsJsonArray("flights")) {
                JsonObject f = e.getAsJsonObject();
                if (s(f, "frm").equals(s(from, "id")) && s(f, "to").equals(s(to, "id"))) l.add(flight(st, f, false, day));
                if (s(f, "to").equals(s(from, "id")) && s(f, "frm").equals(s(to, "id"))) l.add(flight(st, f, true, day));
            }
            return obj("list", l);
        });
        srv.on("flight::flight_detail", r -> fromString(st, r.need("flightString")));
        srv.on("flight::flight_realtime_policy_2_1", r -> {
            JsonArray l = new JsonArray();
            if (CounselorApis.parse(r.s("departTime"), 0) < Store.now()) return obj("list", l);
            double fare = Store.d(obj("f", r.s("fare")), "f");
            String base = String.join("|", r.s("airCompanyNo") + r.s("flightNo"), r.s("departTime"), r.s("cabin"));
            l.add(obj("id", "1", "price", Store.money(fare), "supportChild", "1", "policyString", base + "|" + Store.money(fare) + "|1", "rebate", "0"));
            l.add(obj("id", "2", "price", Store.money(Math.max(0, fare - 20)), "supportChild", "0",
                    "policyString", base + "|" + Store.money(Math.max(0, fare - 20)) + "|0", "rebate", "10"));
            return obj("list", l);
        });
        srv.on("flight::get_insurances", r -> st.seed.getAsJsonArray("insurances"));
        srv.on("flight::get_used_passenger_list", r -> obj("list", Store.page(passengers(st, r.uid()), r.i("page", 1), r.i("pageSize", 20))));
        srv.on("flight::add_used_passenger", r -> {
            String id = st.id();
            JsonObject p = obj("id", id);
            for (String k : new String[]{"name", "certType", "certNo", "passengerType", "sex", "birthday"}) p.addProperty(k, r.s(k));
            if (s(p, "name").isEmpty() || s(p, "certNo").isEmpty()) throw new ApiError(-2111, "请填写姓名和证件号");
            if (s(p, "passengerType").isEmpty()) p.addProperty("passengerType", "1");
            passengers(st, r.uid()).add(p);
            return obj("id", id);
        });
        srv.on("flight::edit_used_passenger", r -> {
            JsonObject p = passenger(st, r.uid(), r.need("id"));
            for (String k : new String[]{"name", "certType", "certNo", "passengerType", "sex", "birthday"})
                if (r.p.has(k)) p.addProperty(k, r.s(k));
            return null;
        });
        srv.on("flight::del_used_passenger", r -> {
            passengers(st, r.uid()).remove(passenger(st, r.uid(), r.need("id")));
            return null;
        });
        srv.on("flight::submit_plane_ticket_order", r -> {
            String uid = r.uid();
            JsonArray legs = new JsonArray(), flights = new JsonArray();
            double total = 0;
            JsonArray pax = r.p.has("passengers") && r.p.get("passengers").isJsonArray() ? r.p.getAsJsonArray("passengers")
                    : new JsonParser().parse(r.s("passengers").isEmpty() ? "[]" : r.s("passengers")).getAsJsonArray();
            if (pax.size() == 0) throw new ApiError(-2112, "请选择乘机人");
            String[][] pairs = {{"flightString", "policyString"}, {"returnFlightString", "returnPolicyString"}};
            for (String[] pr : pairs) {
                if (r.s(pr[0]).isEmpty()) continue;
                JsonObject f = fromString(st, r.s(pr[0]));
                String[] pol = r.need(pr[1]).split("\\|");
                if (pol.length < 5 || !pol[0].equals(s(f, "flightNo"))) throw new ApiError(-2113, "价格政策无效");
                f.addProperty("segmentType", legs.size() == 0 ? "1" : "2");
                legs.add(f);
                flights.add(obj("flightNo", s(f, "flightNo"), "adultPrice", s(f, "adultPrice"), "childPrice", s(f, "childPrice"), "tax", s(f, "tax"),
                        "fuel", s(f, "fuel"), "childFuel", s(f, "childFuel"), "childTax", s(f, "childTax")));
            }
            if (legs.size() == 0) throw new ApiError(-2100, "航班信息无效");
            JsonArray orderPax = new JsonArray();
            for (JsonElement e : pax) {
                JsonObject lp = e.getAsJsonObject();
                JsonObject p = Store.copy(passenger(st, uid, s(lp, "id")));
                boolean child = s(p, "passengerType").equals("2");
                double ticket = 0, tax = 0;
                for (JsonElement l : legs) {
                    JsonObject f = l.getAsJsonObject();
                    ticket += Store.d(f, child ? "childPrice" : "adultPrice");
                    tax += Store.d(f, child ? "childTax" : "tax");
                }
                JsonArray ins = new JsonArray();
                for (JsonElement code : list(lp, "insurances"))
                    for (JsonElement i : st.seed.getAsJsonArray("insurances"))
                        if (s(i.getAsJsonObject(), "insuranceCode").equals(code.getAsString())) {
                            ins.add(i);
                            total += Store.d(i.getAsJsonObject(), "unitPrice") * legs.size();
                        }
                total += ticket + tax;
                p.addProperty("ticketNo", "");
                p.addProperty("refundStat", "");
                p.addProperty("ticketPrice", Store.money(ticket));
                p.addProperty("airRaxFloat", Store.money(tax));
                p.addProperty("oilRaxFloat", "0");
                p.add("insurances", ins);
                orderPax.add(p);
            }
            String id = st.id();
            JsonObject main = legs.get(0).getAsJsonObject();
            main.add("passengers", orderPax);
            main.addProperty("ticketStat", "0");
            main.addProperty("refundInfo", "");
            JsonObject o = obj("id", id, "uid", uid, "stat", "1", "totalPrice", Store.money(total), "rebate", "0", "refundPrice", "0",
                    "relateID", "", "relationName", r.s("relationName"), "relationMobile", r.s("relationMobile"),
                    "paymentDeadline", "" + (Store.now() + 1800), "flight", main, "returnFlight", legs.size() > 1 ? legs.get(1) : null,
                    "refunds", new JsonArray());
            st.flightOrders.put(id, o);
            String cuid = st.bindings.get(uid);
            if (cuid != null) st.addHistory(uid, cuid, "4", "预订了机票 " + s(main, "departCityName") + "-" + s(main, "arriveCityName"), id);
            return obj("id", id, "paymentDeadline", s(o, "paymentDeadline"), "totalPrice", s(o, "totalPrice"), "flights", flights);
        });
        srv.on("flight::plane_ticket_order_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : st.flightOrders.values())
                if (s(o, "uid").equals(r.uid()))
                    l.add(0, obj("id", s(o, "id"), "stat", s(o, "stat"), "totalPrice", s(o, "totalPrice"), "rebate", s(o, "rebate"), "flight", o.get("flight")));
            return obj("total", "" + l.size(), "list", Store.page(l, r.i("page", 1), 10));
        });
        srv.on("flight::plane_ticket_order_detail", r -> {
            JsonObject o = Store.copy(flightOrder(st, r));
            o.remove("uid");
            String cuid = st.bindings.get(r.uid());
            o.add("consultant", cuid == null ? null : obj("uid", cuid, "name", s(st.counselors.get(cuid), "name"), "avatar", s(st.counselors.get(cuid), "avatar")));
            return o;
        });
        srv.on("flight::cancel_order", r -> {
            JsonObject o = flightOrder(st, r);
            if (!s(o, "stat").equals("1")) throw new ApiError(-2114, "订单当前状态不能取消");
            o.addProperty("stat", "-3");
            return null;
        });
        srv.on("order::plane_ticket_refund", r -> {
            JsonObject o = flightOrder(st, r);
            if (!s(o, "stat").equals("3")) throw new ApiError(-2115, "订单当前状态不能退票");
            List<String> nos = Arrays.asList(r.need("ticketNo").split(","));
            int n = 0;
            for (JsonElement e : o.getAsJsonObject("flight").getAsJsonArray("passengers")) {
                JsonObject p = e.getAsJsonObject();
                String rs = s(p, "refundStat");
                if (nos.contains(s(p, "ticketNo")) && (rs.isEmpty() || rs.equals("-3"))) {
                    p.addProperty("refundStat", "1");
                    n++;
                }
            }
            if (n == 0) throw new ApiError(-2116, "没有可退的机票");
            o.getAsJsonArray("refunds").add(obj("ticketNo", r.s("ticketNo"), "reasonID", r.s("reasonID"), "remark", r.s("remark"), "time", "" + Store.now()));
            return null;
        });

        // ---- hotels ----
        srv.on("hotel::regional", r -> {
            JsonObject regions = st.seed.getAsJsonObject("regions");
            if (!regions.has(r.s("cityId"))) throw new ApiError(-2062, "该城市暂无区域数据");
            return obj("list", regions.get(r.s("cityId")));
        });
        srv.on("hotel::features", r -> st.seed.getAsJsonObject("hotelFilters"));
        srv.on("hotel::hotel_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            String region = r.s("regionalId"), kw = r.s("keyword");
            double low = Store.d(obj("v", r.s("lowRate")), "v"), high = Store.d(obj("v", r.s("highRate")), "v");
            Set<String> stars = ids(r.s("starRate")), brands = ids(r.s("brandIds")), sales = ids(r.s("salesMethods")),
                    facs = ids(r.s("facilities")), themes = ids(r.s("themeIds"));
            stars.remove("0");
            double lat = Store.d(obj("v", r.s("latitude")), "v"), lng = Store.d(obj("v", r.s("longitude")), "v");
            double radius = Store.d(obj("v", r.s("radius")), "v");
            for (JsonElement e : st.seed.getAsJsonArray("hotels")) {
                JsonObject h = e.getAsJsonObject();
                double rate = Store.d(h, "ratailRate");
                if (!s(h, "cityId").equals(r.s("cityId"))) continue;
                if (!region.isEmpty() && !region.equals("-1") && !ids(list(h, "regionalIds")).contains(region)) continue;
                if (!kw.isEmpty() && !s(h, "hotelName").contains(kw) && !s(h, "hotelAddress").contains(kw)) continue;
                if (low > 0 && rate < low || high > 0 && rate > high) continue;
                if (!stars.isEmpty() && !stars.contains(s(h, "starRate"))) continue;
                if (!brands.isEmpty() && !brands.contains(s(h, "brandId"))) continue;
                if (!ids(list(h, "facilities")).containsAll(facs)) continue;
                Set<String> hs = ids(list(h, "salesMethods")), ht = ids(list(h, "themeIds"));
                if (!sales.isEmpty() && hs.stream().noneMatch(sales::contains)) continue;
                if (!themes.isEmpty() && ht.stream().noneMatch(themes::contains)) continue;
                if (radius > 0 && (lat != 0 || lng != 0) && distance(lat, lng, Store.d(h, "latitude"), Store.d(h, "longitude")) > radius) continue;
                l.add(h);
            }
            switch (r.s("sort")) {
                case "1": l.sort(Comparator.comparingDouble(h -> Store.d(h, "ratailRate"))); break;
                case "2": l.sort(Comparator.comparingDouble(h -> -Store.d(h, "ratailRate"))); break;
                case "3": l.sort(Comparator.comparingDouble(h -> -Store.d(h, "starRate"))); break;
                default:
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject h : l) {
                JsonObject o = obj("facilities", String.join(",", ids(list(h, "facilities"))), "specialHotel", "0", "qiang", "0",
                        "lianzhu", "0", "danbao", "0");
                for (String k : new String[]{"hotelId", "hotelName", "ratailRate", "thumbnailUrl", "cashBack", "starRate",
                        "hotelFeatures", "hotelAddress", "addressDetail", "hotelPhone"})
                    o.addProperty(k, s(h, k));
                o.addProperty("longitude", Store.d(h, "longitude"));
                o.addProperty("latitude", Store.d(h, "latitude"));
                out.add(o);
            }
            return obj("total", "" + out.size(), "list", Store.page(out, r.i("page", 1), 10));
        });
        srv.on("hotel::detail", r -> {
            JsonObject h = hotel(st, r.need("hotelId"));
            long arrival = CounselorApis.parse(r.s("arrivalDate"), Store.now());
            int nights = nights(r);
            JsonArray rooms = new JsonArray();
            for (JsonElement e : list(h, "rooms")) {
                JsonObject rm = e.getAsJsonObject();
                double price = Store.d(rm, "price");
                JsonArray rates = new JsonArray();
                for (int i = 0; i < nights; i++) rates.add(obj("date", "" + (arrival + i * 86400L), "memberRate", Store.money(price)));
                // Arrival windows are times in seconds on the arrival day, as the app formats them (DateUtils.formatTime).
                JsonObject early = obj("arrivalEarlyTime", clock(arrival, 14, 0), "arrivalLateTime", clock(arrival, 18, 0), "money", "0", "recommend", 1);
                early.addProperty("danbao", 0);
                early.addProperty("moneyType", 1);
                JsonObject late = obj("arrivalEarlyTime", clock(arrival, 18, 0), "arrivalLateTime", clock(arrival, 23, 59), "money", Store.money(price), "recommend", 0);
                late.addProperty("danbao", 1);
                late.addProperty("moneyType", 1);
                JsonArray rules = new JsonArray();
                JsonObject rule = obj("description", "18:00后到店需担保首晚房费", "ruleValues", new JsonArray());
                rule.addProperty("garanteeRulesTypeCode", 1);
                rule.getAsJsonArray("ruleValues").add(obj("isRoomCountVouch", "0", "isArriveTimeVouch", "1", "vouchMoneyType", "1", "roomCount", "0"));
                rules.add(rule);
                JsonObject plan = obj("ratePlanID", s(rm, "roomTypeId") + "1", "ratePlanName", s(rm, "roomName") + "(" + s(rm, "breakfast") + ")",
                        "avgPrice", Store.money(price), "cashBack", Store.money(price / 20), "cashBackPer", "0.05", "danBaoMoney", Store.money(price),
                        "danBaoTime", "18:00", "arrivalTime", arr(Arrays.asList(early, late)), "garanteeRule", rules, "hotelPromotions", new JsonArray(),
                        "addValuesDescription", Store.strs(s(rm, "breakfast")), "bookingRules", Store.strs("入住需出示有效证件"),
                        "zaoCan", s(rm, "breakfast"), "rates", rates);
                plan.addProperty("rateStatus", 1);
                plan.addProperty("rateDanBao", 0);
                plan.addProperty("specialHotel", 0);
                JsonObject room = obj("bedType", s(rm, "bedType"), "roomName", s(rm, "roomName"), "roomTypeId", s(rm, "roomTypeId"),
                        "area", s(rm, "area"), "floor", s(rm, "floor"), "hasBroadnet", "1", "hasWifi", "1", "note", "", "bedDescription",
                        s(rm, "bedType"), "chuang", s(rm, "bedType"), "imageUrl", st.server.baseUrl() + "/img/room_" + s(rm, "roomTypeId") + ".jpg",
                        "priceList", arr(Arrays.asList(plan)));
                room.addProperty("allowBookNum", 5);
                room.addProperty("roomInvStatusCode", 1);
                rooms.add(room);
            }
            JsonObject o = obj("hotelStatus", h.has("hotelStatus") ? s(h, "hotelStatus") : "1", "address", s(h, "hotelAddress"), "facilities", String.join(",", ids(list(h, "facilities"))),
                    "hotelInvStatus", "1", "roomList", rooms);
            for (String k : new String[]{"hotelId", "hotelName", "hotelNote", "hotelPhone", "hotelPosNote", "serviceNote", "addressDetail",
                    "openNote", "thumbnailUrl", "starRate"})
                o.addProperty(k, s(h, k));
            o.addProperty("longitude", Store.d(h, "longitude"));
            o.addProperty("latitude", Store.d(h, "latitude"));
            o.addProperty("imgTotal", list(h, "pictures").size());
            o.addProperty("discussTotal", list(h, "discuss").size());
            return o;
        });
        srv.on("hotel::discusslist", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : list(hotel(st, r.need("hotelId")), "discuss")) l.add(e.getAsJsonObject());
            return obj("total", "" + l.size(), "list", Store.page(l, r.i("page", 1), r.i("pageSize", 10)));
        });
        srv.on("hotel::live", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : list(hotel(st, r.need("hotelId")), "pictures")) l.add(e.getAsJsonObject());
            return obj("total", "" + l.size(), "list", Store.page(l, r.i("page", 1), r.i("pageSize", 10)));
        });
        srv.on("hotel::reserve", r -> {
            String uid = r.uid();
            JsonObject h = hotel(st, r.need("hotelId"));
            JsonObject room = null;
            for (JsonElement e : list(h, "rooms")) if (s(e.getAsJsonObject(), "roomTypeId").equals(r.s("roomTypeId"))) room = e.getAsJsonObject();
            if (room == null) throw new ApiError(-2120, "房型不存在");
            if (r.s("persons").trim().isEmpty() || r.s("phone").isEmpty()) throw new ApiError(-2111, "请填写入住人和手机号");
            int num = Math.max(1, r.i("roomNum", 1)), nights = nights(r);
            double total = Store.d(room, "price") * num * nights;
            boolean late = Instant.ofEpochSecond(CounselorApis.parse(r.s("arrivalEarlyTime"), 0)).atZone(ZoneId.systemDefault()).getHour() >= 18;
            if (late && r.s("card").isEmpty()) throw new ApiError(-2116, "该时段到店需要信用卡担保");
            String id = st.id();
            JsonArray persons = Store.strs(r.s("persons").split(","));
            st.hotelOrders.put(id, obj("orderId", id, "uid", uid, "hotelId", s(h, "hotelId"), "hotelName", s(h, "hotelName"),
                    "hotelAddress", s(h, "hotelAddress"), "hotelPhone", s(h, "hotelPhone"), "roomName", s(room, "roomName"),
                    "roomTypeId", s(room, "roomTypeId"), "ratePlanId", r.s("ratePlanId"), "arrivalDate", r.s("arrivalDate"),
                    "departureDate", r.s("departureDate"), "arrivalEarlyTime", r.s("arrivalEarlyTime"), "arrivalLateTime", r.s("arrivalLateTime"),
                    "roomNum", "" + num, "persons", persons, "phone", r.s("phone"), "danbao", late ? "1" : "0",
                    "garanteeDesc", late ? "已使用信用卡担保" : "无需担保", "card", r.s("card"), "ratailRate", Store.money(total),
                    "cashBack", Store.money(total / 20), "cashStatus", "0", "orderStatus", "1", "allowCancel", "1", "hotelOrderType", "1",
                    "latitude", s(h, "latitude"), "longitude", s(h, "longitude"), "createAt", "" + Store.now()));
            String cuid = st.bindings.get(uid);
            if (cuid != null) st.addHistory(uid, cuid, "5", "预订了酒店 " + s(h, "hotelName"), id);
            st.addNotice(uid, "2", "酒店预订成功", "您已预订" + s(h, "hotelName") + "，<a href=\"action=jiudian_order&todo=show&orderid=" + id + "\">查看订单</a>", id);
            return obj("orderId", id, "cashBack", Store.money(total / 20));
        });
        srv.on("hotel::orderlist", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : st.hotelOrders.values()) {
                if (!s(o, "uid").equals(r.uid())) continue;
                JsonObject x = new JsonObject();
                for (String k : new String[]{"orderId", "ratailRate", "orderStatus", "allowCancel", "departureDate", "hotelName", "cashBack",
                        "roomName", "hotelOrderType", "arrivalDate"})
                    x.addProperty(k, s(o, k));
                l.add(0, x);
            }
            return obj("total", "" + l.size(), "list", Store.page(l, r.i("page", 1), 10));
        });
        srv.on("hotel::orderdetail", r -> {
            JsonObject o = Store.copy(hotelOrder(st, r));
            o.remove("uid");
            o.remove("card");
            String cuid = st.bindings.get(r.uid());
            o.add("consultant", cuid == null ? null : st.myItem(cuid, r.uid()));
            return o;
        });
        srv.on("hotel::ordercancel", r -> {
            JsonObject o = hotelOrder(st, r);
            if (!s(o, "allowCancel").equals("1")) throw new ApiError(-2114, "订单当前状态不能取消");
            o.addProperty("orderStatus", "256");
            o.addProperty("allowCancel", "0");
            return null;
        });
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
