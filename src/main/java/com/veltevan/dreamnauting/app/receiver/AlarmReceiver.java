/*
 * Turns alarm broadcasts into screens, sounds and notifications, choosing the path by the intent's
 * action. "action_alarm" opens AlarmActivity, tells it whether the app's task is running, and
 * starts the "alarm_musicService" service. "action_case_alarm" opens RemindActivity and its sound
 * service when the screen is unlocked. When the screen is locked, it instead posts a notification
 * keyed by the event id that opens RecordActivity. "action_case_alarm_notify" posts a fixed
 * reminder notification under id 1. The nm, notification and pi fields are only working slots,
 * overwritten on each call.
 */
package com.veltevan.dreamnauting.app.receiver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.ui.activity.AlarmActivity;
import com.veltevan.dreamnauting.ui.activity.RecordActivity;
import com.veltevan.dreamnauting.ui.activity.RemindActivity;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

	private NotificationManager nm = null;
	private Notification notification = null;
	private Intent intent = null;
	private PendingIntent pi = null;

	/**
	 * Scans up to 100 running tasks and returns true at the first one whose top and base
	 * activities both belong to the app's package; it returns false when none match or the list is
	 * empty.
	 */
	protected static boolean isTopActivity(Context activity) {
		boolean isAppRunning = false;
		// (1)得到应用程序的包：android.content.Context
		String packageName = "com.veltevan.dreamnauting";
		// (2)通过getSystemService()取得ActivityManager：
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(100);
		// (3)遍历任务列表，判断当前Activity栈中是否有本应用的Task。
		for (ActivityManager.RunningTaskInfo info : tasksInfo) {
			if (info.topActivity.getPackageName().equals(packageName)
					&& info.baseActivity.getPackageName().equals(packageName)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		if ("action_alarm".equals(intent.getAction())) {
			Intent i = new Intent(context, AlarmActivity.class);
			// "is_run" carries the result of isTopActivity, so AlarmActivity can act differently
			// when the app's task already exists.
			i.putExtra("is_run", isTopActivity(context));
			// A receiver's context is not an activity, so starting an activity from it needs
			// NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("music", true);
			// setPackage limits the service lookup to this app's own package.
			Intent bundleintent = new Intent("alarm_musicService").setPackage(context.getPackageName());
			bundleintent.putExtras(mBundle);
			// The music flag set just above selects startService; a false value would stop the
			// same service instead.
			if (null != mBundle) {
				if (mBundle.getBoolean("music")) {
					context.startService(bundleintent);
				} else {
					context.stopService(bundleintent);
				}
			}

		} else if ("action_case_alarm".equals(intent.getAction())) {
			// These defaults stay in place when the intent carries no extras.
			int event_id = 0;
			String title = "";
			String content = "";
			String url = "";

			Bundle bundle = intent.getExtras();

			if (null != bundle) {
				event_id = bundle.getInt("event_id");
				title = bundle.getString("title");
				content = bundle.getString("content");
				url = bundle.getString("url");
			}
			
			// Here inKeyguardRestrictedInputMode reports a locked screen. Unlocked leads to the
			// reminder screen and sound; locked leads to a notification only.
			if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
				Intent i = new Intent(context, RemindActivity.class);
				i.putExtras(bundle);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

				Intent bundleintent = new Intent("case_musicService").setPackage(context.getPackageName());
				bundleintent.putExtras(bundle);
				if (null != bundle) {
					// The sender decides on sound through "music"; InitNautingReceiver always sets
					// it to true.
					if (bundle.getBoolean("music")) {
						context.startService(bundleintent);
					} else {
						context.stopService(bundleintent);
					}
				}
			}else{
				Intent appIntent = new Intent(context, RecordActivity.class);
				appIntent.putExtras(bundle);
				appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// CLEAR_TOP brings an existing RecordActivity forward and drops the activities
				// above it, rather than stacking a second copy.
				appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification();
				notification.icon = R.drawable.ic_launcher;	
				notification.tickerText = title;
				notification.defaults = Notification.DEFAULT_ALL;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Using event_id as the request code gives each event its own PendingIntent, and
				// FLAG_UPDATE_CURRENT refreshes the extras when the same event fires again.
				pi = PendingIntent.getActivity(context, event_id, appIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// recoverBuilder carries over the icon, ticker, defaults and flags set on the
				// legacy object, then adds the title, text and tap target.
				notification = Notification.Builder.recoverBuilder(context, notification)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(title).setContentIntent(pi).build();
				// Posting under event_id means a later reminder for the same event replaces the
				// earlier one.
				nm.notify(event_id, notification);
				
				
				
			}

		}else if ("action_case_alarm_notify".equals(intent.getAction())) {
			
			

			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = R.drawable.ic_launcher;	
			notification.tickerText = "事件提醒";
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent appIntent = new Intent(context, RecordActivity.class);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pi = PendingIntent.getActivity(context, 0, appIntent,
					0);
			notification = Notification.Builder.recoverBuilder(context, notification)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText("事件提醒").setContentIntent(pi).build();
			// The fixed id 1 makes each new reminder of this kind replace the previous one.
			nm.notify(1, notification);
			

	

		}

	}

}
