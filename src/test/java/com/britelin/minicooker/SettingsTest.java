/*
 * Robolectric tests of the privacy dialog, the settings entries and their pages: the log list, the
 * shopping list built by long-pressing recipes, the contact pictures and the style choice. Helpers
 * from HomeTest and MailTest are statically imported, and the `formations` manager, rebuilt in
 * setUp after the database reset, reads and writes the app's key/value rows. A FIRST_COME_IN row
 * marks that the privacy dialog was accepted, so tests that do not test the dialog insert it
 * first. defaultRecipes also runs LaunchActivity until the free-recipe marker is gone, so the
 * recipe lists have data. views and find search a window's view tree by class or by exact text.
 */
package com.britelin.minicooker;

import android.app.*;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.britelin.minicooker.activity.config_activity.*;
import com.britelin.minicooker.activity.formula_activity.FormulaActivity;
import com.britelin.minicooker.activity.formula_activity.Formula_Info_page2;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.ext.view.GuideView;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.window.ServicesAndPrivacyDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.*;

import static com.britelin.minicooker.HomeTest.*;
import static com.britelin.minicooker.MailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    FormationManager formations;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        // Built after Screens.reset so that it uses this test's helper.
        formations = new FormationManager(DBHelper.getInstance(app));
    }

    static void yes(String title) throws Exception {
        // In these dialogs the negative button is the one that confirms.
        alert(title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.run(100);
    }

    /**
     * Depth-first; the root itself is included if it matches.
     */
    static <T extends View> List<T> views(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    static View find(Activity a, String text) {
        // Buttons are TextViews too, so this also finds buttons; it returns the first exact match,
        // or null.
        for (TextView v : views(a.getWindow().getDecorView(), TextView.class, new ArrayList<>())) if (text.equals(v.getText().toString())) return v;
        return null;
    }

    /** starts the app so that it downloads the free recipes */
    void defaultRecipes() throws Exception {
        // Skips the privacy dialog; the wait then ends when the free-recipe sync removes its
        // default_formula_code marker.
        formations.insert("FIRST_COME_IN", "FIRST_COME_IN");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(until(() -> value(formations, "default_formula_code") == null));
    }

    static ActivityController<FormulaActivity> recipes(String typeId) {
        // typeId picks the category; typeName is only needed by the page.
        return Robolectric.buildActivity(FormulaActivity.class, new Intent(RuntimeEnvironment.getApplication(), FormulaActivity.class)
            .putExtra("typeId", typeId).putExtra("typeName", "x")).setup().visible();
    }

    @Test
    public void thePrivacyDialogShowsUntilItIsAccepted() throws Exception {
        // Finished after create and before start, so the home is already finishing when it would
        // show the dialog.
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).create();
        closing.get().finish();
        closing.start(); // a home that is already closing asks nothing
        assertNull(shown(ServicesAndPrivacyDialog.class));

        MainActivity home = open(MainActivity.class).get();
        ServicesAndPrivacyDialog privacy = shown(ServicesAndPrivacyDialog.class);
        privacy.findViewById(R.id.privacy).performClick();
        assertEquals("https://www.recipe-host.example/services.html", shadowOf(home).getNextStartedActivity().getDataString());
        // Refusing closes the home and stores nothing, so the dialog appears again on the next
        // open.
        privacy.findViewById(R.id.noUse).performClick();
        assertTrue(home.isFinishing());
        assertNull(formations.getFormation("FIRST_COME_IN"));

        open(MainActivity.class);
        // Accepting stores FIRST_COME_IN, which is why a later open shows no dialog.
        shown(ServicesAndPrivacyDialog.class).findViewById(R.id.use).performClick();
        assertNull(shown(ServicesAndPrivacyDialog.class));
        assertNotNull(formations.getFormation("FIRST_COME_IN"));
        open(MainActivity.class);
        assertNull(shown(ServicesAndPrivacyDialog.class));
    }

    @Test
    public void theSettingsEntriesOpenTheirPages() throws Exception {
        formations.insert("FIRST_COME_IN", "FIRST_COME_IN");
        MainActivity home = open(MainActivity.class).get();
        home.findViewById(R.id.config).performClick();
        Activity config = Screens.next(home, 1000);
        // The arrays pair by index: each entry's click must start the page at the same position.
        int[] ids = {R.id.log, R.id.purchasing, R.id.contact, R.id.styleSet, R.id.IAPBluetooth, R.id.beginnerModel};
        Class<?>[] pages = {LogActivity.class, PurchasingActivity.class, ContactActivity.class, StyleSetActivity.class, IAPBluetoothActivity.class, MainActivity.class};
        Intent next = null;
        for (int i = 0; i < ids.length; i++) {
            config.findViewById(ids[i]).performClick();
            next = shadowOf(config).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
        }
        // next holds the last intent, the beginner-mode entry, which restarts MainActivity with
        // the guide overlay.
        Activity beginner = Screens.start(next);
        List<GuideView> guides = views(beginner.getWindow().getDecorView(), GuideView.class, new ArrayList<>());
        assertEquals(1, guides.size());
        GuideView guide = guides.get(0);
        // A null assist view and a next button without a listener, both drawn by picture() and
        // touched below.
        guide.setAssistHighViews(new View[]{null}); // an empty entry, as the setter allows
        guide.setIsNext(true);                      // a next button with no listener
        Screens.picture(beginner, new File("target/screens"), "beginner");
        java.lang.reflect.Field at = GuideView.class.getDeclaredField("nextLocation");
        at.setAccessible(true);
        int[] button = (int[]) at.get(guide);
        long t = SystemClock.uptimeMillis();
        // One pixel right of and above the stored next-button point, and the guide must consume
        // the touch.
        assertTrue(guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, button[0] + 1, button[1] - 1, 0)));
        config.findViewById(R.id.servicesAndPrivacy).performClick();
        assertEquals("https://www.cooker-vendor.example/services.html", shadowOf(config).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLogPageListsTheNewestEntriesFirst() throws Exception {
        LogUtil.w2(app, "first");
        LogUtil.w2(app, "second");
        ListView lv = open(LogActivity.class).get().findViewById(R.id.lvLog);
        assertEquals(2, lv.getAdapter().getCount());
        // The newest entry comes first, prefixed by an HH:MM:SS time and a pipe.
        assertTrue(lv.getAdapter().getItem(0).toString().matches("\\d\\d:\\d\\d:\\d\\d\\|second"));
        assertTrue(lv.getAdapter().getItem(1).toString().endsWith("|first"));
    }

    @Test
    public void longPressedRecipesMakeAShoppingListSummedByWeight() throws Exception {
        defaultRecipes();
        // Each pair is a category id and a recipe in that category.
        for (String[] r : new String[][]{{"3", "醋溜土豆丝"}, {"4", "西红柿炒鸡蛋"}}) {
            ActivityController<FormulaActivity> c = recipes(r[0]);
            Activity a = c.get();
            View recipe = find(a, r[1]);
            recipe.performClick(); // opening a recipe loads its seasonings
            // Waits for the page start; the click is what loads the seasonings the shopping list
            // later adds up.
            assertTrue(until(() -> shadowOf(a).peekNextStartedActivity() != null));
            recipe.performLongClick();
            yes("采购单提示");
            // Destroying the list stops its refresh thread before the next list opens.
            c.pause().stop().destroy(); // ends its refresh thread
        }
        Activity list = open(PurchasingActivity.class).get();
        ListView lv = list.findViewById(R.id.listView);
        // One row per long-pressed recipe. The first weight is set out of int range, then to 800,
        // so the export must use 800.
        assertEquals(2, lv.getChildCount());
        ((EditText) lv.getChildAt(0).findViewById(R.id.weight)).setText("99999999999"); // beyond int: the weight stays
        ((EditText) lv.getChildAt(0).findViewById(R.id.weight)).setText("800");
        ((EditText) lv.getChildAt(1).findViewById(R.id.weight)).setText("900");
        list.findViewById(R.id.sumOrder).performClick();
        yes("导出提示");
        // The share goes through a chooser, which holds the real intent in EXTRA_INTENT.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("干辣椒3个:800克") && text.contains("葱1根:900克"));
        // Materials are listed with each recipe's weight, and seasonings from both recipes are
        // added up, with the spacing checked exactly.
        assertTrue(text, text.contains("盐 : 12  克") && text.contains("白糖 : 16  克") && text.contains("番茄酱 : 20  克"));

        lv.getChildAt(0).findViewById(R.id.name).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(Formula_Info_page2.class.getName(), page.getComponent().getClassName());
        // The row's weight goes to the recipe page as a string extra.
        assertEquals("800", page.getStringExtra("weight"));
        lv.getChildAt(1).findViewById(R.id.delete).performClick();
        yes("删除提示");
        // A list opened again shows that the deletion was saved.
        assertEquals(1, open(PurchasingActivity.class).get().<ListView>findViewById(R.id.listView).getAdapter().getCount());
    }

    @Test
    public void theContactPageShowsThePicturesAndOpensTheTappedLink() throws Exception {
        // The cached files are removed, so the page has to download its text and both pictures
        // again.
        for (String f : new String[]{"info.txt", "contact_1.jpg", "contact_2.jpg"}) new File(Constant.RES_IMAGE_URL, f).delete();
        ActivityController<ContactActivity> c = open(ContactActivity.class);
        assertTrue(until(() -> ((ViewGroup) c.get().findViewById(R.id.mainLayout)).getChildCount() == 2));
        View picture = ((ViewGroup) c.get().findViewById(R.id.mainLayout)).getChildAt(0);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Touches at 5% and at 50% of the screen width, each followed by a click. Only one link
        // opens, so only one of the two points is linked.
        for (float x : new float[]{width * 0.05f, width * 0.5f}) {
            long t = SystemClock.uptimeMillis();
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            picture.performClick();
        }
        Intent link = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("https://www.cooker-vendor.example/services.html", link.getDataString());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void theChosenStyleIsSavedPreviewedAndShownByTheListPages() throws Exception {
        defaultRecipes();
        Activity styles = open(StyleSetActivity.class).get();
        find(styles, "黑色风格").performClick();
        // The choice is saved under app_style, and the preview on the same page changes to #1b1b1b
        // at once.
        assertEquals("black_style", value(formations, "app_style"));
        int black = Color.parseColor("#1b1b1b");
        assertEquals(black, ((ColorDrawable) styles.findViewById(R.id.windowLayout).getBackground()).getColor());
        assertEquals(black, ((TextView) styles.findViewById(R.id.demoButton)).getCurrentTextColor());

        // Category list, recipe list and recipe page each read the saved style when they are
        // created.
        Activity category = Robolectric.buildActivity(Main2Activity.class, new Intent(app, Main2Activity.class).putExtra("type", "其它蔬菜")).setup().get();
        assertEquals(black, ((ColorDrawable) category.findViewById(R.id.lvMain).getBackground()).getColor());
        ActivityController<FormulaActivity> list = recipes("3");
        assertEquals(black, ((ColorDrawable) list.get().findViewById(R.id.lvMain).getBackground()).getColor());
        ActivityController<Formula_Info_page2> page = Robolectric.buildActivity(Formula_Info_page2.class, new Intent(app, Formula_Info_page2.class)
            .putExtra("f_id", "3").putExtra("weight", "400")).setup();
        assertEquals(black, ((ColorDrawable) page.get().findViewById(R.id.windowLayout).getBackground()).getColor());
        // Destroying the page and the list stops their timers and threads before the next test.
        page.pause().stop().destroy(); // ends their timers and threads
        list.pause().stop().destroy();
    }
}
