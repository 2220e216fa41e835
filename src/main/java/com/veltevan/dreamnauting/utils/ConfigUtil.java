/*
 * Static helpers shared by the screens: they start and finish activities through one intent
 * builder, show centred toasts, test text and lists for emptiness and build JSON for request data.
 * They also read device and version info and format dates in the Chinese locale. getNextAlarmTime
 * finds the next matching weekday time for alarms, and Convert_GCJ02_To_BD09 converts coordinates.
 */
package com.veltevan.dreamnauting.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具：页面跳转、提示、格式化、设备信息
 */
public class ConfigUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static boolean isEmpty(String str) {
		// Whitespace-only text and the literal string null both count as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static void showToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which Android requires when
	 * starting an activity from a non-Activity context.
	 */
	private static Intent intent(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static void goActivtiy(Context context, Class<?> cls, Bundle bundle) {
		context.startActivity(intent(context, cls, bundle));
	}

	/** 可重复打开同一页面（如从他人主页进入另一人的主页） */
	public static void goActivtiyMuti(Context context, Class<?> cls, Bundle bundle) {
		// Builds the same intent as goActivtiy; whether a second copy of a page opens depends on
		// the target's launch mode.
		context.startActivity(intent(context, cls, bundle));
	}

	public static void goActivtiyForResult(Activity activity, Class<?> cls, Bundle bundle) {
		// Uses request code 0, so the result reaches onActivityResult with requestCode 0.
		goActivtiyForResult(activity, cls, bundle, 0);
	}

	public static void goActivtiyForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		activity.startActivityForResult(intent(activity, cls, bundle), requestCode);
	}

	/** 带结果返回上一页 */
	public static void goResultActivtiy(Activity activity, int resultCode, Bundle bundle) {
		Intent intent = new Intent();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The result is set before finish so the caller receives it; a null bundle still sends an
		// empty intent.
		activity.setResult(resultCode, intent);
		activity.finish();
	}

	/** 请求参数 data 的 JSON 串 */
	public static String getJsonStr(Map<String, ?> map) {
		// org.json turns the map into an object and keeps numbers as numbers, so type 1 becomes
		// "type":1.
		return new JSONObject(map).toString();
	}

	/** 本地保存的当前用户，没有时为空的用户 */
	public static UserInfoModel getUserInfo(Context context) {
		// Opens and closes the user database on each call; a missing user yields a new
		// UserInfoModel, never null.
		UserDBManager mgr = new UserDBManager(context);
		UserInfoModel user = mgr.getUser();
		mgr.closeDB();
		return user == null ? new UserInfoModel() : user;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives an empty string.
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (!isEmpty(imei)) {
				return imei;
			}
		} catch (Exception e) {
			// 没有读取手机状态的权限
		}
		// Falls back to ANDROID_ID when the IMEI is blank or the text null, or when reading it
		// throws, for example without phone-state permission.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** GPS 或网络定位是否打开 */
	public static boolean isOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True if either provider is enabled; both off gives false.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static void setLastSelection(EditText edit) {
		// Puts the cursor after the last character.
		edit.setSelection(edit.getText().length());
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	/**
	 * Reads the default display's metrics through the window manager, unlike getScreenWidth, which
	 * uses resource metrics.
	 */
	public static int getWindowW(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private static String format(String pattern, long time) {
		// Creates a new formatter on each call; Locale.CHINA fixes the digits and month text.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
	}

	/** 时与分：{"7","30"} */
	public static String[] formatHHMM(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Values are not zero-padded, so 7:05 gives {"7","5"}.
		return new String[] { "" + c.get(Calendar.HOUR_OF_DAY), "" + c.get(Calendar.MINUTE) };
	}

	/** 07:30 */
	public static String formatHH_MM(long time) {
		return format("HH:mm", time);
	}

	/** 2026-12-16 */
	public static String formatDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 12月16日 星期三 */
	public static String formatWeekDate(long time) {
		return format("M月d日", time) + " " + week(time);
	}

	/** 2026-12-16 星期三 */
	public static String formatDateWeek(long time) {
		return formatDate(time) + " " + week(time);
	}

	private static String week(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 列表的刷新时间 */
	public static String getNowTime() {
		// Month-day and time of the current moment, for example 12-16 08:05.
		return format("MM-dd HH:mm", System.currentTimeMillis());
	}

	/** 今天 08:00 / 昨天 08:00 / 12-01 08:00 / 2025-12-01 */
	public static String todayYesterdayAndMore(long time) {
		// Midnight of the current day is the boundary. Times from it on, future ones included, are
		// today, and the 24 hours before it are yesterday. Older times in the same year show
		// month-day and time, and earlier years show only the date.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long start = today.getTimeInMillis();
		if (time >= start) {
			return "今天 " + formatHH_MM(time);
		}
		if (time >= start - 24 * 3600 * 1000L) {
			return "昨天 " + formatHH_MM(time);
		}
		// Compares the calendar year of the time with that of today's midnight.
		if (format("yyyy", time).equals(format("yyyy", start))) {
			return format("MM-dd HH:mm", time);
		}
		return formatDate(time);
	}

	/**
	 * 下一次响铃的时间。repeats 是逗号分隔的星期序号，0 为星期一 … 6 为星期日；
	 * 从现在起第一个在这些日子里、且在 hour:minute 之后的时刻。
	 */
	public static long getNextAlarmTime(String repeats, int hour, int minute) {
		return getNextAlarmTime(repeats, hour, minute, 0);
	}

	/** 同上，monday 为星期一的序号：起床闹钟 0，事件的 repeats 1（1 为星期一 … 7 为星期日） */
	public static long getNextAlarmTime(String repeats, int hour, int minute, int monday) {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Checks today and the next seven days, so a weekday matched only by today at an hour
		// already past is found one week later.
		for (int i = 0; i < 8; i++) {
			// Calendar: 星期日 = 1 … 星期六 = 7，换成 0 = 星期一 … 6 = 星期日
			int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + monday;
			// Spaces are removed and commas put around the list so a day matches only a whole
			// item; the candidate must also lie strictly after now.
			if (c.getTimeInMillis() > now && repeats != null && ("," + repeats.replace(" ", "") + ",").contains("," + day + ",")) {
				return c.getTimeInMillis();
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		// When no day matches, or repeats is null, the result is hour:minute eight days after
		// today.
		return c.getTimeInMillis();
	}

	/** 火星坐标（GCJ-02）转百度坐标（BD-09），返回 "纬度-经度" */
	public static String Convert_GCJ02_To_BD09(double lat, double lng) {
		// Rotates and scales the point by small terms of xPi, then shifts it by 0.006 in latitude
		// and 0.0065 in longitude.
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
		return (z * Math.sin(theta) + 0.006) + "-" + (z * Math.cos(theta) + 0.0065);
	}
}
