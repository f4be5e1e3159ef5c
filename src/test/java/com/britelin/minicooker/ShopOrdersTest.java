/*
 * Robolectric tests drive the app's purchase and order-history screens against an HTTP server
 * reached through ShopTest's static helpers. Each test starts from clean() state and makes a fresh
 * user through login. It seeds paid orders or VIP days with direct requests, then steers
 * activities by clicks and polls with until and started. Endpoints under /__test change server
 * behaviour, such as the VIP group. tearDown calls LoginTest.online, so a test that takes the
 * server offline does not leave the next test without it.
 */
package com.britelin.minicooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.activity.pay.OpenVipActivity;
import com.britelin.minicooker.activity.pay.OrderActivity;
import com.britelin.minicooker.activity.userinfo_activity.MainLoginActivity;
import com.britelin.minicooker.activity.userinfo_activity.OrderListActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import static com.britelin.minicooker.ShopTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 (buy one recipe from search) and 6 (order history), and the VIP filter at start (job 5). */
@RunWith(RobolectricTestRunner.class)
public class ShopOrdersTest {
    /**
     * The Robolectric application context is used where no activity exists yet, for example to log
     * in and seed orders before OrderListActivity is built.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception { clean(); }

    @After
    public void tearDown() throws Exception { LoginTest.online(); }

    /**
     * Needs an intent with an explicit component, because getComponent() returns null for an
     * implicit one and this call would throw.
     */
    static String name(Intent i) { return i.getComponent().getClassName(); }

    @Test
    public void anUnboughtRecipeFoundBySearchIsBoughtAloneAfterLoginOrWithVip() throws Exception {
        Activity home = home();
        home.findViewById(R.id.searchEditText).performClick();
        Activity search = Screens.next(home, 3000);
        ((EditText) search.findViewById(R.id.superEditText)).setText("麻婆");
        // The first child of mainLayout is taken as the top search hit; setText alone is expected
        // to refresh the results, with no separate search action.
        View found = ((ViewGroup) search.findViewById(R.id.mainLayout)).getChildAt(0).findViewById(R.id.searchTextView);
        assertEquals("麻婆豆腐（未购买）", ((TextView) found).getText().toString());
        found.performClick();
        // Lets pending looper work finish so that the welcome dialog exists before getLatestDialog
        // reads it.
        Screens.run(300);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(welcome.getWindow().getDecorView()).contains("麻婆豆腐"));
        // The VIP button is checked first, without closing the dialog, so the same welcome dialog
        // is reused by both purchase rounds below.
        welcome.findViewById(R.id.vipPayButton).performClick();
        assertEquals(OpenVipActivity.class.getName(), name(started(search, 1000)));
        // Round 0 confirms while logged out, which must raise the re-login alert and open
        // MainLoginActivity before login signs in; round 1 confirms again as a member.
        for (int round = 0; round < 2; round++) {                            // logged out, then logged in
            welcome.findViewById(R.id.formulaPayButton).performClick();
            Dialog sure = ShadowDialog.getLatestDialog();
            assertTrue(Screens.texts(sure.getWindow().getDecorView()).contains("确定购买【麻婆豆腐】吗？"));
            sure.findViewById(R.id.rightButton).performClick(); // 确定
            // On the logged-in round no re-login alert is expected, so the loop ends and the
            // OrderActivity launch is awaited after it with a longer timeout.
            if (round == 1) break;
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("请重新登录", shadowOf(tip).getTitle());
            tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 现在登录
            assertEquals(MainLoginActivity.class.getName(), name(started(search, 1000)));
            login(search); // as the login screens do
        }
        Intent i = started(search, 5000);
        assertEquals(OrderActivity.class.getName(), name(i));
        // The order must carry only this recipe's code, and the local cart's first row must be the
        // same recipe.
        assertEquals("1005", i.getStringArrayExtra("codes")[0]);
        assertEquals("麻婆豆腐", cart(search).findShoppingCartList().get(0).getFormulaName());
    }

    @Test
    public void orderHistoryPagesFiltersByDateAndOpensABoughtRecipe() throws Exception {
        login(app);
        home(); // the catalog names the recipes
        // Ten VIP-month orders, then one recipe order, make eleven orders: the first page holds 10
        // and one load-more reaches the 11th. The newest order, the recipe, is expected first in
        // the list.
        for (int i = 0; i < 10; i++) paidOrder(app, null);
        paidOrder(app, "1005");
        Activity a = Robolectric.buildActivity(OrderListActivity.class).setup().visible().get();
        ListView list = a.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 5000);
        Screens.run(200);
        assertTrue(Screens.texts(list.getChildAt(0)).containsAll(Arrays.asList("共1件", "￥1", "麻婆豆腐")));
        assertTrue(Screens.texts(list.getChildAt(1)).containsAll(Arrays.asList("1", "￥30", "月卡套餐")));
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        // Scrolling to row 9 lets the later check prove that loading more keeps the list at the
        // bottom instead of jumping to the top.
        list.setSelection(9);
        Screens.run(200);
        assertTrue(list.getFirstVisiblePosition() > 0);
        refresh.autoLoadMore();
        until(() -> list.getAdapter().getCount() == 11, 5000);
        Screens.run(1200);
        assertTrue(list.getFirstVisiblePosition() > 0); // still at the bottom
        // A third page request must end with the no-more-data text in the refresh layout's footer.
        refresh.autoLoadMore(); // nothing after page 2
        until(() -> Screens.texts(refresh).contains("没有更多数据了"), 5000);
        refresh.autoRefresh();
        // Refreshing must cut the list back to the first page of 10. Waiting for isRefreshing to
        // turn false means the rows are laid out before the image in row 0 is clicked.
        until(() -> list.getAdapter().getCount() == 10 && !refresh.isRefreshing(), 5000);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.imagesLayout)).getChildAt(0).performClick();
        assertEquals(Formula_Info_page2.class.getName(), name(started(a, 5000)));
        a.findViewById(R.id.dateEditText).performClick();
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar d = Calendar.getInstance();
        // All orders were paid today, so filtering to yesterday empties the list. The tip view
        // becoming visible is the sign that the filtered reply has been applied.
        d.add(Calendar.DAY_OF_MONTH, -1); // orders paid up to yesterday: none
        pick.updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
        pick.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        until(() -> a.findViewById(R.id.tipTextView).getVisibility() == View.VISIBLE, 5000);
        assertEquals(0, list.getAdapter().getCount());

        // The second activity's first load fails because the server is offline. A later load-more
        // must then fetch page one rather than page two.
        LoginTest.offline(); // opened with the server out of reach, pulled up once it is back: the first page comes
        Activity b = Robolectric.buildActivity(OrderListActivity.class).setup().visible().get();
        LoginTest.online();
        ((SmartRefreshLayout) b.findViewById(R.id.refreshLayout)).autoLoadMore();
        ListView first = b.findViewById(R.id.listView);
        until(() -> first.getAdapter() != null && first.getAdapter().getCount() == 10, 5000);
    }

    @Test
    public void anExpiredSessionAsksEveryTimeToLogInAgain() throws Exception {
        get("/app/user/login?username=" + login(app) + "&password=pw12"); // logged in elsewhere: this token expires
        // Each round waits until the latest alert differs from the one before, so every opening
        // must show its own re-login alert rather than relying on one shown earlier.
        for (int n = 0; n < 6; n++) {                                        // more than OkHttp's 5 calls a host
            AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
            Robolectric.buildActivity(OrderListActivity.class).setup();
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != last, 5000);
            assertEquals("请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    @Test
    public void startDropsVipRecipesWhenTheVipEndsAndBoughtOnesWhenTheUserLeaves() throws Exception {
        login(app);
        get("/cooker/client/useInviteCode?inviteCodeNumber=8899&" + user(app)); // 7 VIP days
        paidOrder(app, "1005");
        FormulaManager recipes = new FormulaManager(DBHelper.getInstance(app));
        Robolectric.buildActivity(MainActivity.class).setup();
        // After the first start, both the VIP recipe 1002 and the bought recipe 1005 must appear
        // in the local recipe store.
        until(() -> recipes.isExistFormula("1002") && recipes.isExistFormula("1005"), 10000);
        get("/__test/setVip?group=normal&" + user(app));
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> !recipes.isExistFormula("1002"), 10000);
        until(() -> recipes.isExistFormula("1005"), 10000); // bought: synced back
        // Deleting the local user info counts as leaving. The check after the third start does not
        // poll, so the bought recipe must already be gone when setup returns.
        new UserInfoManager(DBHelper.getInstance(app)).deleteUserInfo();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(recipes.isExistFormula("1005"));
    }
}
