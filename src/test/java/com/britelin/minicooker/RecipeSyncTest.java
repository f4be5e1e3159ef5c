package com.britelin.minicooker;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.register.support.SyncHaveFormula;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

/** Job 1 of the recipes issue: the recipe sync LaunchActivity starts, the login's sync, and the sync status bar. */
@RunWith(RobolectricTestRunner.class)
public class RecipeSyncTest {
    @Before
    public void setUp() throws Exception { Screens.reset(); SyncHaveFormula.syncStatus = 0; }

    static SQLiteDatabase db() { return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase(); }

    static int count(String from) {
        try (Cursor c = db().rawQuery("select count(*) from " + from, null)) { c.moveToFirst(); return c.getInt(0); }
    }

    /** the catalog as the stand-in's seed data has it: formulas, entries, categories, links */
    static String catalog() {
        return count("t_formula") + "/" + count("t_formula_entry") + "/" + count("t_formula_type") + "/" + count("t_formula_type_formula");
    }

    /** starts the app and waits for the home and the end of the first (free recipes) sync */
    static Activity start() throws Exception {
        Activity home = Screens.next(Screens.launch(), 10000);
        assertTrue(home instanceof MainActivity);
        assertTrue(LoginTest.until(() -> count("t_formation where key='default_formula_code'") == 0));
        return home;
    }

    static String vipLogin() throws Exception {
        String name = LoginTest.newUser();
        LoginTest.http("/__test/setVip?username=" + name + "&group=pay");
        LoginTest.logIn(name);
        return name;
    }

    @Test
    public void firstStartFillsTheCatalogAndALoginDownloadsTheAccountsRecipesUnderTheStatusBar() throws Exception {
        Activity home = start();
        assertTrue(LoginTest.until(() -> catalog().equals("4/15/20/25")));
        assertEquals(4, count("t_formula where defaul=1"));

        vipLogin();
        home.getWindow().getDecorView().findViewWithTag("畜肉类").performClick();
        Activity types = Screens.next(home, 2000);
        assertTrue(types instanceof Main2Activity);
        assertTrue(LoginTest.until(() -> Screens.texts(types.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("同步完成"))));
        assertEquals("15/15/20/25", catalog());
        assertEquals(0, count("t_formation where key='formula_code'"));
        Screens.run(2500);
        assertFalse(Screens.texts(types.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("同步完成")));
    }

    @Test
    public void aLaterStartSyncsAgainWhenTheServerHasWhatTheDeviceMisses() throws Exception {
        start();
        vipLogin();
        assertTrue(LoginTest.until(() -> catalog().equals("15/15/20/25") && SyncHaveFormula.syncStatus == 0));
        Screens.run(1000);
        // as if the server had since added recipe 1015 and category 20
        db().execSQL("delete from t_formula_entry where code='1015'");
        db().execSQL("delete from t_formula where code='1015'");
        db().execSQL("delete from t_formula_type_formula where formula_code in ('1015','1013')");
        db().execSQL("delete from t_formula_type where id=20");
        assertEquals("14/14/19/21", catalog());

        start();
        assertTrue(LoginTest.until(() -> catalog().equals("15/15/20/25")));
        assertEquals(1, count("t_formula_entry where code='1015' and name='凉拌木耳'"));
        assertEquals(1, count("t_formula_type_formula where formula_code='1013' and formula_type_id=20"));
    }
}
