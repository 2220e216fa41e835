/*
 * Home screen that shows the user's main wake-up alarm in a list header and the user's event
 * reminders below it, each scheduled with the system AlarmManager. When the view is created, the
 * event list is loaded from the event-alarm database and each entry whose is_clock is 1 is
 * scheduled. Tapping an entry opens a confirm dialog whose sure button toggles that reminder,
 * saves it and redraws the row. A receiver registered in onCreate reloads and reschedules the
 * list, or picks up a new theme. onResume re-reads the main alarm and, if none exists, saves and
 * schedules a default one.
 */
package com.veltevan.dreamnauting.ui.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;
import com.veltevan.dreamnauting.app.receiver.AlarmReceiver;
import com.veltevan.dreamnauting.ui.activity.AlarmSettingsActivity;
import com.veltevan.dreamnauting.ui.activity.RingtonesActivity;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 首页
 * 
 */

public class FragmentMain extends BaseFragment {
	/**
	 * One day in milliseconds, 86,400,000. It is the repeat period of daily event reminders and
	 * the amount used to push an already-passed time to tomorrow.
	 */
	private static final int INTERVAL = 1000 * 60 * 60 * 24;// 24h

	/**
	 * Backs both the adapter rows and the scheduling loop; it is refilled wholesale from the
	 * database, and only is_clock is changed in place.
	 */
	private List<CaseAlarmModel> event_sub_list = new ArrayList<CaseAlarmModel>();
	private ListView sub_list;
	private TextView time_txt;// 闹钟显示时间
	private TextView sign_txt;
	SubAdapter mSubAdapter;
	private CaseReceiver mCaseReceiver;
	/**
	 * The event whose row was tapped last; the dialog's sure button acts on it.
	 */
	private CaseAlarmModel mCaseAlarmModel;
	AlarmManager alarmManager;
	PendingIntent pi;
	CustomeDlg double_dlg;
	/**
	 * 1-based theme number from the user's settings, used to pick the row icon from
	 * Config.THEME_TIME.
	 */
	int theme;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the host activity, so onDestroy unregisters it with the
		// same context.
		mCaseReceiver = new CaseReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("case_alarm_change");
		filter.addAction(Config.NOTICE_THEME_CHANGE);
		context.registerReceiver(mCaseReceiver, filter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, null);
		View top_view = inflater.inflate(R.layout.layout_main_top_view, null);
		top_view.findViewById(R.id.clock_settings_view).setOnClickListener(
				this);
		time_txt = (TextView) top_view.findViewById(R.id.time_txt);
		sign_txt = (TextView) top_view.findViewById(R.id.sign_txt);

		sub_list = (ListView) v.findViewById(R.id.sub_list);
		// Passing false makes the header unselectable, so item clicks come only from event rows,
		// and their positions are offset by one.
		sub_list.addHeaderView(top_view, null, false);

		// Reads the user loaded in onAttach, so a stored user must exist here.
		theme = user.mUserInfoSettingsModel.theme;

		mSubAdapter = new SubAdapter();
		sub_list.setAdapter(mSubAdapter);
		sub_list.setOnItemClickListener(this);
		event_sub_list.clear();
		event_sub_list.addAll(mgr_case_alarm.query());
		mSubAdapter.notifyDataSetChanged();
		// Scheduling runs after the list is filled, so each enabled event is scheduled every time
		// the view is created.
		initAlarm();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新主界面闹钟设置
		alarm = mgr_alarm.getAlarm(user.uin);
		if (alarm == null) {// 第一次
			time_txt.setTextColor(getResources().getColor(R.color.gray_bg));
			time_txt.setText("7:30");
			sign_txt.setText(R.string.text_default_declaration);
			time_txt.setTextColor(getResources().getColor(R.color.blue));
			// The default is shown in the enabled color because saveAlarm stores it with enable
			// set to 1.
			saveAlarm();
		} else {
			if (alarm.enable == 1) {
				time_txt.setTextColor(getResources().getColor(R.color.blue));
			} else {
				time_txt.setTextColor(getResources().getColor(R.color.gray_bg));
			}

			String hour = String.valueOf(alarm.hour);
			String minute = String.valueOf(alarm.minute);
			// Pads single digits, e.g. hour 7 and minute 5 give "07:05".
			if (alarm.hour < 10) {
				hour = "0" + hour;
			}
			if (alarm.minute < 10) {
				minute = "0" + minute;
			}
			time_txt.setText(hour + ":" + minute);
			sign_txt.setText(alarm.declaration);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle mBundle = new Bundle();
		switch (v.getId()) {
		case R.id.sure_btn:// 确定
			// The sure button belongs to double_dlg, which was built with this fragment as its
			// click listener.
			double_dlg.dismiss();
			// An enabled event is cancelled and marked 0, and a disabled one is scheduled and
			// marked 1. The new state is then written to the database and the row is redrawn in
			// its new colors.
			if (mCaseAlarmModel.is_clock == 1) {
				closeAlarm(mCaseAlarmModel.id);
				mCaseAlarmModel.is_clock = 0;
			} else {
				startAlarm(mCaseAlarmModel);
				ConfigUtil.showToastCenter(context, "事件提醒已开启");
				mCaseAlarmModel.is_clock = 1;
			}
			mgr_case_alarm.updateAlarm(mCaseAlarmModel);
			mSubAdapter.notifyDataSetChanged();
			break;
		case R.id.clock_settings_view:// 跳闹钟设置页面
			ConfigUtil.goActivtiy(context, AlarmSettingsActivity.class,
					mBundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		double_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_DOUBLE, this);
		// position counts the header view, so the first event row, position 1, maps to list index
		// 0.
		mCaseAlarmModel = event_sub_list.get(position - 1);// 因为listview加了一个headerview
		if (mCaseAlarmModel.is_clock == 1) {
			double_dlg.content_str = "是否关闭事件提醒？";
		} else {
			double_dlg.content_str = "是否开启事件提醒？";
		}
		double_dlg.show();
	}

	// 初始化并开启事件警报
	private void initAlarm() {
		// Only events with is_clock equal to 1 are scheduled; disabled ones are not touched here.
		for (CaseAlarmModel alarm : event_sub_list) {
			if (alarm.is_clock == 1)
				startAlarm(alarm);
		}
	}

	private void startAlarm(CaseAlarmModel alarm) {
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
		// The event id is the request code, so each event gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of making another.
		PendingIntent pi = PendingIntent.getBroadcast(context, alarm.id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// formatHHMM splits the timestamp into hour and minute strings. These are placed on
		// today's date with seconds and milliseconds zeroed.
		int hour = Integer.valueOf(ConfigUtil.formatHHMM(alarm.timestamp)[0]);
		int minute = Integer.valueOf(ConfigUtil.formatHHMM(alarm.timestamp)[1]);

		Calendar calendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		if (alarm.time_type == 1) { // 每天提醒
			// E.g. at 09:00, an 08:30 event has already passed today, so its first trigger is
			// 08:30 tomorrow and then every 24 hours; a 10:00 event first fires today at 10:00.
			if (calendar.getTimeInMillis() > now) {// 如果今天的时间还未到，今天提醒，否则设置明天
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), INTERVAL, pi);
			} else {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis() + INTERVAL, INTERVAL, pi);
			}
		} else { // 每周提醒
			// Any other time type gets a single alarm on the next matching day in alarm.repeats,
			// computed by getNextAlarmTime.
			alarmManager.set(AlarmManager.RTC_WAKEUP, ConfigUtil
					.getNextAlarmTime(alarm.repeats, hour, minute, 1), pi);
		}
	}

	// 关闭当前的事件提醒
	private void closeAlarm(int id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("action_case_alarm");
		intent.putExtra("music", false);
		// Built with the same receiver class, action and request code as in startAlarm, so the
		// system matches and cancels that event's pending alarm; extras play no part in the match.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		ConfigUtil.showToastCenter(context, "事件提醒已关闭");
	}

	class SubAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SubAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return event_sub_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Both return the position itself; getView reads its data straight from
			// event_sub_list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; a recycled row carries
			// its ViewHolder in its tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_sub, null);
				holder.time_txt = (TextView) convertView
						.findViewById(R.id.time_txt);
				holder.name_txt = (TextView) convertView
						.findViewById(R.id.name_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CaseAlarmModel model = event_sub_list.get(position);
			holder.time_txt.setText(ConfigUtil
					.formatHH_MM(model.timestamp));
			holder.name_txt.setText(model.title);

			// Disabled events are grayed out with a gray line icon. Enabled ones use the darker
			// text color and the theme's icon, where theme 1 selects THEME_TIME[0].
			if (model.is_clock == 0) {
				holder.time_txt.setTextColor(getResources().getColor(
						R.color.gray_bg));
				holder.name_txt.setTextColor(getResources().getColor(
						R.color.gray_bg));
				holder.time_txt.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.gray_line), null,
						null, null);
			} else {
				holder.time_txt.setTextColor(getResources().getColor(
						R.color.gray_txt_03));
				holder.name_txt.setTextColor(getResources().getColor(
						R.color.gray_txt_03));
				holder.time_txt.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(Config.THEME_TIME[theme-1]), null,
						null, null);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView time_txt;
			TextView name_txt;
		}
	}

	public class CaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新列表数据，重启事件提醒
			if ("case_alarm_change".equals(intent.getAction())) {
				event_sub_list.clear();
				event_sub_list.addAll(mgr_case_alarm.query());
				mSubAdapter.notifyDataSetChanged();
				initAlarm();
			} else if (Config.NOTICE_THEME_CHANGE.equals(intent.getAction())) {
				theme = mgr_user.getUser().mUserInfoSettingsModel.theme;
				mSubAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, using the same activity context.
		context.unregisterReceiver(mCaseReceiver);
		if (mgr_case_alarm != null) {
			mgr_case_alarm.closeDB();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	
	private void saveAlarm() {
		// Builds the first-run alarm: enabled, vibrating, first ringtone, repeat days "0,1,2,3,4",
		// and the time from Config.default_h and Config.default_m.
		alarm = new AlarmModel();
		// 保存当前的设定
		String day_week = "0,1,2,3,4";
		alarm.repeat_day_of_week = day_week;
		alarm.declaration = context.getString(R.string.text_default_declaration);
		alarm.hour = Config.default_h;
		alarm.minute = Config.default_m;
		alarm.vibration = 1;
		alarm.enable = 1;
		alarm.ringtone = 0;
		alarm.ringtone_name = RingtonesActivity.ring_array[0];
		alarm.userid = user.uin;
		
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int maxSound = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentSound = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Stores the current music volume as a percentage, e.g. level 7 of 15 gives 700 / 15 = 46
		// with integer division.
		alarm.volume = currentSound * 100 / maxSound;

		mgr_alarm.addOrUpdate(alarm,user.uin);
		startAlarm();
	}

	/**
	 * Schedules the main alarm under the fixed request code Config.alarm_id. FLAG_CANCEL_CURRENT
	 * discards any existing PendingIntent with that code before a new one is made. The trigger is
	 * the next day in repeat_day_of_week at Config.default_h and Config.default_m.
	 */
	private void startAlarm() {
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		mgr_alarm.addOrUpdate(alarm,user.uin);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("action_alarm");
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("music", true);
		intent.putExtras(mBundle);
		pi = PendingIntent.getBroadcast(context, Config.alarm_id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, ConfigUtil.getNextAlarmTime(
				alarm.repeat_day_of_week, Config.default_h, Config.default_m), pi);

	}
}
