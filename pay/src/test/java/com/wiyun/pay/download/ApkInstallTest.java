/*
 * Drives ApkInstallActivity, opened with a message, button texts, a download url, a package name
 * and an expected MD5. Pressing download fetches the APK under a progress bar, checks its MD5 and
 * starts the system installer. Once the package is installed, ok finishes with RESULT_OK. Further
 * tests cover a response sent without a length, an MD5 mismatch that keeps the activity open, and
 * cancel during a download, which asks for confirmation first.
 */
package com.wiyun.pay.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ProgressBar;

import com.wiyun.pay.PayTest;
import com.wiyun.pay.util.DialogIntents;

import java.io.FileInputStream;
import java.net.ServerSocket;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ApkInstallTest extends PayTest {

	/**
	 * Already presses download, so every test starts with the download under way; a null md5 still
	 * reaches the install prompt, as downloadsWithoutALength shows.
	 */
	private Activity openInstall(String url, String md5) {
		Intent intent = DialogIntents.create(RuntimeEnvironment.getApplication(), "ApkInstallActivity");
		intent.putExtra("message", "请安装游戏");
		intent.putExtra("btn.ok", "下载");
		intent.putExtra("btn.cancel", "取消");
		intent.putExtra("url", url);
		intent.putExtra("apkpackage", "com.example.game");
		intent.putExtra("apkmd5", md5);
		Activity activity = open(intent);
		withText(activity, "下载").performClick();
		return activity;
	}

	@Test
	public void downloadsInstallsAndFinishesOnceInstalled() throws Exception {
		// The hex MD5 of the test APK, so the activity's check passes.
		String md5 = DigestUtils.md5Hex(new FileInputStream("src/test/resources/apk/game.apk"));
		final Activity activity = openInstall(serverUrl("/apk/game.apk"), md5);

		// Waits for both the install prompt and an ok button, since the ok button is needed after
		// the package is installed.
		await(() -> withText(activity, "安装完毕点击确定继续") != null && withText(activity, "确定") != null);
		ProgressBar progress = views(activity.getWindow().getDecorView(), ProgressBar.class).get(0);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// 100 means the whole file arrived.
		assertEquals(100, progress.getProgress());
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game";
		installed.versionCode = 3;
		// The package is registered with the shadow package manager only before ok is pressed, so
		// the finish with RESULT_OK depends on the activity finding com.example.game installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		withText(activity, "确定").performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void downloadsWithoutALength() throws Exception {
		// The chunked query asks for a response without a content length, so the download must
		// complete with no known total.
		final Activity activity = openInstall(serverUrl("/apk/game.apk?chunked"), null);

		await(() -> withText(activity, "安装完毕点击确定继续") != null);
	}

	@Test
	public void wrongMd5FailsTheCheck() throws Exception {
		// A well-formed 32-digit hex value that differs from the file's hash.
		final Activity activity = openInstall(serverUrl("/apk/game.apk"), "0123456789abcdef0123456789abcdef");

		await(() -> withText(activity, "安装包校验失败") != null);
		// A failed check must leave the activity open.
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void cancelWhileDownloadingAsksFirst() throws Exception {
		// a server that never answers keeps the download going
		try (ServerSocket silent = new ServerSocket(0)) {
			Activity activity = openInstall("http://127.0.0.1:" + silent.getLocalPort() + "/game.apk", null);
			// Cancel during a download opens a confirmation AlertDialog instead of finishing.
			withText(activity, "取消").performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(ask);
			assertTrue(!activity.isFinishing());

			// Confirming stops the download and finishes with RESULT_CANCELED.
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		}
	}
}
