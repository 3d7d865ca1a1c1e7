/*
 * Two static helpers: one reads an HTTP entity body as UTF-8 text, and one tells whether external
 * storage is present, where any state but removed counts as present.
 */
package com.wiyun.common.utils;

import android.os.Environment;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class Utilities {

	public static String getBodyAsString(HttpEntity entity) throws IOException {
		return EntityUtils.toString(entity, "UTF-8");
	}

	public static boolean hasExternalStorage() {
		return !Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
	}
}
