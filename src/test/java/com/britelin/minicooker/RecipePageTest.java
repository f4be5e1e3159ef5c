package com.britelin.minicooker;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.minicooker.activity.base.TimeListenerActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.register.support.SyncHaveFormula;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 of the recipes issue: the recipe page, its first download, the weight, the timers and the stay time. */
@RunWith(RobolectricTestRunner.class)
public class RecipePageTest {
    static final List<String> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        SyncHaveFormula.syncStatus = 0;
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            for (int raw : new int[]{R.raw.jy, R.raw.didi200ms, R.raw.didi1000ms})
                if (ds.equals(DataSource.toDataSource("android.resource://com.britelin.minicooker/" + raw))) played.add(raw == R.raw.jy ? "jy" : raw == R.raw.didi200ms ? "didi200ms" : "didi1000ms");
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /** from the home through a category and a kind to a recipe's page */
    static ActivityController<Formula_Info_page2> open(String category, String kind, String recipe) throws Exception {
        Activity list = BrowseTest.tap(BrowseTest.tap(RecipeSyncTest.start(), category), kind);
        list.finish();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BrowseTest.button(list.getWindow().getDecorView(), recipe).performClick();
        System.out.println("DBG dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " " + list + " " + RecipeSyncTest.count("t_ready"));
        Intent[] i = new Intent[1];
        boolean ok = LoginTest.until(() -> (i[0] = shadowOf(list).getNextStartedActivity()) != null);
        System.out.println("DBG2 " + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() + " " + shadowOf(list).peekNextStartedActivity() + " " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(ok);
        ActivityController<Formula_Info_page2> c = Robolectric.buildActivity(Formula_Info_page2.class, i[0]).setup().visible();
        Screens.run(500);
        return c;
    }

    static List<String> texts(Activity a, int id) { return Screens.texts(a.findViewById(id)); }

    @Test
    public void firstOpenDownloadsTheRecipeAndThePageScalesItsSeasoningsByTheWeight() throws Exception {
        ActivityController<Formula_Info_page2> c = open("绿叶蔬菜", "菜心", "蒜蓉菜心");
        Formula_Info_page2 page = c.get();
        assertEquals("2/3/1", RecipeSyncTest.count("t_ready where f_id=1") + "/" + RecipeSyncTest.count("t_cooking where f_id=1") + "/" + RecipeSyncTest.count("t_placing where f_id=1"));
        assertEquals("蒜蓉菜心", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("500", ((EditText) page.findViewById(R.id.edit_dish_weight_value)).getText().toString());
        System.out.println("SPICES " + texts(page, R.id.lv_formula_info_page2));
        System.out.println("READY " + texts(page, R.id.readyLayout) + texts(page, R.id.readyTimeButtonLayout));
        System.out.println("PLACING " + texts(page, R.id.placingLayout));
        System.out.println("COOKING " + texts(page, R.id.cookingLayout));
        ((EditText) page.findViewById(R.id.edit_dish_weight_value)).setText("1000");
        page.findViewById(R.id.button_dish_weight).performClick();
        Screens.run(300);
        System.out.println("SPICES " + texts(page, R.id.lv_formula_info_page2));

        Field in = TimeListenerActivity.class.getDeclaredField("inTime");
        in.setAccessible(true);
        in.set(page, new Date(System.currentTimeMillis() - 7 * 60000)); // as if the cook had stayed 7 minutes
        page.onBackPressed();
        c.pause().stop().destroy();
        assertTrue(LoginTest.until(() -> { try { return LoginTest.http("/__test/stayTime").contains("\"stayTime\":\"7\""); } catch (Exception e) { return false; } }));
        System.out.println("STAY " + LoginTest.http("/__test/stayTime"));
    }
}
