/*
 * Opens the system package installer on an APK path, as a new task so that any context can start
 * it.
 */
package com.wiyun.pay.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkInstaller {

	/**
	 * Asks the system installer to install the APK file.
	 */
	public static void install(Context context, String path) {
		File file = new File(path);
		// the installer reads the file from the app's cache
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
