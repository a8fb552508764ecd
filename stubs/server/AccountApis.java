// Part of the stand-in replacement for the app's backend server: index::*, phone::get_cert_code
// and account::* (SMS codes, sign up, sign in, passwords, phone binding, avatar upload, web-login tokens,
// sign out).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import server.ReplacementServer.ApiError;

import static server.Store.obj;
import static server.Store.s;

class AccountApis {

    static void register(ReplacementServer srv) {
        final Store st = srv.store;

        srv.on("index::get_time", r -> {
            JsonArray a = new JsonArray();
            a.add(new JsonPrimitive("" + Store.now()));
            return a;
        });
        srv.on("index::statistic", r -> obj("consultantCount", "" + st.counselors.size()));

        srv.on("phone::get_cert_code", r -> {
            String phone = r.need("phone"), type = r.s("type");
            if (!phone.matches("1\\d{10}")) throw new ApiError(-2100, "手机号格式不正确");
            JsonObject owner = st.userByPhone(phone);
            if (type.equals("2") && owner == null) throw new ApiError(-2002, "该手机号尚未注册");
            if ((type.equals("3") && r.user != owner || type.equals("1")) && owner != null) throw new ApiError(-2003, "该手机号已注册");
            st.sendCode(phone, type);
            return null;
        });

        srv.on("account::signup", r -> {
            String phone = r.need("phone");
            if (st.userByPhone(phone) != null) throw new ApiError(-2003, "该手机号已注册");
            st.checkCode(phone, "1", r.s("certCode"));
            JsonObject u = st.newUser(phone);
            u.addProperty("password", ReplacementServer.md5(r.need("password")));
            st.signIn(u);
            return st.signInData(u, false);
        });

        srv.on("account::signin", r -> {
            String name = r.need("user");
            JsonObject u = st.users.containsKey(name) ? st.users.get(name) : st.userByPhone(name);
            if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(ReplacementServer.md5(r.s("password"))))
                throw new ApiError(-2001, "用户名或密码错误");
            st.signIn(u);
            return st.signInData(u, false);
        });

        srv.on("account::sms_signin", r -> {
            String phone = r.need("phone");
            st.checkCode(phone, "4", r.s("certCode"));
            JsonObject u = st.userByPhone(phone);
            if (u == null) u = st.newUser(phone);
            st.signIn(u);
            return st.signInData(u, false);
        });

        srv.on("account::signin_then_bind_cuid", r -> {
            String phone = r.need("phone"), cuid = r.need("cUid");
            st.counselor(cuid);
            st.checkCode(phone, "5", r.s("certCode"));
            JsonObject u = st.userByPhone(phone);
            if (u == null) u = st.newUser(phone);
            String uid = s(u, "uid");
            boolean existed = st.bindings.containsKey(uid);
            if (!existed) CounselorApis.bind(st, uid, cuid);
            st.signIn(u);
            return st.signInData(u, existed);
        });

        srv.on("account::sign_in_with_oauth_account", r -> {
            String type = r.need("oauthT"), openID = r.need("openID");
            JsonObject u = null;
            for (JsonObject x : st.users.values()) if (s(x, "oauth" + type).equals(openID)) u = x;
            if (u == null) {
                u = st.newUser("");
                if (!r.s("nickName").isEmpty()) u.addProperty("name", r.s("nickName"));
                if (!r.s("headImgUrl").isEmpty()) u.addProperty("avatar", r.s("headImgUrl"));
                u.addProperty("oauth" + type, openID);
            }
            u.addProperty(type.equals("1") ? "bindWechat" : type.equals("2") ? "bindQQ" : "bindWeibo", "1");
            st.signIn(u);
            return st.signInData(u, false);
        });

        srv.on("account::sign_in_with_web_oauth_token", r -> {
            String uid = st.webKeys.remove(r.need("key"));
            if (uid == null) throw new ApiError(-2006, "登录凭证无效或已过期");
            JsonObject u = st.users.get(uid);
            if (s(u, "token").isEmpty()) st.signIn(u);
            return st.signInData(u, false);
        });

        srv.on("account::get_sync_signin_condition_token", r -> {
            String t = st.token();
            st.syncTokens.put(r.uid(), t);
            return obj("syncSignInConditionToken", t);
        });

        srv.on("account::sign_out", r -> {
            r.me().addProperty("token", "");
            st.syncTokens.remove(r.uid());
            return null;
        });

        srv.on("account::reset_password", r -> {
            String phone = r.need("phone");
            JsonObject u = st.userByPhone(phone);
            if (u == null) throw new ApiError(-2002, "该手机号尚未注册");
            st.checkCode(phone, "2", r.s("certCode"));
            u.addProperty("password", ReplacementServer.md5(r.need("password")));
            return null;
        });

        srv.on("account::edit_password", r -> {
            JsonObject u = r.me();
            if (!s(u, "password").isEmpty() && !s(u, "password").equals(ReplacementServer.md5(r.s("oldPassword"))))
                throw new ApiError(-2006, "原密码错误");
            u.addProperty("password", ReplacementServer.md5(r.need("newPassword")));
            return null;
        });

        srv.on("account::bind_phone", r -> {
            JsonObject u = r.me();
            String phone = r.need("phone");
            JsonObject owner = st.userByPhone(phone);
            if (owner != null && owner != u) throw new ApiError(-2113, "该手机号已绑定其他账号");
            st.checkCode(phone, "3", r.s("certCode"));
            u.addProperty("phone", phone);
            u.addProperty("verify", "1");
            return null;
        });

        srv.on("account::upload_avatar", r -> {
            JsonObject u = r.me();
            if (r.file == null || r.file.length == 0) throw new ApiError(-200, "没有收到图片");
            String name = "avatar" + s(u, "uid") + "_" + st.id();
            st.uploads.put(name, r.file);
            u.addProperty("avatar", srv.baseUrl() + "/upload/" + name + ".jpg");
            return obj("avatar", s(u, "avatar"));
        });
    }

    /** A one-time key the web login page hands to Login.getUserInfo(key, action). */
    static String webKey(Store st, String uid) {
        String k = st.token();
        st.webKeys.put(k, uid);
        return k;
    }
}
