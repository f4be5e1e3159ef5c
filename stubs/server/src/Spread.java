// Stand-in server for minicooker (not the real one): referral members, invite codes, earnings,
// payout account, cash-out, intention and red packets. All money in fen; state kept in memory.
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.*;

public class Spread {
    static final Object LOCK = Api.USERS;
    static final String SYSTEM_CODE = "8899";           // NoMemberCodeActivity's system code: joins without a parent
    static final int INVITE_DAYS = 7, MIN_CASH_OUT = 1000, PAGE = 10;
    static final long DAY = 86400000L;
    static final Map<Integer, JSONObject> MEMBERS = new LinkedHashMap<>(); // user id -> {id, createDate}
    static final List<JSONObject> LOGS = new ArrayList<>();                // {id, userId, name, action, createDate}
    static final List<JSONObject> ACCOUNT = new ArrayList<>();             // {id, memberId, amount, balance, remark, createDate}
    static final Map<Integer, JSONObject> BILLING = new HashMap<>();       // member id -> {memberId, billingName, billingCodePath}
    static final Map<String, byte[]> IMAGES = new HashMap<>();             // uploaded QR images and receipts by file name
    static final List<JSONObject> CASH_OUTS = new ArrayList<>();
    static final List<JSONObject> INTENTIONS = new ArrayList<>();
    static final List<JSONObject> RED = new ArrayList<>();                 // red packet activities
    static final List<JSONObject> PACKETS = new ArrayList<>();             // opened packets
    static final Random RANDOM = new Random();
    static int seq = 1;

    public static void register() {
        Api.route("/api/client/createInviteCode", r -> { Api.User u = Api.auth(r); if (u == null) return "0";
            return "#name邀请您一起使用调味宝！下载注册后在“推广有礼”中输入邀请码 " + code(u) + "，即可获得" + INVITE_DAYS + "天免费时长。"; });
        Api.route("/cooker/client/useInviteCode", Spread::useInviteCode);
        Api.route("/api/site/inputInviteStatus", r -> { synchronized (LOCK) { return MEMBERS.containsKey(toInt(r.param("userId"))) ? "1" : "0"; } });
        Api.route("/api/client/getMemberInfo", r -> { Api.User u = Api.auth(r); if (u == null) return "0";
            synchronized (LOCK) { return MEMBERS.containsKey(u.id) ? member(u) : ""; } });
        Api.route("/api/client/getMemberChildren", r -> { Api.User u = Api.auth(r); if (u == null) return "0";
            synchronized (LOCK) { return descendants(u); } });
        Api.route("/api/client/getInsideChildNodeCount", r -> { Api.User u = Api.auth(r); if (u == null) return "";
            synchronized (LOCK) { return String.valueOf(descendants(u).size()); } });
        Api.route("/api/client/getOutsideChildNodeCount", r -> { Api.User u = Api.auth(r); if (u == null) return "";
            synchronized (LOCK) { int n = 0; for (Object o : descendants(u)) if (((JSONObject) o).getIntValue("paySum") > 0) n++; return String.valueOf(n); } });
        Api.route("/api/client/getChildrenMemberLog", r -> { Api.User u = Api.auth(r); if (u == null) return "0";
            synchronized (LOCK) {
                Set<Integer> ids = new HashSet<>(); for (Object o : descendants(u)) ids.add(((JSONObject) o).getInteger("userId"));
                JSONArray a = new JSONArray(); for (JSONObject l : LOGS) if (ids.contains(l.getInteger("userId"))) a.add(0, l);
                return a; } });
        Api.route("/api/client/getMemberAccountListByUserId", r -> { Api.User u = Api.auth(r); if (u == null) return "0";
            synchronized (LOCK) { JSONArray a = new JSONArray(); for (JSONObject x : ACCOUNT) if (x.getIntValue("memberId") == u.id) a.add(0, x); return a; } });
        Api.route("/api/client/billingInfoUpload", Spread::billingUpload);
        Api.route("/api/client/getBillingCodeInfoByMemberId", r -> { Api.User u = member(r); if (u == null) return "0";
            synchronized (LOCK) { JSONObject b = BILLING.get(u.id); return b == null ? "" : billing(u); } });
        Api.route("/api/client/getCashOutRecord", r -> { Api.User u = member(r); if (u == null) return "0";
            synchronized (LOCK) { JSONArray a = new JSONArray(); for (JSONObject c : CASH_OUTS) if (c.getIntValue("memberId") == u.id) a.add(0, c); return a; } });
        Api.route("/api/client/submitCashOutRecord", Spread::cashOut);
        Api.route("/api/client/submitIntention", Spread::intention);
        Api.route("/api/client/getAliveRedPacketActivity", Spread::aliveRed);
        Api.route("/api/client/openRedPacket", Spread::openRed);
        Api.route("/api/client/redPacketRecord", r -> { Api.User u = Api.auth(r); JSONObject j = new JSONObject();
            if (u == null) return j.fluentPut("resultCode", 3).fluentPut("message", "登录信息错误");
            synchronized (LOCK) { List<JSONObject> mine = new ArrayList<>(); for (JSONObject p : PACKETS) if (p.getIntValue("openr") == u.id) mine.add(0, p);
                return j.fluentPut("resultCode", 1).fluentPut("data", page(mine, toInt(r.param("current")))); } });
        Api.Handler image = r -> { byte[] b; synchronized (LOCK) { b = IMAGES.get(r.tail); } return b == null ? Api.Res.notFound() : Api.Res.bytes(b, "image/jpeg"); };
        Api.route("/res/billingCode/", image);
        Api.route("/app/billingCode/", image);

        // test-only: credit (or debit) a balance, finish a cash-out, add a red packet activity, read state
        Api.route("/__test/credit", r -> { Api.User u = Api.USERS.get(r.param("username")); if (u == null) return "0";
            synchronized (LOCK) { account(u, toInt(r.param("fen")), r.params.getOrDefault("remark", "入账")); return String.valueOf(u.balance); } });
        Api.route("/__test/cashOut", Spread::finishCashOut);
        Api.route("/__test/redPacket", r -> { synchronized (LOCK) { long now = System.currentTimeMillis();
            long start = now + 1000L * toInt(r.params.getOrDefault("startIn", "0"));
            JSONObject a = new JSONObject(true).fluentPut("id", seq++).fluentPut("name", r.params.getOrDefault("name", "红包雨"))
                .fluentPut("image", r.param("image")).fluentPut("bgImage", r.param("bgImage")).fluentPut("startDate", new Date(start))
                .fluentPut("endDate", new Date(start + 60000L * toInt(r.params.getOrDefault("minutes", "10"))))
                .fluentPut("count", toInt(r.params.getOrDefault("count", "100"))).fluentPut("min", toInt(r.params.getOrDefault("min", "1")))
                .fluentPut("max", toInt(r.params.getOrDefault("max", "100")));
            RED.add(a); return a; } });
        Api.route("/__test/spread", r -> { synchronized (LOCK) { JSONObject j = new JSONObject(true); JSONArray m = new JSONArray();
            for (Integer id : MEMBERS.keySet()) m.add(member(Api.byId(id)));
            return JSON.parse(j.fluentPut("members", m).fluentPut("logs", LOGS).fluentPut("account", ACCOUNT).fluentPut("billing", BILLING.values())
                .fluentPut("cashOuts", CASH_OUTS).fluentPut("intentions", INTENTIONS).fluentPut("redPackets", RED).fluentPut("packets", PACKETS).toJSONString()); } });
        Api.RESET_HOOKS.add(() -> { synchronized (LOCK) { for (Collection<?> c : Arrays.asList(MEMBERS.values(), LOGS, ACCOUNT, BILLING.values(),
            IMAGES.values(), CASH_OUTS, INTENTIONS, RED, PACKETS)) c.clear(); } });
    }

    static int toInt(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }

    static String code(Api.User u) { if (u.inviteCode == null) u.inviteCode = String.valueOf(100000 + u.id); return u.inviteCode; }

    /** the logged-in user, when memberId (if sent) is that user's own member id */
    static Api.User member(Api.Req r) {
        Api.User u = Api.auth(r);
        return u == null || r.param("memberId") != null && toInt(r.param("memberId")) != u.id ? null : u;
    }

    static JSONObject member(Api.User u) {
        int income = 0;
        for (JSONObject x : ACCOUNT) if (x.getIntValue("memberId") == u.id && x.getIntValue("amount") > 0) income += x.getIntValue("amount");
        return new JSONObject(true).fluentPut("id", u.id).fluentPut("userId", u.id).fluentPut("name", u.nickname).fluentPut("account", u.balance)
            .fluentPut("income", income).fluentPut("power", power(u)).fluentPut("parentName", u.parentName).fluentPut("inviteCode", code(u))
            .fluentPut("createDate", MEMBERS.get(u.id).get("createDate"));
    }

    /** commission in percent of a downline's paid order: 10 plus one per direct invitee, at most 30 */
    static int power(Api.User u) {
        int n = 0;
        for (Api.User c : Api.USERS.values()) if (c.parentId != null && c.parentId == u.id) n++;
        return Math.min(30, 10 + n);
    }

    static JSONArray descendants(Api.User u) {
        JSONArray out = new JSONArray();
        List<Api.User> level = Collections.singletonList(u);
        for (int h = 1; !level.isEmpty() && h <= 20; h++) {
            List<Api.User> next = new ArrayList<>();
            for (Api.User p : level) for (Api.User c : Api.USERS.values()) if (c.parentId != null && c.parentId == p.id) {
                next.add(c);
                out.add(new JSONObject(true).fluentPut("userId", c.id).fluentPut("height", h).fluentPut("bossId", p.id)
                    .fluentPut("higt", Shop.orderKind(c.username)).fluentPut("paySum", Shop.paySum(c.username)).fluentPut("name", c.nickname));
            }
            level = next;
        }
        return out;
    }

    /** changes a balance and keeps an account record; fen may be negative */
    static void account(Api.User u, int fen, String remark) {
        u.balance += fen;
        ACCOUNT.add(new JSONObject(true).fluentPut("id", seq++).fluentPut("memberId", u.id).fluentPut("amount", fen)
            .fluentPut("balance", u.balance).fluentPut("remark", remark).fluentPut("createDate", new Date()));
    }

    static void log(Api.User u, String action) {
        LOGS.add(new JSONObject(true).fluentPut("id", seq++).fluentPut("userId", u.id).fluentPut("name", u.nickname)
            .fluentPut("action", action).fluentPut("createDate", new Date()));
    }

    static void addVipDays(Api.User u, long days) { u.vipUntil = Math.max(System.currentTimeMillis(), u.vipUntil) + days * DAY; }

    /** called by Shop when an order of u is paid: the inviter earns its power in percent */
    static void orderPaid(Api.User u, int fen, String action) {
        synchronized (LOCK) {
            if (!MEMBERS.containsKey(u.id)) return;
            log(u, action);
            Api.User p = u.parentId == null ? null : Api.byId(u.parentId);
            int c = p == null ? 0 : fen * power(p) / 100;
            if (c > 0) account(p, c, "推广收益：" + u.nickname + action);
        }
    }

    static Object useInviteCode(Api.Req r) {
        Api.User u = Api.auth(r);
        if (u == null) return "0";
        String c = String.valueOf(r.param("inviteCodeNumber")).trim();
        JSONObject j = new JSONObject(true);
        Api.User p = null;
        synchronized (LOCK) {
            if (MEMBERS.containsKey(u.id)) return j.fluentPut("status", 2).fluentPut("message", "您已经使用过邀请码！");
            if (!c.equals(SYSTEM_CODE)) {
                for (Api.User x : Api.USERS.values()) if (code(x).equals(c)) p = x;
                if (p == null) return j.fluentPut("status", 0).fluentPut("message", "邀请码不存在！");
                for (Api.User x = p; x != null; x = x.parentId == null ? null : Api.byId(x.parentId))
                    if (x.id == u.id) return j.fluentPut("status", 0).fluentPut("message", "不能使用自己或下级的邀请码！");
            }
            u.parentId = p == null ? 0 : p.id;
            u.parentName = p == null ? "系统" : p.nickname;
            MEMBERS.put(u.id, new JSONObject(true).fluentPut("id", u.id).fluentPut("createDate", new Date()));
            addVipDays(u, INVITE_DAYS);
            log(u, "加入推广圈");
            if (p != null) addVipDays(p, INVITE_DAYS);
        }
        Messages.add(u.username, "欢迎加入推广圈", "邀请码使用成功，您获得了" + INVITE_DAYS + "天免费时长。邀请好友加入，还可获得更多免费时长与收益！", true);
        if (p != null) Messages.add(p.username, "好友加入推广圈",
            u.nickname + "使用了您的邀请码，您获得了" + INVITE_DAYS + "天免费时长。", true);
        return j.fluentPut("status", 1).fluentPut("message", "邀请码使用成功，获得" + INVITE_DAYS + "天免费时长！");
    }

    static JSONObject billing(Api.User u) {
        return new JSONObject(true).fluentPutAll(BILLING.get(u.id)).fluentPut("account", u.balance);
    }

    static Object billingUpload(Api.Req r) {
        Api.User u = member(r);
        if (u == null) return "0";
        String name = String.valueOf(r.param("billingName")).trim();
        if (r.files.isEmpty() || name.isEmpty() || !MEMBERS.containsKey(u.id)) return "1";
        synchronized (LOCK) {
            String file = "billing-" + u.id + "-" + (seq++) + ".jpg";
            IMAGES.put(file, r.files.values().iterator().next());
            BILLING.put(u.id, new JSONObject(true).fluentPut("memberId", u.id).fluentPut("billingName", name).fluentPut("billingCodePath", file));
            return billing(u);
        }
    }

    /** replies "0" bad login, "1" no payout account, "2" under the minimum, "3" over the balance, else the record */
    static Object cashOut(Api.Req r) {
        Api.User u = member(r);
        if (u == null) return "0";
        int price = toInt(r.param("price"));
        synchronized (LOCK) {
            if (!BILLING.containsKey(u.id)) return "1";
            if (price < MIN_CASH_OUT) return "2";
            if (price > u.balance) return "3";
            account(u, -price, "提现");
            Date now = new Date();
            JSONObject c = new JSONObject(true).fluentPut("id", seq++).fluentPut("memberId", u.id).fluentPut("price", price)
                .fluentPut("currentBalance", u.balance).fluentPut("createDate", now).fluentPut("lastTime", new Date(now.getTime() + 3 * DAY))
                .fluentPut("billingCodePath", BILLING.get(u.id).getString("billingCodePath"));
            CASH_OUTS.add(c);
            return c;
        }
    }

    /** test-only: id, success 1 (paid; optional receipt file) or 0 (failed, the amount goes back) */
    static Object finishCashOut(Api.Req r) {
        synchronized (LOCK) {
            for (JSONObject c : CASH_OUTS) if (c.getIntValue("id") == toInt(r.param("id")) && c.get("success") == null) {
                int ok = toInt(r.param("success"));
                c.put("success", ok);
                c.put("finishDate", new Date());
                if (ok == 1 && !r.files.isEmpty()) {
                    String file = "receipt-" + c.get("id") + ".jpg";
                    IMAGES.put(file, r.files.values().iterator().next());
                    c.put("receipt", file);
                } else if (ok == 1) c.put("receipt", c.getString("billingCodePath"));
                if (ok == 0) account(Api.byId(c.get("memberId")), c.getIntValue("price"), "提现失败退回");
                return c;
            }
            return "0";
        }
    }

    static Object intention(Api.Req r) {
        Api.User u = member(r);
        if (u == null) return "0";
        JSONObject j = new JSONObject(true);
        String name = r.param("name"), phone = r.param("phone"), address = r.param("address");
        if (name == null || name.trim().isEmpty() || phone == null || !phone.trim().matches("1\\d{10}") || address == null || address.trim().isEmpty())
            return j.fluentPut("status", 0).fluentPut("message", "请填写姓名、正确的手机号和地区！");
        synchronized (LOCK) {
            JSONObject i = new JSONObject(true).fluentPut("id", seq++).fluentPut("memberId", u.id).fluentPut("name", name.trim())
                .fluentPut("phone", phone.trim()).fluentPut("address", address.trim()).fluentPut("createDate", new Date());
            INTENTIONS.add(i);
            return j.fluentPut("status", 1).fluentPut("message", "提交成功，我们会尽快与您联系！").fluentPut("data", i);
        }
    }

    /** 1 not started, 2 raining, 3 all packets gone; null once the end date is past */
    static Integer state(JSONObject a, long now) {
        if (now >= a.getDate("endDate").getTime()) return null;
        if (now < a.getDate("startDate").getTime()) return 1;
        int opened = 0;
        for (JSONObject p : PACKETS) if (p.getIntValue("redActivityId") == a.getIntValue("id")) opened++;
        return opened >= a.getIntValue("count") ? 3 : 2;
    }

    /** of the alive activities, the one that starts last */
    static Object aliveRed(Api.Req r) {
        JSONObject j = new JSONObject(true);
        if (Api.auth(r) == null) return j.fluentPut("resultCode", 3).fluentPut("message", "登录信息错误");
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            JSONObject best = null;
            for (JSONObject a : RED) if (state(a, now) != null && (best == null || a.getDate("startDate").after(best.getDate("startDate")))) best = a;
            if (best == null) return j.fluentPut("resultCode", 3).fluentPut("message", "当前没有红包雨活动").fluentPut("nowDate", new Date(now));
            JSONObject d = new JSONObject(true).fluentPutAll(best).fluentPut("state", state(best, now));
            d.remove("min"); d.remove("max");
            return j.fluentPut("resultCode", 1).fluentPut("data", d).fluentPut("nowDate", new Date(now));
        }
    }

    /** one packet per user and activity while it rains; the amount goes to the balance */
    static Object openRed(Api.Req r) {
        Api.User u = Api.auth(r);
        JSONObject j = new JSONObject(true);
        if (u == null) return j.fluentPut("resultCode", 3).fluentPut("message", "登录信息错误");
        int id = toInt(r.param("activityId"));
        synchronized (LOCK) {
            for (JSONObject a : RED) if (a.getIntValue("id") == id) {
                Integer s = state(a, System.currentTimeMillis());
                if (s == null || s != 2) return j.fluentPut("resultCode", 3).fluentPut("message", "红包雨未开始或已结束");
                for (JSONObject p : PACKETS) if (p.getIntValue("redActivityId") == id && p.getIntValue("openr") == u.id)
                    return j.fluentPut("resultCode", 3).fluentPut("message", "您已经领取过本场红包");
                int min = a.getIntValue("min"), amount = min + RANDOM.nextInt(Math.max(1, a.getIntValue("max") - min + 1));
                JSONObject p = new JSONObject(true).fluentPut("id", seq++).fluentPut("redActivityId", id).fluentPut("amount", amount)
                    .fluentPut("rewordState", 1).fluentPut("openr", u.id).fluentPut("openDate", new Date());
                PACKETS.add(p);
                account(u, amount, "红包：" + a.getString("name"));
                return j.fluentPut("resultCode", 1).fluentPut("data", p);
            }
            return j.fluentPut("resultCode", 3).fluentPut("message", "活动不存在");
        }
    }

    static JSONArray page(List<?> all, int pageNo) {
        JSONArray a = new JSONArray();
        for (int i = (Math.max(1, pageNo) - 1) * PAGE; i < all.size() && a.size() < PAGE; i++) a.add(all.get(i));
        return a;
    }
}
