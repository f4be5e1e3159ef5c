/*
 * Walks through the app's screens in Robolectric one after another. Each screen gets
 * Screens.run(1000), then its texts and those of any dialog showing are printed and its picture is
 * saved under target/screens. The walk ends when Screens.next returns null. The wait for each
 * screen comes from the start.wait system property, 8000 by default.
 */
package com.britelin.minicooker;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start command (README): runs the app in its host, prints each screen's texts and writes its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        Activity a = Screens.launch();
        for (int n = 1; a != null; n++) {
            Screens.run(1000);
            // The number prefix orders the pictures by visit, so screens of the same class do not
            // overwrite each other.
            String name = n + "-" + a.getClass().getSimpleName();
            System.out.println("== " + name + ": " + Screens.texts(a.getWindow().getDecorView()));
            System.out.println("   picture: " + Screens.picture(a, dir, name));
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) System.out.println("   dialog: " + Screens.texts(d.getWindow().getDecorView()));
            a = Screens.next(a, Long.getLong("start.wait", 8000));
        }
    }
}
