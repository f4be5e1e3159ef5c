package com.britelin.minicooker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the app the way Android would, screen after screen, and reads what they show. */
public class Screens {

    /** swaps the database helper an earlier test left behind for this test's (Robolectric keeps statics, not the app's files) */
    public static void reset() throws Exception {
        // The result is ignored: after 5 s the reset goes ahead anyway.
        callsEnded(5000); // an earlier test's answers land before its data goes
        // Clearing these three static fields makes the next getInstance build a new helper instead
        // of returning the one from an earlier test.
        for (String f : new String[]{"instance", "wdb", "rdb"}) {
            java.lang.reflect.Field x = com.britelin.minicooker.context.DBHelper.class.getDeclaredField(f);
            x.setAccessible(true);
            x.set(null, null);
        }
        // opened at once, so that an earlier test's threads, still running, find this test's database and not their own
        com.britelin.minicooker.context.DBHelper db = com.britelin.minicooker.context.DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Both handles are opened now, before any test code runs.
        db.getWritableDatabase();
        db.getReadableDatabase();
    }

    /** the app's one OkHttp client (AndroidTools.client) */
    public static okhttp3.OkHttpClient client() throws Exception {
        // The client is a private static, so reflection reads it, and the dispatcher's counts
        // below come from it.
        java.lang.reflect.Field f = com.britelin.minicooker.util.AndroidTools.class.getDeclaredField("client");
        f.setAccessible(true);
        return (okhttp3.OkHttpClient) f.get(null);
    }

    /** runs the app until its calls, running and queued, have ended, at most the given real time; tells whether they did */
    public static boolean callsEnded(long millis) throws Exception {
        okhttp3.Dispatcher d = client().dispatcher();
        // Counts queued calls as well as running ones, so a call waiting for a free slot still
        // counts as unfinished.
        return until(() -> d.runningCallsCount() + d.queuedCallsCount() == 0, millis);
    }

    /** a test's own call on the server stand-in */
    public static String http(String path) throws Exception {
        // Default port 80. The whole body is read as UTF-8, and an error status makes openStream
        // throw.
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1" + path).openStream()) { return new String(in.readAllBytes(), "UTF-8"); }
    }

    /** a new user registered at the stand-in (a VIP or not, password pw12), logged in through the app's own login */
    public static String newUser(boolean vip) throws Exception {
        // nanoTime modulo 10^9 gives up to nine digits, so each call gets a different name.
        String name = "u" + System.nanoTime() % 1000000000;
        // The server hands out a verification code with its id, and registration needs both.
        com.alibaba.fastjson.JSONObject v = com.alibaba.fastjson.JSON.parseObject(http("/app/user/vcode")).getJSONObject("vcode");
        http("/app/user/reg?username=" + name + "&password=pw12&vid=" + v.getString("vid") + "&vcode=" + v.getString("vcode"));
        if (vip) http("/__test/setVip?username=" + name + "&group=pay");
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The result callback is empty; success is taken as the app storing user info within 10 s,
        // and an AssertionError is thrown otherwise.
        com.britelin.minicooker.util.XmjsTools.login(c, name, "pw12", name, "0", null, (u, t, s, m) -> { });
        if (!until(() -> com.britelin.minicooker.activity.base.IncludeActivity.getUserInfo(c) != null, 10000)) throw new AssertionError("no login");
        return name;
    }

    /** starts the launcher activity that the manifest names */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) throws Exception {
        // The intent's component names the class. Being visible with window focus lets the layout
        // and focus-dependent code run.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().visible().windowFocusChanged(true).get();
    }

    /** lets background threads and the main looper run for the given time */
    public static void run(long millis) throws InterruptedException {
        // Each round sleeps 20 ms and advances the looper 100 ms, so run(1000) takes about 200 ms
        // of real time and gives 1000 ms of looper time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** runs the app until the condition holds, at most the given real time; tells whether it held */
    public static boolean until(java.util.function.BooleanSupplier ok, long millis) throws InterruptedException {
        // The condition is checked before any run, so a condition that already holds returns at
        // once. The deadline is real time and is checked only after the condition fails.
        for (long end = System.currentTimeMillis() + millis; !ok.getAsBoolean(); run(100))
            if (System.currentTimeMillis() > end) return false;
        return true;
    }

    /** runs until the activity starts another one (then starts that one too), or the time is up */
    public static Activity next(Activity from, long millis) throws Exception {
        // The limit counts looper time in 100 ms steps, not real time; without a started activity
        // the result is null.
        for (long t = 0; t < millis; t += 100) {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) return start(i);
            run(100);
        }
        return null;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree; TextViews with empty text are left
        // out as well.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** writes a PNG of the activity's window and returns the file */
    public static File picture(Activity a, File dir, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // The size is at least 1 × 1, because createBitmap does not accept a zero width or height,
        // which a window that was never measured has.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f;
    }
}
