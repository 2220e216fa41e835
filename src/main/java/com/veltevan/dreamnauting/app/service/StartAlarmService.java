/*
 * Schedules a one-shot wake-up alarm. onStartCommand copies the repeat days, hour and minute from
 * the start intent into fields, and startAlarm then registers a broadcast to AlarmReceiver at the
 * time ConfigUtil.getNextAlarmTime computes from them. The fields must be set before startAlarm
 * runs, because it reads nothing else.
 */
package com.veltevan.dreamnauting.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.app.receiver.AlarmReceiver;
import com.veltevan.dreamnauting.utils.ConfigUtil;

public class StartAlarmService extends Service {
	String repeat_day_of_week;
	int my_hour;
	int my_minute;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart after the process was killed brings no intent; the alarm set before stays.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		Bundle b = intent.getExtras();
		repeat_day_of_week = b.getString("repeat_day_of_week");
		my_hour = b.getInt("my_hour");
		my_minute = b.getInt("my_minute");
		startAlarm();
		return super.onStartCommand(intent, flags, startId);
	}

	// 设置下一次闹钟提醒
	private void startAlarm() {
		// 获取闹钟
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("action_alarm");
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("music", true);
		intent.putExtras(mBundle);

		// The same request code, action and target yield the same PendingIntent each time, so each
		// set replaces the earlier alarm rather than adding one. With flags 0, an existing
		// PendingIntent keeps its original extras.
		PendingIntent pi = PendingIntent.getBroadcast(this, Config.alarm_id, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, ConfigUtil.getNextAlarmTime(repeat_day_of_week, my_hour, my_minute), pi);
	}

}
