package com.britelin.minicooker;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.minicooker.activity.base.TimeListenerActivity;
import com.britelin.minicooker.activity.config_activity.pojo.PurchasingOrderRecord;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.manager.PurchasingManager;
import com.britelin.minicooker.register.support.SyncHaveFormula;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 of the recipes issue: the recipe page, its first download, the weight, the timers and the stay time. */
@RunWith(RobolectricTestRunner.class)
public class RecipePageTest {
    /**
     * Copy-on-write, so that adds from the app's player calls and the test's own stream counts and
     * clears never clash; setUp empties it before each test.
     */
    static final List<String> played = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() { BrowseTest.closeAll(); }

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        // The sync status is a static field and the JVM keeps it between tests, so it is set back
        // before the app starts.
        SyncHaveFormula.syncStatus = 0;
        played.clear();
        // Every data source the app plays is compared with the android.resource URI of each of the
        // three raw sounds, and a match is recorded under its short name. Every source, matched or
        // not, is given a 200 ms length and no preparation delay, so under the shadow looper
        // playback ends almost at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            for (int raw : new int[]{R.raw.jy, R.raw.didi200ms, R.raw.didi1000ms})
                if (ds.equals(DataSource.toDataSource("android.resource://com.britelin.minicooker/" + raw))) played.add(raw == R.raw.jy ? "jy" : raw == R.raw.didi200ms ? "didi200ms" : "didi1000ms");
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /** from the home through a category and a kind to a recipe's page */
    @SuppressWarnings("unchecked")
    static ActivityController<Formula_Info_page2> open(Activity home, String category, String kind, String recipe) throws Exception {
        // Each tap returns the activity it opened, so the nested calls go home → category list →
        // kind list → recipe page.
        BrowseTest.tap(BrowseTest.tap(BrowseTest.tap(home, category), kind), recipe);
        // Gives the page time to load its data before callers read it.
        Screens.run(500);
        // The page is the last activity BrowseTest recorded; the cast is unchecked because that
        // list holds controllers of any activity.
        return (ActivityController<Formula_Info_page2>) BrowseTest.opened.get(BrowseTest.opened.size() - 1);
    }

    /** the stand-in's records of a 7-minute stay on 蒜蓉菜心's page */
    static int stays() {
        // split with limit -1 keeps empty trailing pieces, so the length is the number of matches
        // plus one: 1 with no match, and -1 when the request fails. Callers only check that the
        // result grows, so the offset of one does no harm.
        try { return RecipeSyncTest.http("/__test/stayTime").split("\"source\":\"菜谱页面\",\"code\":\"1001\",\"stayTime\":\"7\"", -1).length; } catch (Exception e) { return -1; }
    }

    static List<String> texts(Activity a, int id) { return Screens.texts(a.findViewById(id)); }

    @Test
    public void firstOpenDownloadsTheRecipeAndThePageScalesItsSeasoningsByTheWeight() throws Exception {
        // No ready steps exist yet, so opening the page has to download the recipe.
        assertEquals(0, RecipeSyncTest.count("t_ready"));
        new File(Constant.RES_IMAGE_URL, "1001.jpg").delete(); // its picture not kept from an earlier test
        RecipeSyncTest.http("/__test/delay?path=/imagesDir/1001.jpg&ms=3000"); // and slow to come
        ActivityController<Formula_Info_page2> c = open(RecipeSyncTest.start(), "绿叶蔬菜", "菜心", "蒜蓉菜心");
        Formula_Info_page2 page = c.get();
        View body = page.findViewById(R.id.bodyLayout);
        // The scroll happens during the 3 s delay, so the assertion that follows sees the layout
        // used while the picture is still missing.
        body.scrollTo(0, 5000); // the cook scrolls down before the picture comes: the timer bar is pinned at the top
        Screens.run(100);
        assertEquals(R.id.topLayout, ((View) page.findViewById(R.id.textTime).getParent()).getId());
        assertTrue(RecipeSyncTest.until(() -> body.getScrollY() == 0)); // the picture came and the page went back to the top
        RecipeSyncTest.http("/__test/delay?path=/imagesDir/1001.jpg&ms=0");
        // The delay has been cleared, and once the picture is in, the timer text sits in its
        // normal row again.
        assertEquals(R.id.timeModelLayout, ((View) page.findViewById(R.id.textTime).getParent()).getId());
        // Rows for recipe 1 in the ready, placing and cooking tables: 2, 1 and 3, as the lists
        // below show.
        assertEquals("2/1/3", RecipeSyncTest.count("t_ready where f_id=1") + "/" + RecipeSyncTest.count("t_placing where f_id=1") + "/" + RecipeSyncTest.count("t_cooking where f_id=1"));
        assertEquals("蒜蓉菜心", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("菜心500克，大蒜5瓣", ((TextView) page.findViewById(R.id.material)).getText().toString());
        EditText weight = page.findViewById(R.id.edit_dish_weight_value);
        assertEquals("500", weight.getText().toString());
        // texts() flattens the list rows in order, so each seasoning appears as name, amount,
        // unit, grouped under its taste heading.
        assertEquals("[标准口味, 盐, 3, 克, 生抽, 10, 毫升, 食用油, 15, 毫升, 葱姜蒜, 15, 克, 清淡, 盐, 2, 克, 食用油, 10, 毫升, 葱姜蒜, 15, 克]", texts(page, R.id.lv_formula_info_page2).toString());
        assertEquals("[菜心洗净，切去老根，沥干水分, 大蒜剁成蒜蓉][定时：5分]", texts(page, R.id.readyLayout) + "" + texts(page, R.id.readyTimeButtonLayout));
        assertEquals("[开火前按照顺序摆好！, 蒜蓉放入小碟，菜心装盘备用]", texts(page, R.id.placingLayout).toString());
        assertEquals("[开始炒菜计时（共耗时:2分30秒）, 小火, 热油小火爆香蒜蓉, 大火, 下菜心大火快炒, 大火, 调料入锅翻炒均匀出锅]", texts(page, R.id.cookingLayout).toString());

        // 750 over the base 500 gives a factor of 1.5. 3 g salt becomes 4.5, shown as 5; 10 ml soy
        // sauce becomes 15, shown as 20; 15 ml oil becomes 22.5, shown as 23; in the light taste,
        // 10 ml oil becomes exactly 15.
        weight.setText("750"); // dispensed seasonings over 10 go to whole tens, hand-added ones stay exact
        page.findViewById(R.id.button_dish_weight).performClick();
        Screens.run(300);
        assertEquals("[标准口味, 盐, 5, 克, 生抽, 20, 毫升, 食用油, 23, 毫升, 葱姜蒜, 23, 克, 清淡, 盐, 3, 克, 食用油, 15, 毫升, 葱姜蒜, 23, 克]", texts(page, R.id.lv_formula_info_page2).toString());

        // The count is taken before the page closes, so the wait below can tell that a new record
        // arrived.
        int before = stays();
        // inTime is private in TimeListenerActivity, so reflection moves it back 7 minutes. That
        // makes the reported stayTime "7", the value stays() searches for.
        Field in = TimeListenerActivity.class.getDeclaredField("inTime");
        in.setAccessible(true);
        in.set(page, new Date(System.currentTimeMillis() - 7 * 60000)); // as if the cook had stayed 7 minutes
        page.onBackPressed();
        // The full lifecycle runs so the page sends its record, and the controller is then removed
        // so tearDown does not close it a second time.
        c.pause().stop().destroy();
        BrowseTest.opened.remove(c);
        assertTrue(RecipeSyncTest.until(() -> stays() > before));
    }

    /**
     * Counts exact name matches only.
     */
    static long plays(String sound) { return played.stream().filter(sound::equals).count(); }

    @Test
    public void theTimersCountDownWithTheirSoundsAndTheCookingTimerRunsAgainAfterItsEnd() throws Exception {
        // Exceptions on the app's own threads never reach JUnit, so a default handler collects
        // them and the last line asserts that none occurred. If an earlier assertion fails, the
        // old handler is not restored.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e)); // what Android would end the app for
        Activity home = RecipeSyncTest.start();
        RecipeSyncTest.login(false);
        // A 200 answer with an empty body for the version check; the next call clears that rule
        // once the page is open, so later calls get normal answers.
        RecipeSyncTest.http("/__test/fail?path=/app/client/formulaVersion&status=200&body="); // the page's version check gets an empty answer
        ActivityController<Formula_Info_page2> c = open(home, "绿叶蔬菜", "菜心", "蒜蓉菜心");
        RecipeSyncTest.http("/__test/fail");
        Formula_Info_page2 page = c.get();
        TextView time = page.findViewById(R.id.textTime), suspend = page.findViewById(R.id.time_suspend);
        BrowseTest.button(page.findViewById(R.id.readyTimeButtonLayout), "定时：5分").performClick();
        // Minutes and seconds without zero padding, so five minutes reads "5:0".
        assertEquals("5:0", time.getText().toString());
        page.findViewById(R.id.time_start).performClick();
        // Screens.run advances the main looper 100 ms per round, so this is 3 s of looper time,
        // taking about 0.6 s of real time: 5:00 becomes 4:57.
        Screens.run(3000);
        assertEquals("4:57", time.getText().toString());
        assertTrue(plays("jy") > 0);
        suspend.performClick();
        assertEquals("继续", suspend.getText().toString());
        Screens.run(2000);
        // Paused, the display holds through 2 s of looper time.
        assertEquals("4:57", time.getText().toString());
        suspend.performClick();
        Screens.run(1000);
        assertEquals("4:56|暂停", time.getText() + "|" + suspend.getText());
        page.findViewById(R.id.time_reset).performClick();
        assertEquals("5:0", time.getText().toString());
        page.findViewById(R.id.time_start).performClick();
        // One jump of 300 looper seconds takes the five-minute timer straight to zero.
        idle(300);
        assertEquals("0:0", time.getText().toString());
        // The alarm plays the long beep four times in all. Seeing fewer than four when 0:0 is
        // already shown proves the ringing does not block the page.
        assertTrue(plays("didi1000ms") < 4); // the page answers again while the alarm rings on
        assertTrue(RecipeSyncTest.until(() -> plays("didi1000ms") == 4));
        played.clear();

        // The cooking button starts a timer for the whole cooking time, 2 min 30 s.
        BrowseTest.button(page.findViewById(R.id.cookingLayout), "开始炒菜计时（共耗时:2分30秒）").performClick();
        assertEquals("2:30", time.getText().toString());
        // 31 s after 2:30 gives 1:59; another 119 s uses up the 150 s.
        idle(31);
        assertEquals("1:59", time.getText().toString());
        idle(119);
        assertEquals("0:0", time.getText().toString());
        // The cooking alarm rings five long beeps, and the short beeps come from the step changes
        // counted below.
        assertTrue(plays("didi1000ms") < 5);
        assertTrue(RecipeSyncTest.until(() -> plays("didi1000ms") == 5));
        assertTrue(RecipeSyncTest.until(() -> plays("didi200ms") == 3)); // step 2 rings once, step 3 twice
        // Start after the end runs the same 150 s timer again, so one second later it shows 2:29.
        page.findViewById(R.id.time_start).performClick(); // the same timer again, from the top
        idle(1);
        assertEquals("2:29", time.getText().toString());
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("[]", crashes.toString());
    }

    /**
     * Advances only the main looper's virtual clock and does not sleep, so background threads get
     * no extra real time.
     */
    static void idle(int seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    @Test
    public void aRecipeNoLongerOnTheDeviceClosesItsPageQuietly() throws Exception {
        Activity home = RecipeSyncTest.start();
        // Recipe 2 is placed on the shopping list while the device no longer holds it.
        PurchasingOrderRecord r = new PurchasingOrderRecord(); // put on the shopping list while it was owned
        r.setFormulaId(2);
        r.setFormulaName("清炒菠菜");
        r.setWeight(250);
        new PurchasingManager(home).insert(r);
        // Tapping the entry opens a recipe page that finishes itself at once.
        assertTrue(BrowseTest.tap(BrowseTest.tap(BrowseTest.tap(home, "设置"), "采购单"), "清炒菠菜").isFinishing());
    }
}
