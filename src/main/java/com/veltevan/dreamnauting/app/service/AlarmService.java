package com.veltevan.dreamnauting.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.app.db.AlarmDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoSettingsModel;

/**
 * 闹铃声服务，一个服务接三种启动：
 * alarm_musicService 起床闹钟、case_musicService 事件提醒，循环播放直到服务被停止；
 * play_music_service 铃声试听，index 为铃声序号，turn_on 为 false 时只停止。
 * 铃声、音量和振动取自当前用户的闹钟设置，每次启动先停掉正在放的声音；起床闹钟响时排好下一次。
 */
public class AlarmService extends Service {
	private MediaPlayer player;
	private Vibrator vibrator;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopMusic();
		if (intent == null) {
			return START_NOT_STICKY;
		}
		if ("play_music_service".equals(intent.getAction())) {
			if (intent.getBooleanExtra("turn_on", false)) {
				playMusic(intent.getIntExtra("index", 0), false);
			}
			return START_NOT_STICKY;
		}
		UserDBManager mgr_user = new UserDBManager(this);
		UserInfoModel user = mgr_user.getUser();
		mgr_user.closeDB();
		AlarmDBManager mgr_alarm = new AlarmDBManager(this);
		AlarmModel alarm = mgr_alarm.getAlarm(user.uin);
		mgr_alarm.closeDB();
		if (alarm == null) {
			alarm = new AlarmModel();
		} else if ("alarm_musicService".equals(intent.getAction())) {
			// 闹钟是一次性的，响铃时由 StartAlarmService 排好下一次
			Intent next = new Intent(this, StartAlarmService.class);
			next.putExtra("repeat_day_of_week", alarm.repeat_day_of_week);
			next.putExtra("my_hour", alarm.hour);
			next.putExtra("my_minute", alarm.minute);
			startService(next);
		}
		boolean sound = true;
		boolean vibrate = alarm.vibration == 1;
		UserInfoSettingsModel settings = user.mUserInfoSettingsModel;
		// 事件提醒不跟随闹钟设置时，按静音、振动开关
		if ("case_musicService".equals(intent.getAction()) && settings.follow != 1) {
			sound = settings.mute != 1;
			vibrate = settings.shake == 1;
		}
		if (sound) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, max * alarm.volume / 100, 0);
			playMusic(alarm.ringtone, true);
		}
		if (vibrate) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 500, 1000 }, 0);
		}
		return START_NOT_STICKY;
	}

	private void playMusic(int index, boolean loop) {
		player = MediaPlayer.create(this, Config.ring_raws[index]);
		// create 失败时返回 null
		if (player != null) {
			player.setLooping(loop);
			player.start();
		}
	}

	private void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}

	@Override
	public void onDestroy() {
		stopMusic();
		super.onDestroy();
	}
}
