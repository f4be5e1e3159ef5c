// Stand-in server for minicooker (not the real one): recipe and VIP orders, WeChat prepay (orders stay
// unpaid until a test's own /__test/pay call), balance payment, VIP price and the order list.
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

public class Shop {
    static final Object LOCK = Spread.LOCK;
    static final int RECIPE_PRICE = 100;                       // fen per recipe, as the app shows
    static final String APP_ID = "wx-standin-app", PARTNER_ID = "1900000000", PAY_KEY = "minicooker-standin-pay-key";
    static final List<JSONObject> ORDERS = new ArrayList<>();
    static int seq = 1;

    public static void register() {
        Api.route("/client/submit_order", r -> prepay(r, false));
        Api.route("/app/client/submit_order", r -> prepay(r, false));
        Api.route("/client/submit_vip_order", r -> prepay(r, true));
        Api.route("/app/client/submit_vip_order", r -> prepay(r, true));
        Api.route("/app/client/find_order", r -> {
            Api.User u = Api.auth(r);
            JSONObject o = find(r.param("orderNo"));
            if (u == null || o == null || !u.username.equals(o.getString("username")))
                return new JSONObject().fluentPut("status", 0).fluentPut("message", u == null ? "登录信息错误" : "订单不存在");
            synchronized (LOCK) { return new JSONObject(true).fluentPut("status", 1).fluentPut("order", record(o)); }
        });
        Api.route("/app/client/computesOpenVipPrice", r -> {
            int m = Spread.toInt(r.param("months"));
            return Api.auth(r) == null || m < 1 || m > 36 ? "0" : String.valueOf(vipPrice(m));
        });
        Api.route("/app/client/getUserOrderList", Shop::orderList);
        Api.route("/api/client/submitAccountPay", r -> accountPay(r, false));
        Api.route("/api/client/submitVipAccountPay", r -> accountPay(r, true));

        // test-only: mark an order paid (as WeChat's notice would), read the orders
        Api.route("/__test/pay", r -> {
            JSONObject o = find(r.param("orderNo"));
            if (o == null) return "0";
            synchronized (LOCK) { if (!o.getBooleanValue("pay")) paid(o, "weixin"); return o; }
        });
        Api.route("/__test/shop", r -> { synchronized (LOCK) { return JSON.parse(new JSONObject(true).fluentPut("orders", ORDERS).fluentPut("owned", Api.OWNED).toJSONString()); } });
        Api.RESET_HOOKS.add(() -> { synchronized (LOCK) { ORDERS.clear(); Api.OWNED.clear(); } });
    }

    /** whole yuan: 30 a month, 28 from 3 months, 26 from 6, 24 from 12 */
    static int vipPrice(int months) { return months * (months >= 12 ? 24 : months >= 6 ? 26 : months >= 3 ? 28 : 30); }

    static JSONObject find(String orderNo) {
        synchronized (LOCK) { for (JSONObject o : ORDERS) if (o.getString("orderNo").equals(orderNo)) return o; }
        return null;
    }

    /** a new unpaid order of u, or a String message why it can't be made */
    static Object newOrder(Api.User u, Api.Req r, boolean vip) {
        JSONObject o = new JSONObject(true);
        if (vip) {
            int m = Spread.toInt(r.param("months"));
            if (m < 1 || m > 36) return "请选择包月时间！";
            if (r.param("vipType") != null && !"4".equals(r.param("vipType"))) return "不支持的会员类型！";
            o.fluentPut("vipOrder", true).fluentPut("months", m).fluentPut("formulaCodes", "").fluentPut("amount", vipPrice(m) * 100);
        } else {
            Set<String> codes = new LinkedHashSet<>();
            for (String c : String.valueOf(r.param("f_codes")).split(",")) if (!c.trim().isEmpty() && !c.trim().equals("null")) codes.add(c.trim());
            if (codes.isEmpty()) return "没有选择菜谱！";
            for (String c : codes) if (Api.owned(u.username).contains(c)) return "菜谱" + c + "已购买，无需重复购买！";
            for (String c : codes) if (!Api.recipeExists.test(c)) return "菜谱" + c + "不存在！";
            o.fluentPut("vipOrder", false).fluentPut("months", 0).fluentPut("formulaCodes", String.join(",", codes)).fluentPut("amount", codes.size() * RECIPE_PRICE);
        }
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", seq++ % 10000);
        o.fluentPut("orderNo", no).fluentPut("username", u.username).fluentPut("userId", u.id).fluentPut("pay", false)
            .fluentPut("payWay", null).fluentPut("isOffer", false).fluentPut("createDate", new Date()).fluentPut("payDate", null);
        ORDERS.add(o);
        return o;
    }

    static Object prepay(Api.Req r, boolean vip) throws Exception {
        Api.User u = Api.auth(r);
        JSONObject j = new JSONObject(true);
        if (u == null) return j.fluentPut("status", 0).fluentPut("message", "登录信息错误，请重新登录！");
        Object o;
        synchronized (LOCK) { o = newOrder(u, r, vip); }
        if (o instanceof String) return j.fluentPut("status", 0).fluentPut("message", o);
        JSONObject order = (JSONObject) o;
        String nonce = UUID.randomUUID().toString().replace("-", ""), ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is put together here from the order number and part of the nonce, while
        // WeChat Pay issues a real prepay id only from its own unified order call.
        String prepayId = "wx" + order.getString("orderNo") + nonce.substring(0, 8);
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", APP_ID); p.put("partnerid", PARTNER_ID); p.put("prepayid", prepayId);
        p.put("package", "Sign=WXPay"); p.put("noncestr", nonce); p.put("timestamp", ts);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + "key=" + PAY_KEY).getBytes("UTF-8"));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) sign.append(String.format("%02X", b));
        order.put("prepayId", prepayId);
        j.fluentPut("status", 1).fluentPut("message", "ok").fluentPut("orderNo", order.getString("orderNo")).fluentPut("total_fee", order.get("amount"));
        j.putAll(p);
        return j.fluentPut("sign", sign.toString());
    }

    /** balance payment: status true/false and a message for the user */
    static Object accountPay(Api.Req r, boolean vip) {
        Api.User u = Spread.member(r);
        JSONObject j = new JSONObject(true).fluentPut("status", false);
        if (u == null) return j.fluentPut("message", "登录信息错误，请重新登录！");
        synchronized (LOCK) {
            if (!Spread.MEMBERS.containsKey(u.id)) return j.fluentPut("message", "您当前没有收益账户！");
            Object o = newOrder(u, r, vip);
            if (o instanceof String) return j.fluentPut("message", o);
            JSONObject order = (JSONObject) o;
            int amount = order.getIntValue("amount");
            if (r.param("price") != null && Spread.toInt(r.param("price")) != amount) {
                ORDERS.remove(order);
                return j.fluentPut("message", "订单金额有误，应付" + yuan(amount) + "元！");
            }
            if (u.balance < amount) {
                ORDERS.remove(order);
                return j.fluentPut("message", "余额不足！当前余额" + yuan(u.balance) + "元，应付" + yuan(amount) + "元。");
            }
            Spread.account(u, -amount, vip ? "收益支付：月卡" + order.get("months") + "个月" : "收益支付：菜谱" + order.get("formulaCodes"));
            paid(order, "account");
            return j.fluentPut("status", true).fluentPut("message", "支付成功！").fluentPut("orderNo", order.getString("orderNo"));
        }
    }

    static Object yuan(int fen) { return fen % 100 == 0 ? (Object) (fen / 100) : (Object) (fen / 100.0); }

    /** the order is paid: its recipes become owned, or its VIP months start */
    static void paid(JSONObject o, String way) {
        Api.User u = Api.USERS.get(o.getString("username"));
        o.fluentPut("pay", true).fluentPut("payWay", way).fluentPut("payDate", new Date());
        if (o.getBooleanValue("vipOrder")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(System.currentTimeMillis(), u.vipUntil));
            c.add(Calendar.MONTH, o.getIntValue("months"));
            u.vipUntil = c.getTimeInMillis();
        } else Api.owned(u.username).addAll(Arrays.asList(o.getString("formulaCodes").split(",")));
        Spread.orderPaid(u, o.getIntValue("amount"), o.getBooleanValue("vipOrder") ? "开通月卡" + o.get("months") + "个月" : "购买菜谱" + o.getString("formulaCodes"));
    }

    /** an order as the app reads it (OrderRecord; find_order's order) */
    static JSONObject record(JSONObject o) {
        return new JSONObject(true).fluentPut("orderNo", o.get("orderNo")).fluentPut("pay", o.get("pay")).fluentPut("vipOrder", o.get("vipOrder"))
            .fluentPut("months", o.get("months")).fluentPut("formulaCodes", o.get("formulaCodes")).fluentPut("amount", yuan(o.getIntValue("amount")))
            .fluentPut("isOffer", o.get("isOffer")).fluentPut("payWay", o.get("payWay")).fluentPut("createDate", o.get("createDate")).fluentPut("payDate", o.get("payDate"));
    }

    /** paid orders of the user, newest first, 10 a page; lastDate "yyyy-M-d" keeps those paid on or before that day */
    static Object orderList(Api.Req r) {
        Api.User u = Api.auth(r);
        if (u == null) return "0";
        long until = Long.MAX_VALUE;
        if (r.param("lastDate") != null && !r.param("lastDate").trim().isEmpty()) {
            try { until = new SimpleDateFormat("yyyy-M-d").parse(r.param("lastDate").trim()).getTime() + Spread.DAY; } catch (Exception e) { return "0"; }
        }
        int pageNo = Math.max(1, Spread.toInt(r.param("pageNo")));
        List<JSONObject> list = new ArrayList<>();
        synchronized (LOCK) {
            for (JSONObject o : ORDERS) if (o.getBooleanValue("pay") && u.username.equals(o.getString("username")) && o.getDate("payDate").getTime() < until) list.add(0, record(o));
        }
        return new JSONObject(true).fluentPut("pageNo", pageNo).fluentPut("list", Spread.page(list, pageNo));
    }

    static int paySum(String username) {
        int s = 0;
        for (JSONObject o : ORDERS) if (o.getBooleanValue("pay") && username.equals(o.getString("username"))) s += o.getIntValue("amount");
        return s;
    }

    /** for OrderRecord.getOrderType: "4" (the month card's vipType) if the user paid a VIP order, else "1" if a recipe order, else "" */
    static String orderKind(String username) {
        String k = "";
        for (JSONObject o : ORDERS) if (o.getBooleanValue("pay") && username.equals(o.getString("username"))) {
            if (o.getBooleanValue("vipOrder")) return "4";
            k = "1";
        }
        return k;
    }
}
