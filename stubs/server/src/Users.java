// Stand-in server for minicooker (not the real one): accounts, captcha and SMS codes, token checks, VIP state.
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class Users {
    static final SecureRandom RND = new SecureRandom();
    /** issued codes by vid: {code, phone (null for the captcha), username (binding) or null, valid until} */
    static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    /** last SMS code per phone: what a real server would text (read only by /__test/smsCode) */
    static final Map<String, String> SMS = new ConcurrentHashMap<>();

    static void register() {
        Api.route("/app/user/vcode", r -> {
            String code = random("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789", 4);
            return Server.obj("vcode", Server.obj("vid", issue(code, null, null), "vcode", code));
        });
        Api.route("/app/user/reg", Users::reg);
        Api.route("/app/user/login", r -> {
            Api.User u = Api.USERS.get(String.valueOf(r.param("username")));
            if (u == null || u.password == null || !u.password.equals(r.param("password"))) return Server.obj("status", 1, "message", "用户名或密码错误！");
            u.token = newToken();
            return Server.obj("status", 0, "message", "登录成功", "token", Server.obj("tokenNo", u.token), "user", userJson(u));
        });
        Api.route("/app/user/sendPhoneCheckCode", r -> isPhone(r.param("phone"))
                ? result(true, "验证码已发送", Server.obj("vId", sms(r.param("phone"), null))) : result(false, "请输入正确的手机号！", null));
        Api.route("/app/user/phoneLogin", Users::phoneLogin);
        Api.route("/app/client/sendPhoneCheckCode", r -> {
            Api.User u = Api.auth(r), other = byPhone(r.param("phone"));
            if (u == null) return "0";
            if (!isPhone(r.param("phone"))) return Server.obj("sendStatus", 0, "message", "请输入正确的手机号！");
            if (other != null && other != u) return Server.obj("sendStatus", 0, "message", "该手机号已绑定其他账号！");
            return Server.obj("sendStatus", 1, "message", "验证码已发送", "vid", sms(r.param("phone"), u.username));
        });
        Api.route("/app/client/checkPhoneVcode", Users::bindPhone);
        for (String p : new String[]{"/app/client/checkLogin", "/client/checkLogin", "/api/client/checkLogin"}) Api.route(p, r -> Api.auth(r) == null ? "0" : "1");
        Api.route("/app/client/resetUserInfo", r -> {
            Api.User u = Api.auth(r);
            String nick = r.param("nickname"), pw = r.param("passwordText");
            if (u == null) return result(false, "登录已失效，请重新登录！", null);
            if (nick == null || nick.trim().isEmpty() || pw == null || pw.isEmpty()) return result(false, "昵称和密码不能为空！", null);
            u.nickname = nick.trim();
            u.password = pw;
            return result(true, "修改成功", null);
        });
        Api.route("/app/client/getUserIsVip", r -> vipInfo(Api.auth(r)));
        Api.route("/app/client/userIsVipChange", r -> {
            Api.User u = Api.auth(r);
            String id = String.valueOf(vipId(u));
            return u == null || id.equals(r.params.getOrDefault("localVipId", "0")) ? "0" : "1_" + id;
        });
        Api.route("/__test/smsCode", r -> SMS.getOrDefault(String.valueOf(r.param("phone")), ""));
        Api.route("/__test/setVip", r -> {
            Api.User u = Api.USERS.get(String.valueOf(r.param("username")));
            if (u == null) return Server.status(404, "no such user");
            u.vip = "pay".equals(r.param("group"));
            u.vipUntil = "temp".equals(r.param("group")) ? System.currentTimeMillis() + 86_400_000L * Integer.parseInt(r.params.getOrDefault("days", "30")) : 0;
            return vipInfo(u);
        });
        Api.RESET_HOOKS.add(() -> { CODES.clear(); SMS.clear(); });
    }

    static Object reg(Api.Req r) {
        String name = String.valueOf(r.param("username")).trim(), pw = r.param("password");
        String[] c = CODES.get(String.valueOf(r.param("vid")));
        if (c == null || c[1] != null || !c[0].equalsIgnoreCase(r.param("vcode")) || Long.parseLong(c[3]) < System.currentTimeMillis())
            return Server.obj("status", 0, "message", "验证码错误，请刷新后重试！");
        if (r.param("username") == null || name.isEmpty() || pw == null || pw.isEmpty()) return Server.obj("status", 0, "message", "用户名和密码不能为空！");
        Api.User u;
        synchronized (Api.USERS) {
            if (Api.USERS.containsKey(name)) return Server.obj("status", 0, "message", "用户名已存在！");
            u = Api.newUser(name, pw, null);
        }
        CODES.remove(r.param("vid"));
        return Server.obj("status", 1, "user", userJson(u));
    }

    /** a phone's first login makes an account named after the phone (newUser 1, no password yet) */
    static Object phoneLogin(Api.Req r) {
        String phone = r.param("phone");
        if (!checkCode(r.param("vid"), phone, null, r.param("vcode"))) return result(false, "验证码错误！", null);
        Api.User u;
        int isNew = 0;
        synchronized (Api.USERS) {
            u = byPhone(phone);
            if (u == null && Api.USERS.containsKey(phone)) return result(false, "该手机号已被用作用户名！", null);
            if (u == null) { u = Api.newUser(phone, null, phone); isNew = 1; }
        }
        u.token = newToken();
        return result(true, "登录成功", Server.obj("id", u.id, "username", u.username, "token", u.token, "nickname", u.nickname, "phone", u.phone, "newUser", isNew));
    }

    /** "phone,isPay" once bound (isPay 1 when the account has VIP or bought recipes), else "0" */
    static Object bindPhone(Api.Req r) {
        Api.User u = Api.auth(r);
        String[] c = CODES.get(String.valueOf(r.param("vid")));
        if (u == null || c == null || !checkCode(r.param("vid"), c[1], u.username, r.param("vcode"))) return "0";
        synchronized (Api.USERS) {
            Api.User other = byPhone(c[1]);
            if (other != null && other != u) return "0";
            u.phone = c[1];
        }
        return u.phone + "," + (vipId(u) > 0 || !Api.owned(u.username).isEmpty() ? 1 : 0);
    }

    static JSONObject vipInfo(Api.User u) {
        JSONObject j = Server.obj("vipGroup", Api.vipGroup(u), "vipId", vipId(u));
        if (vipId(u) == 1) j.fluentPut("vipType", Server.obj("vipName", "VIP会员")).fluentPut("lastDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.vipUntil)));
        return j;
    }

    static int vipId(Api.User u) { return List.of("normal", "temp", "pay").indexOf(Api.vipGroup(u)); }

    static JSONObject userJson(Api.User u) { return Server.obj("id", u.id, "userName", u.username, "nickName", u.nickname, "phone", u.phone); }

    static JSONObject result(boolean ok, String msg, JSONObject data) { return Server.obj("ok", ok, "msg", msg, "data", data); }

    static Api.User byPhone(String phone) {
        for (Api.User u : Api.USERS.values()) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    static boolean isPhone(String p) { return p != null && p.matches("1[3-9]\\d{9}"); }

    static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    static String random(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(chars.charAt(RND.nextInt(chars.length())));
        return sb.toString();
    }

    static String issue(String code, String phone, String user) {
        String vid = newToken();
        CODES.put(vid, new String[]{code, phone, user, String.valueOf(System.currentTimeMillis() + 300_000)});
        return vid;
    }

    /** "texts" a 6-digit code: to the log and the test-only store */
    static String sms(String phone, String user) {
        String code = random("0123456789", 6);
        SMS.put(phone, code);
        Server.log("SMS to " + phone + ": verification code " + code);
        return issue(code, phone, user);
    }

    /** the code under vid went to phone for that user (null: login) and is still valid; used up on success */
    static boolean checkCode(String vid, String phone, String user, String code) {
        String[] c = CODES.get(String.valueOf(vid));
        return c != null && c[1] != null && c[1].equals(phone) && Objects.equals(c[2], user)
                && Long.parseLong(c[3]) >= System.currentTimeMillis() && c[0].equals(code) && CODES.remove(vid) != null;
    }
}
