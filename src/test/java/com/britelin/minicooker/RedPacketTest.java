/*
 * Robolectric test of the red packet rain and the record list, using LoginTest's static helpers
 * for login, taps, alerts and polling. touch sends one synthetic MotionEvent to a view. tapAPacket
 * reads the private packet list of the rain view by reflection and taps the centre of a packet
 * that has fallen below the top edge. pull sends a down, move and up to the SmartRefresh layout to
 * start a refresh. The test first checks that the record list ends its refresh on an empty answer
 * and on an error answer. It then has the server schedule a one-packet rain, catches the packet,
 * and checks the record list and the page shown once the activity has ended.
 */
package com.britelin.minicooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britelin.minicooker.activity.red_packet.RedPacketActivityPage;
import com.britelin.minicooker.activity.red_packet.RedPacketRecordActivity;
import com.britelin.minicooker.ext.view.RedPacket;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.britelin.minicooker.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    @Before
    public void setUp() throws Exception { Screens.reset(); }

    @After
    public void tearDown() throws Exception { settle(); }

    /**
     * The down time and the event time are equal, with no modifier state. The event is recycled
     * after dispatch because obtain takes it from a shared pool.
     */
    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** taps the first packet that has fallen into sight */
    static void tapAPacket(View rain) throws Exception {
        // Reflection on the view's runtime class, because the packet list has no getter.
        java.lang.reflect.Field f = rain.getClass().getDeclaredField("redPackets");
        f.setAccessible(true);
        List<?> packets = (List<?>) f.get(rain);
        // Packets start above the view; y > 0 means a packet is in sight. Its centre, x + width/2
        // and y + height/2, is the tap point.
        assertTrue(until(() -> packets.stream().anyMatch(p -> ((RedPacket) p).y > 0)));
        RedPacket p = (RedPacket) packets.stream().filter(q -> ((RedPacket) q).y > 0).findFirst().get();
        touch(rain, MotionEvent.ACTION_DOWN, p.x + p.width / 2f, p.y + p.height / 2f);
    }

    /** a user's pull down on the record list */
    static void pull(Activity records) throws Exception {
        View layout = records.findViewById(R.id.refreshLayout);
        // A 590-pixel downward drag from near the top, which the refresh layout treats as a pull
        // to refresh.
        touch(layout, MotionEvent.ACTION_DOWN, 100, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 600);
        touch(layout, MotionEvent.ACTION_UP, 100, 600);
    }

    @Test
    public void packetsFallWhenTheRainStartsOpenOneAndSeeItInTheRecords() throws Exception {
        logIn(newUser());
        // A new user's record page has no records yet.
        Activity empty = Robolectric.buildActivity(RedPacketRecordActivity.class).setup().get();
        RefreshLayout refresh = empty.findViewById(R.id.refreshLayout);
        Screens.run(1000);
        pull(empty);
        assertTrue(refresh.isRefreshing());
        // The wait fails if the refresh indicator keeps spinning after the answer.
        assertTrue(until(() -> !refresh.isRefreshing())); // an empty page ends the refresh too
        http("/__test/fail?path=/api/client/redPacketRecord&status=500");
        pull(empty);
        assertTrue(refresh.isRefreshing());
        assertTrue(until(() -> !refresh.isRefreshing())); // so does an error answer
        http("/__test/fail");

        // The server schedules a rain that starts in 2 s, lasts 1 minute and holds one packet
        // whose fixed amount, 123, is later shown as 1.23.
        http("/__test/redPacket?name=test&startIn=2&minutes=1&count=1&min=123&max=123");
        ActivityController<RedPacketActivityPage> page = Robolectric.buildActivity(RedPacketActivityPage.class).setup();
        // The page is stopped while the 1.5 s real-time sleep passes the rain's start, and it must
        // still start the rain once it resumes.
        page.pause().stop();   // the user looks away while waiting
        Thread.sleep(1500);
        page.restart().resume();
        tapAPacket(page.get().findViewById(R.id.red_packets_view));
        Dialog open = ShadowDialog.getLatestDialog();
        tap(open, R.id.openButton);
        TextView message = open.findViewById(R.id.message);
        assertTrue(until(() -> message.getText().toString().equals("恭喜您抢到 1.23 元！")));
        tap(open, R.id.record);
        // started() is LoginTest's helper; Screens.start then opens that activity.
        Activity records = Screens.start(started());
        ListView list = records.findViewById(R.id.listView);
        assertTrue(until(() -> list.getAdapter() != null));
        pull(records);
        assertTrue(until(() -> !((RefreshLayout) records.findViewById(R.id.refreshLayout)).isRefreshing()));
        assertEquals(1, list.getAdapter().getCount());
        // subList(1, 3) leaves out the row's first text and keeps the status and the amount.
        assertEquals("[已到账, +1.23元]", row(list, 0).subList(1, 3).toString());

        // the only packet is gone: the activity has ended
        Activity ended = Robolectric.buildActivity(RedPacketActivityPage.class).setup().get();
        // With its only packet taken, the same page now opens with the activity-ended alert, and
        // its positive button closes the page.
        assertTrue(until(() -> alert().equals("提示|当前活动已结束！")));
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ended.isFinishing());
    }
}
