/*
 * Keeps login values, the last sign time and the guide flag in one private SharedPreferences file,
 * each under its own key constant. Every save is written with commit() before it returns. Every
 * getter returns a default when nothing was saved: an empty string for texts, 0 for the sign time
 * and false for the guide flag.
 */
package com.veltevan.dreamnauting.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息与标记
 */
public class SharedPreferencesUtil {

	private static final String NAME = "nauting";
	private static final String TOKEN = "token";
	private static final String RY_TOKEN = "ry_token";
	private static final String LOGIN_MOBILE = "login_mobile";
	private static final String LOGIN_PWD = "login_pwd";
	private static final String LAST_SIGN_TIME = "last_sign_time";
	private static final String USE_GUARD = "use_guard";

	/**
	 * All methods go through this, so every key lives in the one file named by NAME.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		// commit() writes synchronously, so a read straight after a save sees the new value; its
		// success result is not checked.
		sp(context).edit().putString(key, value).commit();
	}

	public static void saveToken(Context context, String token) {
		put(context, TOKEN, token);
	}

	public static String getToken(Context context) {
		// An empty string when no token is stored.
		return sp(context).getString(TOKEN, "");
	}

	public static void saveRYToken(Context context, String token) {
		put(context, RY_TOKEN, token);
	}

	public static void saveLoginMobile(Context context, String mobile) {
		put(context, LOGIN_MOBILE, mobile);
	}

	public static String getLoginMobile(Context context) {
		return sp(context).getString(LOGIN_MOBILE, "");
	}

	public static void saveLoginPwd(Context context, String pwd) {
		put(context, LOGIN_PWD, pwd);
	}

	public static String getLoginPwd(Context context) {
		return sp(context).getString(LOGIN_PWD, "");
	}

	/** 最近一次签到的时间（毫秒），未签到过为 0 */
	public static void saveLastSignTime(Context context, long time) {
		sp(context).edit().putLong(LAST_SIGN_TIME, time).commit();
	}

	public static long getLastSignTime(Context context) {
		return sp(context).getLong(LAST_SIGN_TIME, 0);
	}

	/** 是否已看过引导页 */
	public static void saveUseGuard(Context context, boolean used) {
		sp(context).edit().putBoolean(USE_GUARD, used).commit();
	}

	public static boolean getUseGuard(Context context) {
		return sp(context).getBoolean(USE_GUARD, false);
	}
}
