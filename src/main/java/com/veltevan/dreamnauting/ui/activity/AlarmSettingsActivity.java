/*
 * Creates or edits the user's alarm: repeat weekdays, time, ringtone, volume, vibration and a
 * declaration text. initWidget reads the media volume and fills the controls from an existing
 * alarm, initContent sets the time picker and weekday boxes, and listeners keep my_hour,
 * my_minute, volume and ring current. Saving writes the alarm through mgr_alarm, posts it to the
 * server in setClock, and then startAlarm schedules a broadcast to AlarmReceiver with AlarmManager
 * and closes the screen. The on/off button asks for confirmation, then either cancels that
 * broadcast or saves and schedules it again.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import antistatic.spinnerwheel.WheelVerticalView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.receiver.AlarmReceiver;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 添加，编辑闹钟
 * 
 */
public class AlarmSettingsActivity extends BaseActivity  {

	 private Button save_btn;
	 private Button switch_btn;
	 private TextView ringtone_name_txt;
	 EditText declaration_edit;
	 CheckBox vibrator_switch;
	 int maxSound;
	 int currentSound;
	 SeekBar voice_progress;
	 AlarmManager alarmManager;
	 /**
	  * Broadcast for AlarmReceiver, created under Config.alarm_id; closeAlarm builds a matching
	  * one to cancel it.
	  */
	 PendingIntent pi;//闹钟提醒的广播PendingIntent
	 private Calendar calendar;
	 AudioManager mAudioManager;
	 CustomeDlg double_dlg;
	 private WheelVerticalView hours;
	 private WheelVerticalView mins;
	 private int my_year;
	 private int my_month;
	 private int my_day;
	 /**
	  * The chosen hour and minute, taken from the saved alarm or the Config defaults and updated
	  * by the time picker listener.
	  */
	 private int my_hour;
	 private int my_minute;
	 private TimePicker timepicker;
	 private boolean timeChanged = false;
		private boolean timeScrolled = false;
		/**
		 * Alarm volume as a percentage of the media stream's maximum, written by the seek bar
		 * listener.
		 */
		private int volume;
		/**
		 * Index into RingtonesActivity.ring_array; it stays 0 until a saved ringtone is loaded or
		 * one is picked.
		 */
		private int ring=0;
		private String ring_name;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 按主题选择布局
		switch (user.mUserInfoSettingsModel.theme) {
		case Config.ORANGE:
			initParams(R.layout.activity_alarm_settings,
					R.string.title_alarm_settings);
			break;
		case Config.FEN:
			initParams(R.layout.activity_alarm_settings_fen,
					R.string.title_alarm_settings);
			break;
		case Config.QING:
			initParams(R.layout.activity_alarm_settings_qing,
					R.string.title_alarm_settings);
			break;
		case Config.BLACK:
			initParams(R.layout.activity_alarm_settings_black,
					R.string.title_alarm_settings);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		right_txt.setText("保存");
		right_txt.setVisibility(View.VISIBLE);
		save_btn=(Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		save_btn.setVisibility(View.GONE);
		switch_btn=(Button) findViewById(R.id.switch_btn);
		switch_btn.setOnClickListener(this);
		voice_progress=(SeekBar) findViewById(R.id.voice_progress);
		//获得AudioManager对象
	      mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    //取最大值
	      maxSound = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    //获取当前音量
	    currentSound = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // The seek bar runs in stream volume units from 0 to maxSound, not in percent.
	    voice_progress.setMax(maxSound);//AMX进度条的最大音量，就是上面得到的最大音量
	    voice_progress.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
	    voice_progress.setProgress(currentSound);//设置滚动条的当前值，即会在开始时滚动条会处于这个位置
	       timepicker=(TimePicker) this.findViewById(R.id.timepicker);
		 findViewById(R.id.ringtone_view).setOnClickListener(this);
		 ringtone_name_txt=(TextView)findViewById(R.id.ringtone_name_txt);
		 declaration_edit=(EditText) findViewById(R.id.declaration_edit);
		 // Default text, replaced below by a saved declaration when that is not empty.
		 declaration_edit.setText(R.string.text_default_declaration);
		 vibrator_switch=(CheckBox) findViewById(R.id.vibrator_switch);
		 if(alarm!=null){//编辑闹钟
			 ringtone_name_txt.setText(alarm.ringtone_name);
			 if(!ConfigUtil.isEmpty(alarm.declaration)){
				 declaration_edit.setText(alarm.declaration); 
			 }
			 if(alarm.vibration==1){
				 vibrator_switch.setChecked(true); 
			 }else{
				 vibrator_switch.setChecked(false);
			 }
			 // Converts the saved percentage back to stream units. With maxSound 15 and volume 60,
			 // 15*60/100 = 9, and the media volume is set to match.
			 currentSound=maxSound*alarm.volume/100;
			 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentSound, 0);
			 voice_progress.setProgress(currentSound);
		 }else{
			 // A new alarm shows the first ringtone, which matches ring = 0.
			 ringtone_name_txt.setText(RingtonesActivity.ring_array[0]);
		 }
		 vibrator_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Toggling vibration saves at once, creating an alarm model if none exists; 1
				// means on and 2 means off.
				if(alarm==null){
					alarm=new AlarmModel();
				}
				if(isChecked){
					alarm.vibration=1;
				}else{
					alarm.vibration=2;
				}
				mgr_alarm.addOrUpdate(alarm, user.uin);
			}
		});
		 // The on/off button stays hidden until an alarm exists. enable 0 offers to turn the alarm
		 // on; any other value offers to turn it off.
		 if(alarm==null){
			 switch_btn.setVisibility(View.GONE);
		 }else{
			 if(alarm.enable==0){
				 switch_btn.setText("开启闹钟");
				 switch_btn.setBackgroundResource(R.drawable.btn_green_g_drawable);
			 }else{
				 switch_btn.setText("关闭闹钟");
				 switch_btn.setBackgroundResource(R.drawable.btn_red_drawable);
			 }
		 }
		 // Boxes are added in weekday order, so each box's list index is the day number stored in
		 // repeat_day_of_week.
		 check_week.add((CheckBox) findViewById(R.id.radio_day_1));
		 check_week.add((CheckBox) findViewById(R.id.radio_day_2));
		 check_week.add((CheckBox) findViewById(R.id.radio_day_3));
		 check_week.add((CheckBox) findViewById(R.id.radio_day_4));
		 check_week.add((CheckBox) findViewById(R.id.radio_day_5));
		 check_week.add((CheckBox) findViewById(R.id.radio_day_6));
		 check_week.add((CheckBox) findViewById(R.id.radio_day_7));
	}
	
	 List<CheckBox>  check_week = new ArrayList<CheckBox>();

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		//调用系统闹钟
		 alarmManager=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
		 if(alarm!=null){//编辑闹钟
			 volume=alarm.volume;
			 ring=alarm.ringtone;
			 ring_name=alarm.ringtone_name;
			 for(CheckBox checkbox : check_week){
				 checkbox.setChecked(false);
			 }
			 // repeat_day_of_week holds comma-separated box indexes, so "0,2,4" ticks the first,
			 // third and fifth boxes. This relies on check_week already holding the seven boxes
			 // from initWidget.
			 String[] array=alarm.repeat_day_of_week.split(",");
			 for(int i=0;i<array.length;i++){
				 check_week.get(Integer.valueOf(array[i])).setChecked(true);
			 }
			 my_hour=alarm.hour;
			 my_minute=alarm.minute;
		 }else{
			 calendar = Calendar.getInstance(Locale.CHINA);
				my_year = calendar.get(Calendar.YEAR);
				my_month = calendar.get(Calendar.MONTH);// 按0开始
				my_day = calendar.get(Calendar.DAY_OF_MONTH);
				my_hour=Config.default_h;//默认7点30分
				my_minute=Config.default_m;
		 }
		 timepicker.setCurrentHour(my_hour);
		 timepicker.setCurrentMinute(my_minute);
		 timepicker.setOnTimeChangedListener( new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				my_hour=hourOfDay;
				my_minute=minute;
			}
		});
		
	}
	
	
	/**
	 * Returns today at h:m with seconds and milliseconds cleared, moved one week ahead if that
	 * moment has passed. At 08:00 with h = 7 and m = 30, today at 07:30 is earlier than now, so
	 * seven days are added. The result is the timestamp sent to the server.
	 */
	private Calendar timePicker(Calendar c, int h, int m) {
		c.setTimeInMillis(System.currentTimeMillis());//让日历设置成系统当前时间
		c.set(Calendar.HOUR_OF_DAY, h);//设置小时
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);//设置秒钟为0
		c.set(Calendar.MILLISECOND, 0);//设置毫秒为0
		//判断当前时间是否大于指定时间，如果大于则设置一周后
		if (c.getTimeInMillis() < System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 7);
		}
		return c;
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ringtone_view:
			  ConfigUtil.goActivtiyForResult(this.context,RingtonesActivity.class,null);
			  break;
		case R.id.switch_btn:
			// Both branches open the same two-button dialog with this activity as its listener;
			// only the question differs, and the answer comes back as sure_btn below.
			if(alarm!=null&&alarm.enable==1){
				double_dlg=new CustomeDlg(this.context,R.style.MyNoAnimDialog,CustomeDlg.DLG_DOUBLE,this);
				double_dlg.content_str="是否关闭闹钟？";
				double_dlg.show();
			}else{
				double_dlg=new CustomeDlg(this.context,R.style.MyNoAnimDialog,CustomeDlg.DLG_DOUBLE,this);
				double_dlg.content_str="是否开启闹钟？";
				double_dlg.show();
			}
			break;
		case R.id.sure_btn:
			double_dlg.dismiss();
			// Confirming turns an enabled alarm off; otherwise it saves the form and starts the
			// alarm.
			if(alarm!=null&&alarm.enable==1){
				closeAlarm();
			}else{
				saveAlarm();
			}
			
			break;
		case R.id.right_txt:
			// The save dialog reports to the click listener below instead of to this activity.
			double_dlg=new CustomeDlg(this.context,R.style.MyNoAnimDialog,CustomeDlg.DLG_DOUBLE,click);
			double_dlg.content_str="是否保存闹钟？";
			double_dlg.show();
			break;
		default:
			break;
		}
	}
	/**
	 * 保存确认对话框的点击事件
	 */
	 View.OnClickListener click = new View.OnClickListener() {
			 // Dismisses the save dialog and saves the form.
			 public void onClick(View v) {
				 double_dlg.dismiss();
				 saveAlarm();
			 }
	     };
		private void saveAlarm() {
			String day_week="";
			// Joins the indexes of the checked boxes with commas and no leading comma, so boxes 1,
			// 3 and 5 give "1,3,5".
			for(int i=0;i<check_week.size();i++){
				if(ConfigUtil.isEmpty(day_week)){
					if(check_week.get(i).isChecked()){
						day_week+=i;
					}
					
				}else{
					if(check_week.get(i).isChecked()){
						day_week+=","+i;
					}
				}
			}
			// When no day is checked, only a toast is shown and nothing is saved.
			if(ConfigUtil.isEmpty(day_week)){
				 ConfigUtil.showToastCenter(this.context, "请设置周期");
			}else{
				if(alarm==null){
		        	 alarm=new AlarmModel();
		         }
			  alarm.repeat_day_of_week=day_week;
				alarm.declaration=declaration_edit.getText().toString().trim();
				alarm.hour=my_hour;
				alarm.minute=my_minute;
				// Stored as off first; startAlarm sets it to 1 and saves again when the broadcast
				// is scheduled.
				alarm.enable=0;
				alarm.ringtone=ring;
				alarm.volume=volume;
				alarm.userid=user.uin;
			  mgr_alarm.addOrUpdate(alarm, user.uin);
			  List<Integer> repeat = new ArrayList<Integer>();
			  for(String day : day_week.split(",")){
				  repeat.add(Integer.valueOf(day));
			  }
			  // The server numbers ringtones from 1, so ring index 0 is sent as 1.
			  setClock(alarm.declaration, timePicker(Calendar.getInstance(), my_hour, my_minute).getTimeInMillis(), repeat, alarm.ringtone + 1, alarm.volume, alarm.vibration);
			  switch_btn.setVisibility(View.VISIBLE);
			  switch_btn.setText("开启闹钟");
			  switch_btn.setBackgroundResource(R.drawable.btn_green_g_drawable);
			  startAlarm();
			}
		
		}
		
		//开始闹钟
		private void startAlarm() {
			// The alarm is saved as enabled before it is scheduled, and the screen then closes.
			alarm.enable=1;
			mgr_alarm.addOrUpdate(alarm, user.uin);
			 Intent intent = new Intent(this, AlarmReceiver.class);//发送给AlarmReceiver的广播意向
			 intent.setAction("action_alarm");
			 Bundle mBundle=new Bundle();
			 mBundle.putBoolean("music", true);
			 intent.putExtras(mBundle);
			 //设置一个PendingIntent对象，发送广播
			 pi = PendingIntent.getBroadcast(AlarmSettingsActivity.this, Config.alarm_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// Because the pending intent above uses FLAG_CANCEL_CURRENT with Config.alarm_id,
				// it replaces any earlier one under that id. The wake-up time comes from
				// ConfigUtil.getNextAlarmTime with the saved repeat days and the chosen time.
				alarmManager.set(AlarmManager.RTC_WAKEUP, ConfigUtil.getNextAlarmTime(alarm.repeat_day_of_week, my_hour, my_minute), pi);
			  switch_btn.setText("关闭闹钟");
			  switch_btn.setBackgroundResource(R.drawable.btn_red_drawable);
			  finish();
	}
		//关闭闹钟
				private void closeAlarm() {
					// The alarm is saved as disabled before its broadcast is cancelled.
					alarm.enable=0;
					mgr_alarm.addOrUpdate(alarm, user.uin);
					// Uses the same component, action and request code as startAlarm.
					// PendingIntent matching ignores extras, so AlarmManager.cancel finds the
					// scheduled broadcast even without the music extra.
					Intent intent = new Intent(this, AlarmReceiver.class);//发送给AlarmReceiver的广播意向
					intent.setAction("action_alarm");
					 //设置一个PendingIntent对象，发送广播
					 PendingIntent sender = PendingIntent.getBroadcast(AlarmSettingsActivity.this, Config.alarm_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					 //得到AlarmManager实例
					 AlarmManager am;
					 am = (AlarmManager)getSystemService(ALARM_SERVICE);
					 //取消警报
					 am.cancel(sender);
					  switch_btn.setText("开启闹钟");
					  switch_btn.setBackgroundResource(R.drawable.btn_green_g_drawable);
			}

	 //音量调节
			  SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		    	 //当进度发生变化时会触发这个函数
		    	@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    		 int SeekPosition = seekBar.getProgress(); 
		    		//当seekBar滚动时，系统音量相应滚动
		    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SeekPosition, 0) ;
		    		// Converts stream units back to percent with integer division, so 7 of 15
		    		// gives 46.
		    		volume=SeekPosition*100/maxSound;
				}
		    	 //开始拖动时触发
		               @Override
				public void onStartTrackingTouch(SeekBar seekBar) {
		     
				}

		    	//拖动结束触发
		               @Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
		    	   
		     };

			
			
		 
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode==RESULT_OK){
				// The result from RingtonesActivity carries the chosen index (0 if missing) and
				// its name. Both are saved straight away, and the label shows ring_array at that
				// index.
				ring=data.getIntExtra("ring", 0);
				ring_name=data.getStringExtra("ring_name");
				if(alarm==null){
					alarm=new AlarmModel();
				}
				alarm.ringtone=ring;
				alarm.ringtone_name=ring_name;
				mgr_alarm.addOrUpdate(alarm, user.uin);
				ringtone_name_txt.setText(RingtonesActivity.ring_array[ring]);
			}
		}
		//设置闹钟
		private void setClock(String declaration,long timestamp,List<Integer> repeat,int lingNumber,int volumePercent,int isShake) {
			// Sends the alarm to the server as one JSON data parameter, next to the base
			// parameters, the api name and a sign.
			MD5 md5=new MD5();
			Map<String, Object> map = new HashMap<String, Object>();
	       	map.put("declaration", declaration);
			map.put("timestamp", timestamp);
	        map.put("repeat", new JSONArray(repeat));
			map.put("lingNumber",lingNumber);
		    map.put("volumePercent",volumePercent);
			map.put("isShake", isShake);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			initBaseParams(params);
			params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
			String prestr="tokenvdevice_typedevice_idapp_versiondataapi";
			// The sign is the MD5 of the fixed string above.
			String sign=md5.getMD5ofStr(prestr);
			params.add(new BasicNameValuePair("api","api.HomeService.setClock"));
			params.add(new BasicNameValuePair("sign",sign));
			UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {

				/**
				 * 接收消息
				 */
				@Override
				public void handleMessage(Message msg) {
					// Only non-zero return codes act: the re-login and invalid-token codes open
					// LoginActivity, and any other error shows the server's message if it has one.
					dismissProgressDlg();
					switch (msg.what) {
					case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
						if (msg.obj != null) {
							try {
								BaseModel entity = (BaseModel) msg.obj;
								if (entity.retcode != 0) {
									if (Config.re_login_code == entity.retcode||Config.token_invalid_code==entity.retcode) {
										dismissProgressDlg();
										ConfigUtil.goActivtiy(AlarmSettingsActivity.this.context, LoginActivity.class, null);
									}else {
										dismissProgressDlg();
										if(!ConfigUtil.isEmpty(entity.msg)){
											 ConfigUtil.showToastCenter(AlarmSettingsActivity.this.context, entity.msg);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;

					}
				}

			}, params, BaseHandlerUI.HomeService_setClock_code);
			// Runs the task through mController; the handler above receives the result tagged
			// HomeService_setClock_code.
			mController.execute(mUIAsnTask);
		}
	
	

}
