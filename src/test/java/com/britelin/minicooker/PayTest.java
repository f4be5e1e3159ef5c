/*
 * Tests checkout, VIP purchase and the WeChat payment result under Robolectric, using ShopTest's
 * static helpers and the test server. setUp clears the data and logs in a fresh user whose name
 * feeds credit(). A WeChat payment only creates an unpaid order, whose number is read from
 * Pay.json. The server marks that order paid through /__test/pay, and WXPayEntryActivity is then
 * fed a built WeChat answer and asks the server itself. Balance payments go through a confirm
 * dialog and are judged by the newest alert that follows.
 */
package com.britelin.minicooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.activity.pay.OpenVipActivity;
import com.britelin.minicooker.activity.pay.OrderActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.pojo.ShoppingCart;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.wxapi.Pay;
import com.britelin.minicooker.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.britelin.minicooker.ShopTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 (checkout), 5 (VIP) and 7 (payment result) of the shop issue. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    Context app;
    String name;

    @Before
    public void setUp() throws Exception {
        clean();
        app = RuntimeEnvironment.getApplication();
        name = login(app);
    }

    /** the system invite code gives a balance account */
    void join() throws Exception { get("/cooker/client/useInviteCode?inviteCodeNumber=8899&" + user(app)); }

    /**
     * Changes this user's balance by fen on the server and returns the server's answer, which is
     * compared as text.
     */
    String credit(String fen) throws Exception { return get("/__test/credit?username=" + name + "&fen=" + fen); }

    JSONObject order(String orderNo) throws Exception {
        return JSON.parseObject(get("/app/client/find_order?" + user(app) + "&orderNo=" + orderNo)).getJSONObject("order");
    }

    ActivityController<OrderActivity> checkout(String... codes) {
        // Puts each code in the cart, named "菜" plus the code, before OrderActivity opens with the
        // same codes.
        for (String c : codes) cart(app).insertShoppingCart(new ShoppingCart(c, "菜" + c));
        Intent i = new Intent(app, OrderActivity.class).putExtra("codes", codes);
        return Robolectric.buildActivity(OrderActivity.class, i).setup().visible();
    }

    /** WeChat pays in its own app: pay only makes an unpaid order */
    String payByWechat(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        // Pay.json is filled once the order is made; then the server is asked whether that order
        // is paid.
        until(() -> Pay.json != null, 5000);
        String no = JSON.parseObject(Pay.json).getString("orderNo");
        assertFalse(order(no).getBooleanValue("pay"));
        return no;
    }

    /** confirms the balance payment once the balance shows; the answer's message */
    static String payByBalance(Activity ap, String balance) throws Exception {
        until(() -> text(ap, R.id.accountTextView).equals(balance), 5000);
        ap.findViewById(R.id.payButton).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定
        // Skips the confirm dialog and any ProgressDialog, so latestAlert() reads the answer.
        until(() -> { AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); return d != sure && !(d instanceof ProgressDialog); }, 5000);
        return latestAlert();
    }

    @Test
    public void checkoutShowsThePriceWechatStaysUnpaidAndTheBalancePaysAfterACredit() throws Exception {
        // The balance account only exists after join, so the balance-pay path can be used.
        join();
        ActivityController<OrderActivity> c = checkout("1002", "1005");
        OrderActivity o = c.get();
        assertEquals("共2个，小计:", text(o, R.id.countTextView));
        // Recipes 1002 and 1005 together come to 2 in the subtotal.
        assertEquals("￥2", text(o, R.id.priceTextView2));
        assertEquals("1002,1005", order(payByWechat(o, R.id.pay)).getString("formulaCodes"));
        o.findViewById(R.id.payStyleBut).performClick();
        Activity select = Screens.next(o, 1000);
        select.findViewById(R.id.accountlayout).performClick(); // 收益余额支付
        assertTrue(select.isFinishing());
        // The restart makes the order screen show the newly chosen payment style.
        c.pause().stop().restart().resume();
        assertEquals("收益支付 >", text(o, R.id.payStyleBut));
        o.findViewById(R.id.pay).performClick();
        Activity ap = Screens.next(o, 1000);
        assertEquals("2.00", text(ap, R.id.priceTextView));
        // A balance of 0.00 is refused on the device before any payment call.
        assertEquals("余额不足请选择其他支付方式！", payByBalance(ap, "0.00"));
        credit("200");
        o.findViewById(R.id.pay).performClick();
        Activity ap1 = Screens.next(o, 1000);
        until(() -> text(ap1, R.id.accountTextView).equals("2.00"), 5000);
        // The balance drops on the server after 2.00 is shown, so the server refuses and the cart
        // keeps both rows.
        credit("-200"); // spent meanwhile: the server refuses
        assertEquals("余额不足！当前余额0元，应付2元。", payByBalance(ap1, "2.00"));
        assertEquals(2, (int) cart(app).findShoppingCartCount());
        credit("200");
        o.findViewById(R.id.pay).performClick();
        Activity ap2 = Screens.next(o, 1000);
        assertEquals("支付成功！", payByBalance(ap2, "2.00"));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Screens.run(200);
        assertTrue(ap2.isFinishing());
        // A successful payment empties the cart.
        assertEquals(0, (int) cart(app).findShoppingCartCount());
        c.pause().stop().restart();
        assertTrue(o.isFinishing()); // the order screen closes after payment
        // The balance spent leaves the server answering "0".
        assertEquals("0", credit("0"));
        FormulaManager f = new FormulaManager(DBHelper.getInstance(app));
        // Waits until the bought recipe is stored on the device and the sync has finished, so
        // buying it again is refused.
        until(() -> f.isExistFormula("1005") && SyncHaveFormula.syncStatus == 0, 10000); // synced here
        checkout("1005").get().findViewById(R.id.pay).performClick();
        assertEquals("当前菜谱已存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void vipAsksThePriceOfTheMonthsChosenAndOrdersThem() throws Exception {
        ActivityController<OpenVipActivity> vc = Robolectric.buildActivity(OpenVipActivity.class).setup().visible();
        Activity v = vc.get();
        // The one-month price of 30元 and the plain user state must load first; three months cost
        // 84元.
        until(() -> text(v, R.id.amountTextView).equals("30元"), 5000);
        until(() -> text(v, R.id.vipGroup).equals("普通用户"), 5000);
        ((RadioGroup) v.findViewById(R.id.monthsRadioGroup)).getChildAt(1).performClick(); // 3个月
        until(() -> text(v, R.id.amountTextView).equals("84元"), 5000);
        String no = payByWechat(v, R.id.payButton);
        assertTrue(order(no).getBooleanValue("vipOrder"));
        assertEquals(3, order(no).getIntValue("months"));
        get("/__test/fail?path=/app/client/computesOpenVipPrice&status=500&body=error"); // 1 month has no price
        ((RadioGroup) v.findViewById(R.id.monthsRadioGroup)).getChildAt(0).performClick();
        // With the price call failing, choosing one month leaves no fresh price for the balance
        // payment.
        Screens.callsEnded(5000);
        v.findViewById(R.id.payStyleBut).performClick();
        Screens.next(v, 1000).findViewById(R.id.accountlayout).performClick();
        vc.pause().stop().restart().resume();
        v.findViewById(R.id.payButton).performClick(); // by balance: not at the 3 months' price
        // The balance payment is refused with an alert, and no screen is started.
        assertEquals("请重新选择包月时间！", latestAlert());
        assertNull(shadowOf(v).getNextStartedActivity());
        get("/__test/fail");
        get("/__test/pay?orderNo=" + no);
        // Once the order is paid, the WeChat answer marks the payment finished.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer()).setup();
        until(() -> OrderActivity.isPayFinish, 5000);
        vc.pause().stop().restart();
        assertEquals("开通月卡成功!", latestAlert());
    }

    /** WeChat's answer as its app hands it over */
    static Intent wechatAnswer() {
        Bundle b = new Bundle();
        // Serialises a default PayResp as the bundle WeChat's app sends back.
        new PayResp().toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // The extras carry the message content, SDK version 0 and the WeChat package, plus a
        // checksum computed from those same three values.
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, pkg));
    }

    @Test
    public void theWechatResultAsksTheServerAndOnlyAPaidOrderFinishes() throws Exception {
        ActivityController<OrderActivity> c = checkout("1007");
        String no = payByWechat(c.get(), R.id.pay);
        Activity r = Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer()).setup().get();
        // While the order is unpaid, the result screen stays on its confirming text and the
        // payment is not marked finished.
        Screens.run(3000); // unpaid: it gives up
        assertEquals("正在确认支付结果…", text(r, R.id.result));
        assertFalse(OrderActivity.isPayFinish);
        get("/__test/pay?orderNo=" + no);
        Activity paid = Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer()).setup().get();
        until(() -> text(paid, R.id.result).equals("支付成功"), 5000);
        assertTrue(OrderActivity.isPayFinish);
        // Only a paid answer empties the cart, and the order screen finishes on its next restart.
        assertEquals(0, (int) cart(app).findShoppingCartCount());
        c.pause().stop().restart();
        assertTrue(c.get().isFinishing());
    }
}
