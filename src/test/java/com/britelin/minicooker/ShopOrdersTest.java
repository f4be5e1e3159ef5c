package com.britelin.minicooker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.activity.userinfo_activity.OrderListActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.britelin.minicooker.ShopTest.*;
import static org.junit.Assert.*;

/** Job 6 (order history) and the VIP filter at start (job 5) of the shop issue. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrdersTest {
    Context app;

    @Before
    public void setUp() throws Exception {
        clean();
        app = RuntimeEnvironment.getApplication();
        login(app);
    }

    @Test
    public void orderHistoryPagesFiltersByDateAndOpensABoughtRecipe() throws Exception {
        Activity home = home();                                              // the catalog names the recipes
        for (int i = 0; i < 10; i++) paidOrder(app, null);
        paidOrder(app, "1005");
        Activity a = Robolectric.buildActivity(OrderListActivity.class).setup().visible().get();
        ListView list = a.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 5000);
        Screens.run(200);
        assertTrue(texts(list.getChildAt(0)).containsAll(java.util.Arrays.asList("共1件", "￥1", "麻婆豆腐")));
        assertTrue(texts(list.getChildAt(1)).containsAll(java.util.Arrays.asList("1", "￥30", "月卡套餐")));
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        until(() -> list.getAdapter().getCount() == 11, 5000);
        Screens.run(1200);
        refresh.autoLoadMore();                                              // nothing after page 2
        until(() -> texts(refresh).contains("没有更多数据了"), 5000);
        refresh.autoRefresh();
        until(() -> list.getAdapter().getCount() == 10 && !refresh.isRefreshing(), 5000);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.imagesLayout)).getChildAt(0).performClick();
        assertEquals(Formula_Info_page2.class.getName(), started(a, 5000).getComponent().getClassName());
        a.findViewById(R.id.dateEditText).performClick();
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar d = Calendar.getInstance();
        d.add(Calendar.DAY_OF_MONTH, -1);                                    // paid orders up to yesterday: none
        pick.updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
        pick.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        until(() -> a.findViewById(R.id.tipTextView).getVisibility() == View.VISIBLE, 5000);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void startDropsVipRecipesWhenTheVipEndsAndBoughtOnesWhenTheUserLeaves() throws Exception {
        get("/cooker/client/useInviteCode?inviteCodeNumber=8899&" + user(app));  // 7 VIP days
        paidOrder(app, "1005");
        FormulaManager recipes = new FormulaManager(DBHelper.getInstance(app));
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> recipes.isExistFormula("1002") && recipes.isExistFormula("1005"), 10000);
        get("/__test/setVip?group=normal&" + user(app));
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> !recipes.isExistFormula("1002"), 10000);
        until(() -> recipes.isExistFormula("1005"), 10000);                // bought, synced back
        new UserInfoManager(DBHelper.getInstance(app)).deleteUserInfo();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(recipes.isExistFormula("1005"));
    }
}
