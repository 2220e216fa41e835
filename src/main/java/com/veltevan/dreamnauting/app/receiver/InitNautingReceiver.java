/*
 * Restores scheduled alarms after a boot, and only when a token is stored. It reads the user's
 * wake-up alarm and the case alarms from local databases and schedules each of them as a broadcast
 * to AlarmReceiver. The wake-up alarm uses "action_alarm" with request code Config.alarm_id. Each
 * enabled case alarm uses "action_case_alarm" with its own id as the request code, so scheduling
 * it again replaces any copy already pending.
 */
package com.veltevan.dreamnauting.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.app.db.AlarmDBManager;
import com.veltevan.dreamnauting.app.db.CaseAlarmDBManager;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Runs at boot and re-arms the wake-up alarm and the case alarms that are switched on, because
 * AlarmManager alarms do not survive a reboot.
 */
public class InitNautingReceiver extends BroadcastReceiver {

	/**
	 * One day in milliseconds: 1000*60*60*24 = 86,400,000, which fits in an int.
	 */
	private static final int INTERVAL = 1000 * 60 * 60 * 24;

	/**
	 * Working list that is cleared and refilled from the case-alarm table on each boot broadcast.
	 */
	private List<CaseAlarmModel> event_sub_list = new ArrayList<CaseAlarmModel>();

	/**
	 * 开机启动
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Config.debug) {
			Log.i("456", "start");
		}
		long curr = System.currentTimeMillis();
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// Without a stored token nothing is scheduled.
			if (!ConfigUtil.isEmpty(SharedPreferencesUtil.getToken(context))) {
				AlarmDBManager mgr_alarm = new AlarmDBManager(context);
				// The alarm row is looked up by the uin of the stored user info.
				AlarmModel alarm = mgr_alarm.getAlarm(ConfigUtil
						.getUserInfo(context).uin);
				// The database is closed as soon as the single read is done.
				mgr_alarm.closeDB();

				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent(context, AlarmReceiver.class);
				i.setAction("action_alarm");
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("music", true);
				i.putExtras(mBundle);
				// FLAG_CANCEL_CURRENT cancels any pending intent with this request code and
				// creates a fresh one.
				PendingIntent pi = PendingIntent.getBroadcast(context, Config.alarm_id, i,
						PendingIntent.FLAG_CANCEL_CURRENT);
				// The PendingIntent is always built, but it is scheduled only when enable == 1.
				if (alarm.enable == 1)
					alarmManager.set(AlarmManager.RTC_WAKEUP,
							ConfigUtil.getNextAlarmTime(alarm.repeat_day_of_week,
									alarm.hour, alarm.minute), pi);

				if (Config.debug) {
					Log.i("456", alarm.repeat_day_of_week + "--" + alarm.hour
							+ ":" + alarm.minute);
				}

				CaseAlarmDBManager mgr_case_alarm = new CaseAlarmDBManager(
						context);

				event_sub_list.clear();
				event_sub_list.addAll(mgr_case_alarm.query());
				mgr_case_alarm.closeDB();

				for (CaseAlarmModel case_alarm : event_sub_list) {
					// Only case alarms with is_clock == 1 are scheduled again.
					if (case_alarm.is_clock == 1)
						startAlarm(context, case_alarm);
				}
			}
		}

	}

	/**
	 * Fills the same extra keys that AlarmReceiver reads for "action_case_alarm", then schedules
	 * the alarm either daily or once at the next matching time.
	 */
	private void startAlarm(Context context, CaseAlarmModel alarm) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("action_case_alarm");
		Bundle mBundle = new Bundle();
		if (Config.debug) {
			Log.i("123", "alarm.id:" + alarm.id);
			Log.i("123", "alarm.title:" + alarm.title);
			Log.i("123", "alarm.content:" + alarm.details);
			Log.i("123", "alarm.url:" + alarm.logo_url);
		}

		mBundle.putInt("event_id", alarm.id);
		mBundle.putString("title", alarm.title);
		mBundle.putString("content", alarm.details);
		mBundle.putString("url", alarm.logo_url);
		mBundle.putBoolean("music", true);

		intent.putExtras(mBundle);
		// Request code alarm.id plus FLAG_UPDATE_CURRENT keeps one pending broadcast per case
		// alarm and refreshes its extras.
		PendingIntent pi = PendingIntent.getBroadcast(context, alarm.id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// formatHHMM splits the timestamp into hour and minute strings. Integer.valueOf throws if
		// a part is not numeric.
		int hour = Integer.valueOf(ConfigUtil.formatHHMM(alarm.timestamp)[0]);
		int minute = Integer.valueOf(ConfigUtil.formatHHMM(alarm.timestamp)[1]);
		// These steps build today's date at hour:minute:00.000 in the default time zone.
		Calendar calendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// time_type 1: 每天重复
		if (alarm.time_type == 1) {
			// For example, if it is now 08:30 and the alarm is at 07:00, today's 07:00 has already
			// passed, so the first trigger moves to tomorrow's 07:00. An alarm at 09:00 fires
			// today.
			if (calendar.getTimeInMillis() > now) {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), INTERVAL, pi);
			} else {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis() + INTERVAL, INTERVAL, pi);
			}
		} else {
			// Any time_type other than 1 gets a single alarm at the time getNextAlarmTime derives
			// from the repeats value, hour and minute.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					ConfigUtil.getNextAlarmTime(alarm.repeats, hour, minute, 1),
					pi);
		}

	}
}
