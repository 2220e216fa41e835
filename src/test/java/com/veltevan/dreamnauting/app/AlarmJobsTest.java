/*
 * Tests the wake-up alarm and event reminders in Robolectric: screens and services are built by
 * hand from the intents the app starts, and armed alarms are found in the shadow AlarmManager by
 * request code. Each test begins with user 7 and a saved token, and every MediaPlayer the app
 * creates is collected so its tone and state can be checked. Firing an alarm sends its
 * PendingIntent, and idling the main looper then delivers the broadcast. The helpers alarm(),
 * assertDay() and assertTime() read an armed alarm's trigger time in the local calendar, while
 * started() and notifiedRecord() pull the resulting activity or notification.
 */
package com.veltevan.dreamnauting.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.AlarmDBManager;
import com.veltevan.dreamnauting.app.db.CaseAlarmDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.app.service.AlarmService;
import com.veltevan.dreamnauting.app.service.StartAlarmService;
import com.veltevan.dreamnauting.ui.activity.*;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Wake-up alarm and event reminders: set, armed in AlarmManager, fired, rung and re-armed. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system AlarmManager: lists what the app armed and fires an entry on demand.
     */
    private final ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Players in creation order, so players.get(0) is the first one a test's service made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Runs before each test, so every screen opens with user 7 stored; getAlarm(7) later reads
     * that user's alarm.
     */
    @Before
    public void signedIn() {
        UserInfoModel user = new UserInfoModel();
        user.uin = 7;
        user.mUserInfoSettingsModel.theme = 4;
        new UserDBManager(app).add(user);
        SharedPreferencesUtil.saveToken(app, "token");
        // Gives every media source a 1000 ms length so the shadow players can load the raw tones.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Home: the first run saves and arms 7:30 on weekdays; a row's dialog turns its reminder off; keys select rows, not the header. */
    @Test
    public void homeArmsTheDefaultAlarmAndTogglesAReminder() {
        // Repeats "1" is Monday: event repeats count Monday as 1 and Sunday as 7, while the
        // alarm's repeat_day_of_week counts Monday as 0, as the boot test shows.
        addEvent(11, 0, "1", 1); // Mondays
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The first Home start writes the default alarm for uin 7 with days 0 to 4, which the next
        // line confirms fire Monday to Friday.
        assertEquals("0,1,2,3,4", new AlarmDBManager(app).getAlarm(7).repeat_day_of_week);
        // -1000 is the request code of the wake-up alarm's PendingIntent; an event's request code
        // is its id, here 11.
        assertDay(alarm(-1000), Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY);
        assertTime(alarm(-1000), 7, 30);
        assertDay(alarm(11), Calendar.MONDAY);

        ListView list = home.get().findViewById(R.id.sub_list);
        // Position 1 is the first event because position 0 is the alarm header; confirming the
        // dialog turns its reminder off.
        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals("事件提醒已关闭", ShadowToast.getTextOfLatestToast());
        // Off means both that the AlarmManager entry is gone and that is_clock in the database is
        // 0.
        assertNull(alarm(11));
        assertEquals(0, new CaseAlarmDBManager(app).query().get(0).is_clock);

        // By keys: the list takes focus on its first event, not on the alarm header, and the centre key asks about it.
        list.requestFocus();
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The dialog now offers to turn a reminder on, so the key picked the event just switched
        // off rather than the header.
        assertEquals("是否开启事件提醒？", ((CustomeDlg) ShadowDialog.getLatestDialog()).content_str);
    }

    /** Settings: no day gives "请设置周期"; Sunday 6:05 is saved, armed and shown on Home; the switch turns it off. */
    @Test
    public void settingsSaveArmsTheAlarmAndTheSwitchTurnsItOff() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Settings opens from Home's clock view; its intent is taken from the started-activity
        // queue.
        home.get().findViewById(R.id.clock_settings_view).performClick();
        AlarmSettingsActivity settings = Robolectric.buildActivity(AlarmSettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The default alarm has only Monday to Friday, so unchecking these five leaves no day
        // checked.
        for (int id : WEEKDAYS) {
            ((CheckBox) settings.findViewById(id)).setChecked(false);
        }
        save(settings);
        assertEquals("请设置周期", ShadowToast.getTextOfLatestToast());
        ((CheckBox) settings.findViewById(R.id.radio_day_7)).setChecked(true);
        ((TimePicker) settings.findViewById(R.id.timepicker)).setCurrentHour(6);
        ((TimePicker) settings.findViewById(R.id.timepicker)).setCurrentMinute(5);
        // With radio_day_7 checked and 6:05 set, the save goes through; the next lines show
        // radio_day_7 is Sunday.
        save(settings);
        assertTrue(settings.isFinishing());
        assertDay(alarm(-1000), Calendar.SUNDAY);
        assertTime(alarm(-1000), 6, 5);
        // Pausing and resuming Home makes it show the saved time, zero-padded as 06:05.
        home.pause().resume();
        assertEquals("06:05", ((TextView) home.get().findViewById(R.id.time_txt)).getText().toString());

        // A fresh settings screen loads the saved, enabled alarm; its switch asks for confirmation
        // before turning it off.
        settings = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertNull(alarm(-1000));
        assertEquals(0, new AlarmDBManager(app).getAlarm(7).enable);
        assertEquals("开启闹钟", ((TextView) settings.findViewById(R.id.switch_btn)).getText().toString());
    }

    private static final int[] WEEKDAYS = {R.id.radio_day_1, R.id.radio_day_2, R.id.radio_day_3, R.id.radio_day_4, R.id.radio_day_5};

    /**
     * Each save opens a confirm dialog from the title bar's right text, and sure_btn accepts it.
     */
    private static void save(AlarmSettingsActivity settings) {
        settings.findViewById(R.id.right_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
    }

    /** Ringtones: a tap previews that tone once through the service; OK returns ring and ring_name. */
    @Test
    public void ringtonePreviewPlaysAndOkReturnsTheChoice() {
        ActivityController<RingtonesActivity> ringtones = Robolectric.buildActivity(RingtonesActivity.class).setup();
        ListView list = ringtones.get().findViewById(R.id.list_ringtone);
        // Tapping row 2 starts AlarmService with the preview action rather than playing in the
        // activity.
        list.performItemClick(null, 2, 2);
        Intent preview = shadowOf(app).getNextStartedService();
        assertEquals("play_music_service", preview.getAction());
        // The service is built by hand from that intent, since Robolectric only records started
        // services.
        AlarmService service = Robolectric.buildService(AlarmService.class, preview).create().startCommand(0, 1).get();
        // Row 2 plays voice03, one past its index, just as ringtone 1 plays voice02 in the wake-up
        // test.
        assertEquals(R.raw.voice03, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());
        assertFalse(players.get(0).isLooping());

        ringtones.get().findViewById(R.id.right_txt).performClick();
        Intent result = shadowOf(ringtones.get()).getResultIntent();
        assertEquals(2, result.getIntExtra("ring", -1));
        assertEquals("Violin of Blank Space", result.getStringExtra("ring_name"));
        // Destroying the ringtone screen stops the preview service.
        ringtones.pause().stop().destroy();
        assertEquals("play_music_service", shadowOf(app).getNextStoppedService().getAction());
        // onDestroy is called directly so the player reaches END.
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** The wake-up alarm fires: alarm screen, its tone looping with vibration, the next one armed; stop → sign-in. */
    @Test
    public void wakeUpAlarmRingsUntilStoppedAndArmsTheNextOne() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlarmModel alarm = new AlarmDBManager(app).getAlarm(7);
        // Ringtone 1 is stored so the ring service's choice of voice02 can be checked.
        alarm.ringtone = 1;
        new AlarmDBManager(app).updateAlarm(alarm);
        // Firing sends the PendingIntent; the idle runs the resulting broadcast on the main
        // looper.
        am.fireAlarm(alarm(-1000));
        shadowOf(Looper.getMainLooper()).idle();
        // Once fired, the alarm stays unscheduled until the app arms the next one.
        assertNull(alarm(-1000));
        // started() skips other activities, so the alarm screen is found whatever else started
        // first.
        Intent screen = started(AlarmActivity.class);
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals("alarm_musicService", sound.getAction());

        // The tone loops and the phone vibrates until the service is stopped.
        Robolectric.buildService(AlarmService.class, sound).create().startCommand(0, 1);
        assertEquals(R.raw.voice02, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // AlarmService starts StartAlarmService, and running it arms the alarm again for 7:30.
        Intent next = shadowOf(app).getNextStartedService();
        Robolectric.buildService(StartAlarmService.class, next).create().startCommand(0, 2);
        assertTime(alarm(-1000), 7, 30);
        // Called with a null intent, as after a sticky restart, it still arms the same 7:30 alarm.
        Robolectric.buildService(StartAlarmService.class).create().get().onStartCommand(null, 0, 3); // sticky restart
        assertTime(alarm(-1000), 7, 30);

        // The alarm screen is built from the intent the fired alarm started and shows the alarm's
        // declaration.
        ActivityController<AlarmActivity> ring = Robolectric.buildActivity(AlarmActivity.class, screen).setup();
        assertEquals(alarm.declaration, ((TextView) ring.get().findViewById(R.id.declear_txt)).getText().toString());
        // Stop ends the ring service and leads on to the sign-in screen.
        ring.get().findViewById(R.id.stop_btn).performClick();
        ring.pause().stop().destroy();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNotNull(started(SignInActivity.class));
    }

    /** An event reminder fires: reminder screen with sound, "开始回忆" → record; "稍后提醒" or a locked screen → notification. */
    @Test
    public void eventReminderRingsOrNotifies() throws Exception {
        // Repeats "3" is Wednesday in the event numbering.
        addEvent(11, 0, "3", 1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The ScheduledAlarm is kept so its PendingIntent can be sent again at the end.
        ShadowAlarmManager.ScheduledAlarm event = alarm(11);
        am.fireAlarm(event);
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = started(RemindActivity.class);
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals("case_musicService", sound.getAction());
        assertEquals(11, sound.getIntExtra("event_id", 0));

        ActivityController<RemindActivity> remind = Robolectric.buildActivity(RemindActivity.class, screen).setup();
        assertEquals("晨跑", ((TextView) remind.get().findViewById(R.id.msg_txt)).getText().toString());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The remind screen listens to sensors while resumed and stops listening on pause.
        assertTrue(shadowOf(sensors).hasListener(remind.get()));
        // Finish stops the sound service and opens RecordActivity with the event title.
        remind.get().findViewById(R.id.finish_btn).performClick();
        assertEquals("case_musicService", shadowOf(app).getNextStoppedService().getAction());
        assertEquals("晨跑", started(RecordActivity.class).getStringExtra("title"));
        remind.pause();
        assertFalse(shadowOf(sensors).hasListener(remind.get()));

        // A second remind screen from the same intent; its cancel button posts a notification
        // whose tap opens RecordActivity for event 11.
        Robolectric.buildActivity(RemindActivity.class, screen).setup().get().findViewById(R.id.cancel_btn).performClick();
        assertEquals(11, notifiedRecord().getIntExtra("event_id", 0));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing notifications makes notifiedRecord() read the one that follows.
        nm.cancelAll();
        // Restricted input mode makes the keyguard count as locked, so the reminder becomes a
        // notification instead of a screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // Sending the stored PendingIntent again replays the same event.
        event.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // started() returns null after draining the queue, so no remind screen was opened.
        assertNull(started(RemindActivity.class));
        assertEquals("晨跑", notifiedRecord().getStringExtra("title"));
    }

    /** Boot: the wake-up alarm and the reminders that are on are armed again, each on its own weekday. */
    @Test
    public void bootRearmsWhatIsOn() {
        // The alarm goes straight into the database with day 0 and hour 6, without any screen
        // arming it.
        AlarmModel alarm = new AlarmModel();
        alarm.userid = 7;
        alarm.repeat_day_of_week = "0";
        alarm.hour = 6;
        new AlarmDBManager(app).add(alarm);
        // Event 11 repeats on 7, Sunday, and is on; event 12 has no repeat day and is off, so boot
        // must leave it unarmed.
        addEvent(11, 0, "7", 1);
        addEvent(12, 1, "", 0);
        // The boot broadcast is delivered when the main looper idles.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertDay(alarm(-1000), Calendar.MONDAY);
        assertDay(alarm(11), Calendar.SUNDAY);
        assertNull(alarm(12));
    }

    /**
     * Stores an event at 8:00 today, with seconds and milliseconds left as they were, under the
     * title RemindActivity is expected to show.
     */
    private void addEvent(int id, int timeType, String repeats, int isClock) {
        CaseAlarmModel event = new CaseAlarmModel();
        event.id = id;
        event.title = "晨跑";
        event.time_type = timeType;
        event.repeats = repeats;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        event.timestamp = c.getTimeInMillis();
        event.is_clock = isClock;
        new CaseAlarmDBManager(app).add(event);
    }

    /**
     * Linear search over armed alarms by PendingIntent request code; null when none matches, which
     * tests use to assert a cancel.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) {
                return a;
            }
        }
        return null;
    }

    /**
     * Trigger time in the default time zone, so weekday and hour match what the app set.
     */
    private static Calendar at(ShadowAlarmManager.ScheduledAlarm a) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.getTriggerAtMs());
        return c;
    }

    /**
     * Passes if the trigger falls on any listed day; a Monday trigger passes for Monday to Friday,
     * while a Sunday one fails with its day number.
     */
    private static void assertDay(ShadowAlarmManager.ScheduledAlarm a, int... days) {
        int day = at(a).get(Calendar.DAY_OF_WEEK);
        for (int d : days) {
            if (d == day) {
                return;
            }
        }
        throw new AssertionError("fires on day " + day);
    }

    private static void assertTime(ShadowAlarmManager.ScheduledAlarm a, int hour, int minute) {
        assertEquals(hour, at(a).get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at(a).get(Calendar.MINUTE));
    }

    /** The next started activity of this class, skipping others; null if none. */
    private Intent started(Class<?> cls) {
        // Each getNextStartedActivity call removes the intent, so skipped activities are gone for
        // later calls.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Reads the first posted notification, so tests clear earlier ones first; also fails unless
     * its tap opens RecordActivity.
     */
    private Intent notifiedRecord() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RecordActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }
}
