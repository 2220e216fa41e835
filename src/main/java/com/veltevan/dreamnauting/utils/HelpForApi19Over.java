/*
 * Turns an image Uri into a file path: file Uris give their own path, others are looked up in the
 * content resolver's DATA column, with the Uri's own path as the fallback.
 */
package com.veltevan.dreamnauting.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Android 4.4 以上从相册返回的 Uri 取文件路径
 */
public class HelpForApi19Over {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			if (cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null) {
					return path;
				}
			}
			return uri.getPath();
		} finally {
			// Closes the cursor on each of the returns inside try.
			cursor.close();
		}
	}
}
