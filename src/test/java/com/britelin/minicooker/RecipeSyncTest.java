/*
 * Robolectric tests of the recipe download that runs when the app starts and after a login, and of
 * the sync status bar shown on the category list. The static helpers here, count, catalog, until,
 * start, http and login, are shared with the other test classes. count runs "select count(*)" on
 * the app's own database, catalog joins four table counts into one comparable string, and start
 * launches the app and waits until its first sync has cleared its marker row. Server behaviour is
 * set with "/__test/" calls: fail makes a path return a fixed status and body, and delay slows it,
 * until the same call without parameters sets them back.
 */
package com.britelin.minicooker;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.register.support.SyncHaveFormula;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** Job 1 of the recipes issue: the recipe sync LaunchActivity starts, the login's sync, and the sync status bar. */
@RunWith(RobolectricTestRunner.class)
public class RecipeSyncTest {
    @Before
    public void setUp() throws Exception { Screens.reset(); SyncHaveFormula.syncStatus = 0; }

    @After
    public void tearDown() { BrowseTest.closeAll(); }

    /**
     * Gets the DBHelper singleton that Screens.reset builds for each test.
     */
    static SQLiteDatabase db() { return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase(); }

    static int count(String from) {
        // The argument is pasted after "from", so callers may pass a table name followed by a
        // where clause. The try closes the cursor.
        try (Cursor c = db().rawQuery("select count(*) from " + from, null)) { c.moveToFirst(); return c.getInt(0); }
    }

    /** runs the app until ok holds, for at most 20 s of real time */
    static boolean until(BooleanSupplier ok) throws Exception {
        return Screens.until(ok, 20000);
    }

    /** the catalog: formulas, entries, categories, links */
    static String catalog() {
        // Counts of formulas, entries, categories and category links, joined with "/", for example
        // "4/15/20/25".
        return count("t_formula") + "/" + count("t_formula_entry") + "/" + count("t_formula_type") + "/" + count("t_formula_type_formula");
    }

    /** starts the app and waits for the home and the end of the first (free recipes) sync */
    static Activity start() throws Exception {
        // Screens.next waits for the launch screen to start the home and then starts it.
        Activity home = BrowseTest.next(Screens.launch());
        assertTrue(home instanceof MainActivity);
        // The free-recipe sync removes its default_formula_code marker when it ends, so the
        // marker's absence means the sync is done.
        assertTrue(until(() -> count("t_formation where key='default_formula_code'") == 0));
        return home;
    }

    /** the test's own GET on the stand-in */
    static String http(String path) throws Exception { return Screens.http(path); }

    /** a new user registered at the stand-in, a VIP or not, logged in through the app's own login */
    static String login(boolean vip) throws Exception {
        return Screens.newUser(vip);
    }

    @Test
    public void firstStartFillsTheCatalogAndALoginDownloadsTheAccountsRecipesUnderTheStatusBar() throws Exception {
        // Every answer to the free-recipe download becomes a 500 with an empty body.
        http("/__test/fail?path=/api/defaultDownload3&status=500"); // the first start gets an empty error answer
        Screens.launch();
        assertTrue(Screens.callsEnded(10000));
        // The read runs on another thread with a 5 s limit, so a database left locked by the
        // failed sync makes the test time out instead of hanging.
        java.util.concurrent.FutureTask<Integer> read = new java.util.concurrent.FutureTask<>(() -> count("t_formula"));
        new Thread(read).start();
        assertEquals(0, (int) read.get(5, java.util.concurrent.TimeUnit.SECONDS)); // saved nothing, and left the database open to others
        http("/__test/fail");
        Activity home = start(); // the next start downloads them
        // After the free download there are 4 formulas, 15 entries, 20 categories and 25 links,
        // and all 4 formulas carry the defaul flag.
        assertTrue(until(() -> catalog().equals("4/15/20/25")));
        assertEquals(4, count("t_formula where defaul=1"));

        // The download is slowed by 1.5 s so that the sync is still running when the category page
        // opens.
        http("/__test/delay?path=/api/client/download3&ms=1500"); // a slow network: the download outlasts the page's start
        Activity kinds;
        try {
            login(true);
            assertTrue(until(() -> SyncHaveFormula.syncStatus != 0)); // the login's sync has started
            kinds = BrowseTest.tap(home, "畜肉类");
            assertTrue(kinds instanceof Main2Activity);
            assertTrue(until(() -> Screens.texts(kinds.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("同步完成"))));
        } finally {
            // Set back in finally so that a failed assertion does not leave later tests with a
            // slow download.
            http("/__test/delay?path=/api/client/download3&ms=0");
        }
        // The VIP account's sync raises the formula count from 4 to 15 and leaves the other counts
        // as they were.
        assertEquals("15/15/20/25", catalog());
        // The formula_code marker is gone, so the sync finished.
        assertEquals(0, count("t_formation where key='formula_code'"));
        // After 2.5 s the completion message is no longer shown.
        Screens.run(2500);
        assertFalse(Screens.texts(kinds.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("同步完成")));
    }

    @Test
    public void aLaterStartSyncsAgainWhenTheServerHasWhatTheDeviceMisses() throws Exception {
        start();
        login(true);
        assertTrue(until(() -> catalog().equals("15/15/20/25") && SyncHaveFormula.syncStatus == 0));
        // as if the server had since added recipe 1015 and category 20
        db().execSQL("delete from t_formula_entry where code='1015'");
        db().execSQL("delete from t_formula where code='1015'");
        db().execSQL("delete from t_formula_type_formula where formula_code in ('1015','1013')");
        db().execSQL("delete from t_formula_type where id=20");
        assertEquals("14/14/19/21", catalog());

        // A fresh start compares with the server and downloads again what the device lacks,
        // including the link from 1013 to category 20.
        start();
        assertTrue(until(() -> catalog().equals("15/15/20/25")));
        assertEquals(1, count("t_formula_entry where code='1015' and name='凉拌木耳'"));
        assertEquals(1, count("t_formula_type_formula where formula_code='1013' and formula_type_id=20"));
    }
}
