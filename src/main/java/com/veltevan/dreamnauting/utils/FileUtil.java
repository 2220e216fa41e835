/*
 * File helpers built on the application instance: a temp folder under the app's external files
 * directory, the cache path, JPEG saving of bitmaps, recursive deletion, and reading assets as
 * UTF-8 text.
 */
package com.veltevan.dreamnauting.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.veltevan.dreamnauting.app.NautingApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写：临时图片目录、缓存目录、assets
 */
public class FileUtil {

	/** 临时图片目录，以 / 结尾 */
	public static String getTempDir() {
		File dir = new File(NautingApp.getInstance().getExternalFilesDir(null), "temp");
		// mkdirs runs on every call and its result is ignored; an existing folder is left as it
		// is.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** 缓存目录（图片缓存在其中） */
	public static String getCacheDir() {
		return NautingApp.getInstance().getCacheDir().getAbsolutePath();
	}

	/** 把图片以 JPEG（quality 为质量）保存到 dir/name，返回文件路径 */
	public static String saveFile(Bitmap bitmap, String dir, String name, int quality) throws IOException {
		File file = new File(dir, name);
		// Creates missing parent folders so dir need not exist yet; the finally block closes the
		// stream even when compress throws.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** 删除目录下的文件；deleteThisPath 为 true 时连同目录本身 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		// listFiles is null for a plain file or a missing path, which ends the recursion; children
		// are always removed together with their own folders.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		// With false the top folder stays but is emptied.
		if (deleteThisPath) {
			file.delete();
		}
	}

	/** 读取 assets 中的文本文件，失败返回空串 */
	public static String readFromAsset(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4 KB pieces and decodes everything as UTF-8 only at the end, so multi-byte
			// characters split between pieces stay intact.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
