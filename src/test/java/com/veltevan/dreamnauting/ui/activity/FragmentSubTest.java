package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.CaseAlarmDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Exercises HomeActivity's subscription tab against the stub server. The tab's list has a 未订阅
 * header row: an event's position below it means unsubscribed, above it means subscribed.
 * Subscribing through the confirm dialog stores a CaseAlarmModel row, schedules one more alarm,
 * moves the event above the header and shows 退订. A NOTICE_SUB_MSG_RECEIVE broadcast carrying the
 * event id shows the row's warning icon. Unsubscribing removes the stored row, removes the alarm
 * and moves the event back below the header.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSubTest {

    /** Home tab 2 lists the event unsubscribed; subscribing stores and arms its reminder and moves it up; a push marks it. */
    @Test
    public void subscribeMovesTheEventAndArmsItsReminder() throws Exception {
        EventsData.signIn("小明");
        String title = "晨读" + System.nanoTime();
        int id = EventsData.event(title);
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle();
        // The fragment's list is reached only after its radio button is clicked.
        home.findViewById(R.id.rbTwo).performClick();
        ListView list = home.getSupportFragmentManager().findFragmentById(R.id.fragement_sub).getView()
                .findViewById(R.id.xlistview);
        int unsubHeader = EventsData.position(list, R.id.sub_name_txt, "未订阅");
        assertTrue(EventsData.position(list, R.id.name_txt, title) > unsubHeader);

        AlarmManager am = (AlarmManager) home.getSystemService(AlarmManager.class);
        // Alarms are counted before subscribing, so the checks are relative and ignore alarms
        // scheduled by anything else.
        int armed = shadowOf(am).getScheduledAlarms().size();
        View row = EventsData.row(list, R.id.name_txt, title);
        assertEquals("订阅", ((TextView) row.findViewById(R.id.sub_txt)).getText().toString());
        row.findViewById(R.id.sub_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();

        CaseAlarmDBManager table = new CaseAlarmDBManager(home);
        assertNotNull(find(table, id));
        assertEquals(armed + 1, shadowOf(am).getScheduledAlarms().size());
        // Positions come from the adapter, header included, so comparing with the header's
        // position tells which section the event sits in.
        assertTrue(EventsData.position(list, R.id.name_txt, title) < EventsData.position(list, R.id.sub_name_txt, "未订阅"));
        row = EventsData.row(list, R.id.name_txt, title);
        assertEquals("退订", ((TextView) row.findViewById(R.id.sub_txt)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sub_view).getVisibility());

        // A push for this event id should mark its row, which is rebuilt afterwards to read the
        // warning icon.
        home.sendBroadcast(new Intent(Config.NOTICE_SUB_MSG_RECEIVE).putExtra("event_id", id));
        TestSupport.settle();
        assertEquals(View.VISIBLE, EventsData.row(list, R.id.name_txt, title).findViewById(R.id.warn_img).getVisibility());

        // row was rebuilt in the subscribed state, so its button now unsubscribes.
        row.findViewById(R.id.sub_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();
        assertNull(find(table, id));
        assertEquals(armed, shadowOf(am).getScheduledAlarms().size());
        assertTrue(EventsData.position(list, R.id.name_txt, title) > EventsData.position(list, R.id.sub_name_txt, "未订阅"));
    }

    /**
     * Linear scan of the stored reminders by event id; null when the event has none.
     */
    private static CaseAlarmModel find(CaseAlarmDBManager table, int id) {
        for (CaseAlarmModel m : table.query()) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
}
