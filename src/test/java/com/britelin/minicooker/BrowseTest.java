/*
 * Robolectric tests that drive the recipe screens by tapping visible texts and starting each
 * launched Activity by hand. Every started screen goes through next, which records its controller
 * in opened, so tearDown can destroy recipe lists and pages whose refresh thread and timers would
 * otherwise run on into the next test. setUp resets Screens and the sync status, so each test
 * begins from RecipeSyncTest.start. Lists are compared as their visible texts, read after
 * Screens.run(300).
 */
package com.britelin.minicooker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.activity.config_activity.ConfigActivity;
import com.britelin.minicooker.activity.formula_activity.FormulaActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.activity.formula_activity.SearchActivity;
import com.britelin.minicooker.ext.view.GuideView;
import com.britelin.minicooker.listener.GuideViewHViewOnClickListener;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.window.PayWelcomeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 (browse), 3 (search) and 5 (beginner mode) of the recipes issue. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Static so the static helpers can add to it; closeAll empties it after each test.
     */
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception { Screens.reset(); SyncHaveFormula.syncStatus = 0; }

    @After
    public void tearDown() { closeAll(); }

    /** leaves the recipe lists and pages a test opened (their refresh thread and timers stop on destroy) */
    static void closeAll() {
        // Only recipe lists and recipe pages are taken down; other controllers are simply dropped
        // from the list.
        for (ActivityController<? extends Activity> c : opened)
            if (c.get() instanceof FormulaActivity || c.get() instanceof Formula_Info_page2) c.pause().stop().destroy();
        opened.clear();
    }

    /** waits for the screen a starts, and starts it */
    static Activity next(Activity a) throws Exception {
        // The test fails if a starts no activity within RecipeSyncTest.until's wait.
        assertTrue(RecipeSyncTest.until(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent i = shadowOf(a).getNextStartedActivity();
        // The class named in the intent is built with that same intent, so its extras reach the
        // new screen.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        opened.add(c);
        // setup runs create, start and resume. visible attaches the window, and focus is given so
        // code that waits for window focus runs as on a real screen.
        return c.setup().visible().windowFocusChanged(true).get();
    }

    static View button(View root, String text) {
        // Depth-first, returning the first visible TextView (buttons included) with exactly this
        // text. Visibility is checked only on the matching view, so a visible child inside a
        // hidden parent still matches.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = button(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** taps the text (or the home's category of that name) on a and waits for the screen it opens */
    static Activity tap(Activity a, String text) throws Exception {
        // A view tagged with the text is preferred, which is how the home's categories are found;
        // otherwise the first matching text is tapped.
        View v = a.getWindow().getDecorView().findViewWithTag(text);
        (v != null ? v : button(a.getWindow().getDecorView(), text)).performClick();
        return next(a);
    }

    static List<String> list(Activity a, int id) throws Exception { Screens.run(300); return Screens.texts(a.findViewById(id)); }

    /**
     * Needs a ColorDrawable background on the view with id lvMain.
     */
    static int background(Activity a) { return ((ColorDrawable) a.findViewById(R.id.lvMain).getBackground()).getColor(); }

    static boolean guided(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // A guide counts only when a GuideView is a direct child of the decor view.
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof GuideView) return true;
        return false;
    }

    @Test
    public void aHomeCategoryShowsItsKindsTwoARowAndAKindItsRecipesInTheAppStyle() throws Exception {
        Activity kinds = tap(RecipeSyncTest.start(), "禽蛋类");
        assertTrue(kinds instanceof Main2Activity);
        // One row holds both kinds, e.g. count 1 while the texts are 鸡肉 and 鸡蛋.
        assertEquals(1, ((Main2Activity) kinds).lvMain.getCount());
        assertEquals(Arrays.asList("鸡肉", "鸡蛋"), list(kinds, R.id.lvMain));
        // Both the kinds screen and the recipes screen use the opaque 0xffededed background.
        assertEquals(0xffededed, background(kinds));

        Activity recipes = tap(kinds, "鸡蛋");
        assertTrue(recipes instanceof FormulaActivity);
        assertEquals(Arrays.asList("西红柿炒鸡蛋"), list(recipes, R.id.listView));
        // This kind shows no tag row, unlike the regional kind in the next test.
        assertEquals(View.GONE, recipes.findViewById(R.id.tagsLayout).getVisibility());
        assertEquals(0xffededed, background(recipes));
        assertTrue(tap(recipes, "西红柿炒鸡蛋") instanceof Formula_Info_page2);

        // The rest checks that a refresh racing a sync ends with the list matching the database.
        ListView shown = recipes.findViewById(R.id.listView);
        shown.requestLayout(); // the list starts a layout pass
        shown.measure(View.MeasureSpec.makeMeasureSpec(shown.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(shown.getHeight(), View.MeasureSpec.EXACTLY));
        RecipeSyncTest.db().execSQL("delete from t_formula_type_formula where formula_type_id=10"); // a sync takes the kind's recipe away
        Thread.sleep(3000); // meanwhile the list's refresh reads the kind again
        // Finishing the layout after the refresh must leave the list empty, as the deleted link
        // now requires.
        shown.layout(shown.getLeft(), shown.getTop(), shown.getRight(), shown.getBottom());
        assertEquals(Collections.emptyList(), list(recipes, R.id.listView));
    }

    @Test
    public void aRegionalKindFiltersItsRecipesByTheBigTypeTags() throws Exception {
        Activity kinds = tap(RecipeSyncTest.start(), "八大菜系");
        assertEquals(Arrays.asList("川菜", "粤菜"), list(kinds, R.id.lvMain));
        Activity recipes = tap(kinds, "川菜");
        // The first tag shows all recipes; the others are the big types used for filtering.
        assertEquals(Arrays.asList("所有", "绿叶蔬菜", "其它蔬菜", "菌豆类", "畜肉类", "禽蛋类", "水产类", "主食类", "其它"), list(recipes, R.id.tagsLayout));
        assertEquals(Arrays.asList("麻婆豆腐", "回锅肉", "宫保鸡丁"), list(recipes, R.id.listView));
        // Choosing a big type narrows the three recipes to the one of that type.
        button(recipes.findViewById(R.id.tagsLayout), "畜肉类").performClick();
        assertEquals(Arrays.asList("回锅肉"), list(recipes, R.id.listView));
        button(recipes.findViewById(R.id.tagsLayout), "所有").performClick();
        assertEquals(3, list(recipes, R.id.listView).size());
        button(recipes.findViewById(R.id.listView), "回锅肉").performClick();
        // Tapping a recipe that has not been bought opens the pay dialog instead of its page.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayWelcomeDialog);
    }

    @Test
    public void aFreeRecipeAGuestOpenedStaysFreeWhenTheHomeStartsAgain() throws Exception {
        Activity home = RecipeSyncTest.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.use).performClick(); // the terms: the home's start then drops a guest's bought recipes
        assertTrue(tap(tap(tap(home, "主食类"), "米饭"), "扬州炒饭") instanceof Formula_Info_page2); // its details downloaded and written again
        opened.get(0).pause().stop().restart().resume(); // back on the home page
        // After the restart the query must match exactly one row.
        assertEquals(1, RecipeSyncTest.count("t_formula where code='1012' and defaul=1"));
        // The same path still opens the page and not a pay dialog.
        assertTrue(tap(tap(tap(home, "主食类"), "米饭"), "扬州炒饭") instanceof Formula_Info_page2);
    }

    @Test
    public void searchFindsOwnedAndUnboughtRecipesByPartOfTheirName() throws Exception {
        Activity search = tap(RecipeSyncTest.start(), "搜索菜谱");
        assertTrue(search instanceof SearchActivity);
        EditText box = search.findViewById(R.id.superEditText);
        box.setText("满汉全席");
        // A name with no match leaves the result layout empty.
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.mainLayout)).getChildCount());
        box.setText("鸡");
        // A partial name matches both owned recipes and unbought ones, which carry a suffix.
        assertEquals(Arrays.asList("西红柿炒鸡蛋", "宫保鸡丁（未购买）"), list(search, R.id.mainLayout));
        button(search.findViewById(R.id.mainLayout), "宫保鸡丁（未购买）").performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayWelcomeDialog && pay.isShowing());
        // The pay dialog names the recipe that was tapped.
        assertTrue(Screens.texts(pay.getWindow().getDecorView()).contains("宫保鸡丁"));
        pay.dismiss();
        Activity page = tap(search, "西红柿炒鸡蛋");
        assertTrue(page instanceof Formula_Info_page2);
        // The page opened by a search shows the tapped recipe's title.
        assertEquals("西红柿炒鸡蛋", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void beginnerModeGuidesFromTheHomeToTheRecipePage() throws Exception {
        Activity first = RecipeSyncTest.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.use).performClick(); // the terms, agreed on the first start
        RecipeSyncTest.login(true); // a VIP: 凉拌木耳, whose one step takes no time, is the cook's too
        Activity config = tap(first, "设置");
        assertTrue(config instanceof ConfigActivity);
        Activity home = tap(config, "新手模式");
        // The beginner button leads back to the home with its guide shown.
        assertTrue(home instanceof MainActivity);
        assertTrue(guided(home));
        Activity kinds = tap(home, "绿叶蔬菜");
        // Guides on later screens appear asynchronously, so until polls for them.
        assertTrue(RecipeSyncTest.until(() -> guided(kinds)));
        Activity recipes = tap(kinds, "菜心");
        assertTrue(RecipeSyncTest.until(() -> guided(recipes)));
        Activity page = tap(recipes, "蒜蓉菜心");
        assertTrue(page instanceof Formula_Info_page2);
        assertTrue(RecipeSyncTest.until(() -> guided(page)));

        // Waits until the recipe with code 1015 is in the database before opening it.
        assertTrue(RecipeSyncTest.until(() -> RecipeSyncTest.count("t_formula where code='1015'") == 1));
        Activity cold = tap(tap(tap(home, "其它"), "凉菜"), "凉拌木耳");
        assertTrue(RecipeSyncTest.until(() -> guided(cold)));
        // Private fields read by reflection, so these names must match Formula_Info_page2.
        Field next = Formula_Info_page2.class.getDeclaredField("placingLayoutNextListener"), guide = Formula_Info_page2.class.getDeclaredField("guideView");
        next.setAccessible(true);
        guide.setAccessible(true);
        ((GuideViewHViewOnClickListener) next.get(cold)).onClick((GuideView) guide.get(cold), null); // the cook taps on past the placing step
        assertTrue(guided(cold)); // to the cooking step
    }
}
