/*
 * Checks that the app's launch screen is a LaunchActivity and that within 8000 ms it hands over to
 * a MainActivity whose ten category views have all been filled.
 */
package com.britelin.minicooker;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void splashCountsDownIntoTheHomeWithItsTenCategories() throws Exception {
        Screens.reset();
        Activity splash = Screens.launch();
        assertTrue(splash instanceof LaunchActivity);
        Activity home = Screens.next(splash, 8000);
        assertTrue(home instanceof MainActivity);
        int[] ids = {R.id.lysc, R.id.qtsc, R.id.jdl, R.id.crl, R.id.qdl, R.id.schx, R.id.zs, R.id.qt, R.id.bdcx, R.id.regional};
        int shown = 0;
        // A category view counts as shown only once its tag is set, so shown reaches 10 only when
        // every id in ids carries a tag.
        for (int id : ids) if (home.findViewById(id).getTag() != null) shown++;
        assertEquals(10, shown);
    }
}
