// Part of the stand-in replacement for the app's backend server: web pages on mobileBaseUrl
// (app login redirects, web session, the cashier, plain pages), images, uploaded photos and the
// update check's version file.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static server.Store.s;

class Web {

    static void page(ReplacementServer srv, HttpExchange ex, String path, Map<String, String> q) throws Exception {
        Store st = srv.store;
        if (path.startsWith("/img/")) {
            ReplacementServer.send(ex, 200, "image/png", ReplacementServer.PNG);
            return;
        }
        if (path.startsWith("/upload/")) {
            String name = path.substring(8).replaceAll("(_[smb])?\\.[a-z]+$", "");
            byte[] b;
            synchronized (st) {
                b = st.uploads.get(name);
            }
            if (b == null) ReplacementServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else ReplacementServer.send(ex, 200, "image/jpeg", b);
            return;
        }
        if (path.endsWith("/version_android.txt")) {
            JsonObject v;
            synchronized (st) {
                v = st.seed.getAsJsonObject("version");
            }
            ReplacementServer.send(ex, 200, "text/plain; charset=utf-8", v.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/applogin/app_request")) {
            redirect(srv, ex, q.getOrDefault("goto", "/"), null);
            return;
        }
        if (path.equals("/applogin/async_login")) {
            String cookie = null, target = "/";
            try {
                JsonObject p = new JsonParser().parse(ReplacementServer.decrypt(q.getOrDefault("sign", ""))).getAsJsonObject();
                target = s(p, "redirectToUrl");
                synchronized (st) {
                    String uid = s(p, "uid"), t = st.syncTokens.get(uid);
                    if (t != null && ReplacementServer.md5(t + s(p, "time") + s(p, "uuid") + uid).equals(s(p, "extToken"))) {
                        String sid = st.token();
                        st.webKeys.put("sid:" + sid, uid);
                        cookie = "sid=" + sid + "; Path=/";
                    }
                }
            } catch (Exception e) {
                cookie = null;
            }
            if (cookie == null) html(ex, 403, "登录失败", "<p>登录凭证无效，请返回重试。</p>");
            else redirect(srv, ex, target, cookie);
            return;
        }
        String uid = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String c : cookies.split(";"))
                if (c.trim().startsWith("sid=")) synchronized (st) {
                    uid = st.webKeys.get("sid:" + c.trim().substring(4));
                }
        if (path.startsWith("/account/diy_dopay")) {
            String oid = q.getOrDefault("orderid", "");
            String body;
            synchronized (st) {
                if (uid == null) body = "<p>请先登录。</p>";
                else {
                    String amount;
                    try {
                        amount = Store.money(TripApis.due(st, uid, oid, q.getOrDefault("coupon_id", "")));
                    } catch (ReplacementServer.ApiError e) {
                        amount = null;
                    }
                    String type = path.endsWith("jipiao") ? "2" : q.getOrDefault("type", "0");
                    body = amount == null ? "<p>该订单无需支付。</p>" : "<p>订单号：" + esc(oid) + "</p><p>应付金额：¥" + amount + "</p>"
                            + "<p>钱包余额：¥" + s(st.users.get(uid), "balance") + "</p>"
                            + "<button id=\"wallet\" onclick=\"window.Login.checkStandCallBack('0','','" + esc(oid) + "','back','订单" + esc(oid)
                            + "','" + esc(type) + "','" + amount + "','0')\">使用钱包余额支付</button>";
                }
            }
            html(ex, 200, "收银台", body);
            return;
        }
        html(ex, 200, "旅行服务", "<p>" + esc(path) + "</p>" + (uid != null ? "<p>已登录用户 " + esc(uid) + "</p>" : ""));
    }

    static void redirect(ReplacementServer srv, HttpExchange ex, String target, String cookie) throws Exception {
        if (!target.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) target = srv.mobileBaseUrl() + (target.startsWith("/") ? "" : "/") + target;
        ex.getResponseHeaders().set("Location", target);
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
        ReplacementServer.send(ex, 302, "text/plain", new byte[0]);
    }

    static void html(HttpExchange ex, int status, String title, String body) throws Exception {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        ReplacementServer.send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
