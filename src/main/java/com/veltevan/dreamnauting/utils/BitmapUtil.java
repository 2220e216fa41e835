/*
 * Reads an image file's bounds first, then decodes it at a power-of-two sample size and writes it
 * as JPEG at quality 90 through FileUtil.saveFile.
 */
package com.veltevan.dreamnauting.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtil {

	private static final int MAX_SIDE = 1280;

	/**
	 * 把 srcPath 的图片缩小到长边不超过 1280 像素，以 JPEG 存到 dir/name，返回新路径；
	 * 读不出图片时返回原路径
	 */
	public static String getCompressImagePath(String srcPath, String dir, String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Doubles the sample size until the long side fits, so for 4000 px, 4000/2 = 2000 is still
		// above 1280 and 4000/4 = 1000 fits, giving 4.
		while (side / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// A file that cannot be decoded returns the source path unchanged, as does a failed save.
		if (bitmap == null) {
			return srcPath;
		}
		try {
			return FileUtil.saveFile(bitmap, dir, name, 90);
		} catch (IOException e) {
			e.printStackTrace();
			return srcPath;
		}
	}
}
