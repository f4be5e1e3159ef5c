/*
 * Robolectric tests of the shop and cart screens; the class also holds the static helpers shared
 * by ShopOrdersTest and other pay tests. clean resets static flags, login makes a user and waits
 * for its recipe sync, and paidOrder places and pays an order over HTTP. until and started poll
 * with a timeout and fail the test by assertion when time runs out. Tests click through activities
 * and check both the views and the local cart table through ShoppingCartManager.
 */
package com.britelin.minicooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.activity.base.IncludeActivity;
import com.britelin.minicooker.activity.formula_activity.ShopingActivity;
import com.britelin.minicooker.activity.formula_activity.ShoppingCarActivity;
import com.britelin.minicooker.activity.pay.OrderActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.ShoppingCartManager;
import com.britelin.minicooker.pojo.ShoppingCart;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.wxapi.Pay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (shop) and 2 (cart) of the shop issue; helpers for the other shop and pay tests. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Before
    public void setUp() throws Exception { clean(); }

    /**
     * Static fields keep their values from one test to the next. Each of these (payment finished,
     * sync status, Pay.json) is reset so that earlier tests cannot leak into later ones.
     */
    static void clean() throws Exception {
        Screens.reset();
        OrderActivity.isPayFinish = false;
        SyncHaveFormula.syncStatus = 0;
        Pay.json = null;
    }

    static String get(String path) throws Exception { return Screens.http(path); }

    /** a new user registered at the stand-in, logged in by the app's own login, its sync done */
    static String login(Context c) throws Exception {
        String name = Screens.newUser(false);
        Screens.run(500);
        // Sync status 1 and 2 count as still running here; waiting for any other value means the
        // app's recipe sync after login has ended, whether it succeeded or not.
        until(() -> SyncHaveFormula.syncStatus != 1 && SyncHaveFormula.syncStatus != 2, 10000);
        return name;
    }

    /**
     * Builds the username and token query pair from the stored user info, so a user must already
     * be logged in or getUserInfo's result is dereferenced without a check.
     */
    static String user(Context c) {
        return "username=" + IncludeActivity.getUserInfo(c).getUsername() + "&token=" + IncludeActivity.getUserInfo(c).getToken();
    }

    /** a paid order made at the stand-in: recipe codes, or null for one VIP month */
    static void paidOrder(Context c, String codes) throws Exception {
        // For example, codes "1005" requests
        // /app/client/submit_order?f_codes=1005&username=…&token=…, while null requests
        // submit_vip_order?vipType=4&months=1&…; the orderNo in the JSON reply is then marked paid
        // through /__test/pay.
        String r = get("/app/client/submit_" + (codes == null ? "vip_order?vipType=4&months=1&" : "order?f_codes=" + codes + "&") + user(c));
        get("/__test/pay?orderNo=" + JSON.parseObject(r).getString("orderNo"));
    }

    static ShoppingCartManager cart(Context c) { return new ShoppingCartManager(DBHelper.getInstance(c)); }

    static Activity home() throws Exception {
        // The cast fails the test with ClassCastException if the screen after launch is anything
        // but MainActivity.
        return (MainActivity) Screens.next(Screens.launch(), 10000);
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void until(BooleanSupplier done, long ms) throws Exception {
        // Turns a timeout from Screens.until into a failed assertion instead of a silent false.
        assertTrue(Screens.until(done, ms));
    }

    static Intent started(Activity a, long ms) throws Exception {
        Intent[] i = new Intent[1];
        // A one-element array carries the intent out of the lambda, because captured locals must
        // be effectively final. Each getNextStartedActivity call removes the intent it returns, so
        // repeated calls see later launches.
        until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, ms);
        return i[0];
    }

    /**
     * Needs at least one alert to have been shown, because the latest alert is dereferenced
     * without a null check.
     */
    static String latestAlert() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

    @Test
    public void shopShowsCategoriesAndRecipesAndTogglesTheCart() throws Exception {
        Activity home = home();
        // A recipe already owned but still in the cart must be shown as bought by the shop, and it
        // must be removed from the cart, which leaves the count at 0.
        cart(home).insertShoppingCart(new ShoppingCart("1001", "蒜蓉菜心")); // put in the cart before it was owned
        home.findViewById(R.id.shop).performClick();
        ShopingActivity shop = (ShopingActivity) Screens.next(home, 3000);
        Screens.run(300);
        assertTrue(Screens.texts(shop.getWindow().getDecorView()).containsAll(Arrays.asList("绿叶蔬菜", "地方风味", "菜心", "菠菜", "(已购买)蒜蓉菜心")));
        assertEquals(0, (int) cart(shop).findShoppingCartCount());
        ListView types = shop.findViewById(R.id.lvType), main = shop.findViewById(R.id.lvMain);
        // Clicking category 1 must switch the recipe list, so its first row becomes that
        // category's first recipe.
        types.performItemClick(types.getChildAt(1), 1, 1);
        Screens.run(300);
        assertEquals("清炒菠菜", ((TextView) main.getChildAt(0).findViewById(R.id.name)).getText().toString());
        View gwc = main.getChildAt(0).findViewById(R.id.gwc);
        // The cart icon toggles: the first click adds the recipe and raises the badge to 1, and
        // the second click removes it and sets the badge back to 0.
        gwc.performClick();
        assertEquals("清炒菠菜", cart(shop).findShoppingCartList().get(0).getFormulaName());
        assertEquals(1, shop.badgeView.getBadgeCount());
        gwc.performClick();
        assertEquals(0, (int) cart(shop).findShoppingCartCount());
        assertEquals(0, shop.badgeView.getBadgeCount());
        shop.findViewById(R.id.countButton).performClick();
        assertTrue(Screens.next(shop, 1000) instanceof ShoppingCarActivity);
    }

    @Test
    public void cartSelectsDeletesAndSubmitsAfterTheLoginCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (String c : new String[]{"1002", "1005", "1006"}) cart(app).insertShoppingCart(new ShoppingCart(c, "菜" + c));
        Activity a = Robolectric.buildActivity(ShoppingCarActivity.class).setup().visible().get();
        ListView list = a.findViewById(R.id.listView);
        Screens.run(200);
        assertEquals(3, list.getChildCount());
        a.findViewById(R.id.allSelected).performClick();
        Screens.run(200);
        // Selecting all three seeded rows must give a total of 3.
        assertEquals("3", text(a, R.id.sumPrice));
        // The first deleteBut click shows the per-row delete icons. Deleting row 2 (1006) must
        // shrink both the list and the cart table to 2, and the second click leaves delete mode.
        a.findViewById(R.id.deleteBut).performClick();
        list.getChildAt(2).findViewById(R.id.deleteImg).performClick();
        Screens.run(200);
        assertEquals(2, list.getChildCount());
        assertEquals(2, (int) cart(a).findShoppingCartCount());
        a.findViewById(R.id.deleteBut).performClick();
        a.findViewById(R.id.allSelected).performClick();
        a.findViewById(R.id.resultBut).performClick(); // not logged in
        assertEquals("请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        login(a);
        get("/__test/fail?path=/client/checkLogin&status=500"); // an error page from the check asks for the login again
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.resultBut).performClick();
        // The check reply is awaited as a new alert, because the alert shown before the login is
        // still the latest one.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != asked, 5000);
        assertEquals("请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        get("/__test/fail");
        a.findViewById(R.id.resultBut).performClick();
        Intent i = started(a, 5000);
        assertEquals(OrderActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Arrays.asList("1002", "1005"), Arrays.asList(i.getStringArrayExtra("codes")));
    }

    @Test
    public void submittingNothingCheckedOnlyAsksAndTheCartStaysUsable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        login(app);
        cart(app).insertShoppingCart(new ShoppingCart("1002", "清炒菠菜"));
        Activity a = Robolectric.buildActivity(ShoppingCarActivity.class).setup().visible().get();
        for (int n = 0; n < 6; n++) {                                        // more than OkHttp's 5 calls a host
            // Each round waits for an alert newer than the last, so every click with nothing
            // selected must raise its own prompt and must not stop after the first few.
            AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
            a.findViewById(R.id.resultBut).performClick();
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != last, 5000);
            assertEquals("请先选择要提交的菜谱！", latestAlert());
        }
        // After the repeated prompts, checking the row and submitting must still open
        // OrderActivity, which shows that the screen stayed usable.
        a.findViewById(R.id.allSelected).performClick();
        a.findViewById(R.id.resultBut).performClick();
        assertEquals(OrderActivity.class.getName(), started(a, 5000).getComponent().getClassName());
    }
}
