/*
 * Shows a ringing alarm over the lock screen with the current time, weekday date and the alarm's
 * declaration text, and closes when the stop button is pressed or the phone is shaken hard. The
 * accelerometer listener is registered in onResume and removed in onPause, so shakes count only
 * while this screen is in front. Finishing leads to onDestroy, which stops AlarmService and then
 * picks the next screen from the last sign-in time and the is_run extra.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.service.AlarmService;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

/**
 *闹钟提醒界面，摇动手机可关闭
 * 
 */
public class AlarmActivity extends BaseActivity implements SensorEventListener {

	private TextView time_txt;
	private TextView date_txt;
	private TextView declear_txt;

	/**
	 * The previous accelerometer reading on each axis, compared with each new reading to measure
	 * movement; all three start at zero.
	 */
	private float last_x = 0;
	private float last_y = 0;
	private float last_z = 0;
	private SensorManager mSensorManager;
	

	boolean is_run;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false when the launching intent lacks the extra; when true, stopAlarm does
		// not open WelcomeActivity on a day already signed in.
		is_run = this.getIntent().getBooleanExtra("is_run", false);
		// 这些都是让当前界面显示到锁屏之上
		Window  win = this.getWindow();
		// Shows the window over the keyguard, dismisses the keyguard, turns the screen on and
		// keeps it on, so the alarm is visible on a locked, sleeping phone.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		initParams(R.layout.activity_alarm, R.string.title_about);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		findViewById(R.id.stop_btn).setOnClickListener(this);
		time_txt=(TextView) findViewById(R.id.time_txt);
		date_txt=(TextView)findViewById(R.id.date_txt);
		declear_txt=(TextView) findViewById(R.id.declear_txt);
		time_txt.setText(ConfigUtil.formatHH_MM(System.currentTimeMillis()));
		date_txt.setText(ConfigUtil.formatWeekDate(System.currentTimeMillis()));
		declear_txt.setText(alarm.declaration);
		// 获取系统服务（SENSOR_SERVICE)返回一个SensorManager 对象
	   mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}
	
	@Override
	 protected void onResume() {
        super.onResume();
        // 为系统的加速度传感器注册监听器
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
	 }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.stop_btn:
			finish();
			break;
		default:
			break;
		}
	}
 
	
	 //Activity销毁时，停止播放音频
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAlarm();
    }
    
    @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back is consumed and does nothing, so only the stop button or a shake ends the
				// alarm.
				return keyCode == KeyEvent.KEYCODE_BACK?true:super.onKeyDown(keyCode, event);
			}
    
    //Activity失去焦点时不再监听传感器
    @Override
    protected void onPause() {
    	super.onPause();
    	mSensorManager.unregisterListener(this);
	}
    
    
@Override
	public void onSensorChanged(SensorEvent event) {
   		float x;
   		float y;
   		float z;
    		float[] values = event.values;
        //获取传感器类别
        int sensorType = event.sensor.getType();
        switch (sensorType) {
        case Sensor.TYPE_ACCELEROMETER:
        	x=values[SensorManager.DATA_X];
        	y=values[SensorManager.DATA_Y];
        	z=values[SensorManager.DATA_Z];
        	// Sums the absolute change on the three axes. A move from (0, 0, 9.8) to (15, 10, -5)
        	// gives 15 + 10 + 14.8 = 39.8, which is above 30, so the screen closes. A phone at
        	// rest after the zero start gives about 9.8 and stays open.
        	if(Math.abs(x - last_x) + Math.abs(y - last_y) + Math.abs(z - last_z) > 30){  
                  finish();
            }
        	// Stores this reading so the next event is compared against it.
        	last_x=x;
        	last_y=y;
        	last_z=z;
   		break;
        default:
   		break;
        }
		
	}

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
}
 

 //停止播放闹钟
    private void stopAlarm() {
    	//解锁
    	KeyguardManager km = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
		// Turns the keyguard off so the screen opened next is not hidden behind the lock screen.
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
		kl.disableKeyguard();
    	//停止service
    	Intent mIntent =new Intent(this,AlarmService.class);
		Bundle bundle=new Bundle();
		bundle.putBoolean("music", false);
		mIntent.putExtras(bundle);
		this.context.stopService(mIntent);
		// A stored sign time of 0 means no sign-in, so the user is sent to SignInActivity.
		// Otherwise the formatted date is compared with today: a different day also goes to
		// sign-in, and the same day goes to WelcomeActivity only when is_run is false.
		if(SharedPreferencesUtil.getLastSignTime(this.context)==0){
			ConfigUtil.goActivtiy(this.context,
					SignInActivity.class, null);
		}else{
       	 long timestamp_lastlogin=SharedPreferencesUtil.getLastSignTime(this.context);
       	 String last_sign_time=ConfigUtil.formatDate(timestamp_lastlogin);
       	 String current_Date=ConfigUtil.formatDate(System.currentTimeMillis());
       	 if(!last_sign_time.equals(current_Date)){
       		 ConfigUtil.goActivtiy(this.context,
						SignInActivity.class, null);
       	 }else{
       		 if(!is_run){
             	ConfigUtil.goActivtiy(this.context,
           				WelcomeActivity.class, null);
       		 }
       	 }
		}
	
	}
    
}
