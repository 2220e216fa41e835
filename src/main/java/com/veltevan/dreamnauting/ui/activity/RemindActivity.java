/*
 * Shows the alarm reminder for one event, whose id, url, title and content arrive as intent
 * extras, and displays its title. Either button stops the service reached through the
 * "case_musicService" action. The finish button opens RecordActivity at once with the same four
 * extras. The cancel button instead posts a notification that opens RecordActivity when tapped.
 * While the activity is resumed it reads the accelerometer, and a strong enough shake stops the
 * service and closes the screen; mSensorManager is set in initWidget, so that must have run before
 * onResume and onPause use it.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.utils.ConfigUtil;

public class RemindActivity extends BaseActivity implements SensorEventListener {

	private Button finish_btn, cancel_btn;
	private SensorManager mSensorManager;
	/**
	 * Previous reading of each axis, starting at 0; each new reading is compared with these to
	 * detect a shake.
	 */
	private float last_x = 0, last_y = 0, last_z = 0; // 摇一摇

	private int event_id; // 事件Id
	private String url, title, content; // 闹铃的链接
	TextView msg_txt; // 闹铃题目
	/**
	 * Built in initContent and reused by onClick and onDestroy to stop the service.
	 */
	Intent serviceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras the event fields stay 0 or null and are forwarded that way.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			event_id = b.getInt("event_id");
			url = b.getString("url");
			title = b.getString("title");
			content = b.getString("content");
		}
		initParams(R.layout.activity_remind, R.string.title_about);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		finish_btn = (Button) findViewById(R.id.finish_btn);
		finish_btn.setOnClickListener(this);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		msg_txt = (TextView) findViewById(R.id.msg_txt);
		msg_txt.setText(title);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here is paired with unregisterListener in onPause, so shakes are read only
		// while the screen is in front.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		// setPackage limits the action to this app's own package.
		serviceIntent = new Intent("case_musicService").setPackage(context.getPackageName());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.finish_btn: // 开始回忆
			context.stopService(serviceIntent);
			Bundle mBundle = new Bundle();
			mBundle.putInt("event_id", event_id);
			mBundle.putString("title", title);
			mBundle.putString("content", content);
			mBundle.putString("url", url);
			ConfigUtil.goActivtiyMuti(context, RecordActivity.class, mBundle);
			finish();
			break;
		case R.id.cancel_btn: // 稍后提醒
			context.stopService(serviceIntent);
			// Does not open RecordActivity now; it posts a notification that opens it with the
			// same extras when tapped.
			toRecordActivity();
			finish();
			break;
		}
	}
	
	private void toRecordActivity(){
		Intent intent = new Intent(context, RecordActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("event_id", event_id);
		mBundle.putString("title", title);
		mBundle.putString("content", content);
		mBundle.putString("url", url);
		intent.putExtras(mBundle);
		// event_id is used as both the request code and the notification id. A second reminder for
		// the same event therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT
		// updates the pending intent's extras.
		PendingIntent pi = PendingIntent.getActivity(context, event_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The legacy fields set above are carried into the builder; FLAG_AUTO_CANCEL removes the
		// notification once it is tapped.
		notification = Notification.Builder.recoverBuilder(context, notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(title).setContentIntent(pi).build();
		nm.notify(event_id, notification);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service on every teardown, including a back press that uses neither button.
		context.stopService(serviceIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 传感器信息改变时执行该方法
		float[] values = event.values;
		int sensorType = event.sensor.getType();
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正
			// A shake is a summed change of more than 30 across the three axes. From (0, 0, 9.8)
			// to (15, 10, 14) the sum is 15 + 10 + 4.2 = 29.2, which is no shake; to (20, 10, 14)
			// it is 34.2, which closes the screen. The first reading, compared with zeros, stays
			// below 30 when the phone is at rest.
			if (Math.abs(x - last_x) + Math.abs(y - last_y)
					+ Math.abs(z - last_z) > 30) {
				Intent serviceIntent = new Intent("case_musicService").setPackage(context.getPackageName());
				Bundle bundle = new Bundle();
				bundle.putBoolean("music", false);
				serviceIntent.putExtras(bundle);
				context.stopService(serviceIntent);
				finish();
			}
			// The last values are updated even after a shake, so the next reading is compared with
			// this one.
			last_x = x;
			last_y = y;
			last_z = z;
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
