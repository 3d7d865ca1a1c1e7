/*
 * Obtains an APK for the URL from getUrl, hands it to the system installer and then confirms the
 * install by comparing the installed version code with the archive's. showSending runs on each OK
 * press and acts by state. Before a file is in hand, it picks a target file, copies a bundled
 * asset of the same name if one exists and otherwise starts a background HTTP download. Once the
 * file is downloaded, it checks the installed version and either finishes or opens the installer
 * again. The download thread and the screen share apkFile, downloaded, downloading and cancelled.
 */
package com.wiyun.pay.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.wiyun.common.WiCommon;
import com.wiyun.common.utils.NetworkUtilities;
import com.wiyun.common.utils.Utilities;
import com.wiyun.pay.dialog3.PayBaseActivity;
import com.wiyun.pay.util.ApkInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ApkInstallActivity extends PayBaseActivity {
	/**
	 * Expected MD5 in lowercase hex from the "apkmd5" extra; when empty, no digest check is made.
	 */
	String apkMd5 = null;
	String apkPackageName = null;
	/**
	 * Filled from the archive by checkApkPackage; showSending later compares the installed
	 * package's version code with this value.
	 */
	int apkVersionCode;
	String apkVersionName;
	/**
	 * Only matters when there is no external storage: the app cache directory is used unless
	 * "apklocation" is "external".
	 */
	boolean useInternalStorage = true;
	String hint = null;
	boolean downloaded = false;
	boolean downloading = false;
	boolean cancelled = false;
	/**
	 * After a download, this alternates on each OK press that finds the app not yet installed:
	 * false means the press only relabels the button, and true means it opens the installer again.
	 */
	boolean installClicked = false;
	File apkFile = null;
	/**
	 * Free bytes on external storage, measured in showSending; it stays 0 when only internal
	 * storage is used, which turns off the space check in startDownload.
	 */
	private long availableSpace = 0;

	@Override
	protected void addCustomContent(Intent intent, LinearLayout layout) {
		super.addCustomContent(intent, layout);
		this.apkMd5 = intent.getStringExtra("apkmd5");
		this.apkPackageName = intent.getStringExtra("apkpackage");
		this.hint = intent.getStringExtra("hint");
		if (TextUtils.isEmpty(this.hint))
			this.hint = "安装完毕点击确定继续";
		String location = intent.getStringExtra("apklocation");
		if ((!TextUtils.isEmpty(location)) && (location.equals("external")))
			this.useInternalStorage = false;
	}

	@Override
	protected void cancel() {
		// While the thread is downloading, cancelling first asks for confirmation; otherwise it
		// cancels at once.
		if (this.downloading) {
			new AlertDialog.Builder(this.activity).setTitle("取消下载").setMessage("是否现在取消下载？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ApkInstallActivity.this.cancelDownload();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
		} else {
			cancelDownload();
		}
	}

	@Override
	public void onWrappedDestroy() {
		super.onWrappedDestroy();
	}

	private boolean checkApkPackage() {
		boolean valid = false;
		PackageInfo archiveInfo = WiCommon.getContext().getPackageManager()
				.getPackageArchiveInfo(this.apkFile.getAbsolutePath(), PackageManager.GET_CONFIGURATIONS);
		// On a package name match (ignoring case), the archive's version code and name are
		// recorded for the later install check.
		if ((archiveInfo != null) && (archiveInfo.packageName.equalsIgnoreCase(this.apkPackageName))) {
			this.apkVersionCode = archiveInfo.versionCode;
			this.apkVersionName = archiveInfo.versionName;
			valid = true;
		}
		return valid;
	}

	private void installApk() {
		ApkInstaller.install(WiCommon.getContext(), this.apkFile.getAbsolutePath());
		showMessage(this.hint);
		// The button change is posted to the UI thread because installApk is also called from the
		// download thread.
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				ApkInstallActivity.this.okButton.setText("确定");
				ApkInstallActivity.this.okButton.setEnabled(true);
			}
		});
	}

	private void cancelDownload() {
		// Set under the same lock that the download loop uses to read it.
		synchronized (this) {
			this.cancelled = true;
		}
		super.cancel();
	}

	@Override
	protected void showSending() {
		String error = "安装包下载错误";
		boolean failed = true;
		String url = getUrl();
		// The file name is the MD5 hex of the URL, so the same URL always maps to the same file
		// and a retry overwrites it.
		String fileName = DigestUtils.md5Hex(url) + ".apk";
		this.availableSpace = 0L;
		try {
			if (Utilities.hasExternalStorage()) {
				File storageDir = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(storageDir.getAbsolutePath());
				// Casting to long before multiplying avoids int overflow: 1,000,000 blocks × 4096
				// bytes = 4,096,000,000, which is more than the largest int.
				this.availableSpace = ((long) statFs.getAvailableBlocks() * statFs.getBlockSize());
				File downloadDir = new File(storageDir, "wiyundownload");
				if (!downloadDir.exists())
					downloadDir.mkdir();
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					failed = true;
					error = "存储卡不可用，请先打开存储卡";
				} else {
					this.apkFile = new File(downloadDir, fileName);
					failed = false;
				}
			} else if (this.useInternalStorage) {
				File cacheDir = WiCommon.getContext().getCacheDir();
				this.apkFile = new File(cacheDir, fileName);
				failed = false;
			} else {
				failed = true;
				error = "您的手机上没有存储卡或者存储卡不可用";
			}
		} catch (Exception e) {
			failed = true;
			error = e.getMessage();
		}
		if (failed) {
			showError(error);
		} else if (this.downloaded) {
			PackageManager packageManager = WiCommon.getContext().getPackageManager();
			failed = true;
			try {
				// Throws NameNotFoundException when the package is not installed; only an exact
				// version code match counts as installed.
				PackageInfo installedInfo = packageManager.getPackageInfo(this.apkPackageName, PackageManager.GET_CONFIGURATIONS);
				if (installedInfo.versionCode == this.apkVersionCode) {
					finishOk();
					failed = false;
				} else {
					showMessage("还未安装完毕。");
					failed = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				showMessage("还未安装完毕。");
				failed = true;
			}
			// The first press that finds the app not installed turns the button into an install
			// button; the next press opens the installer and restores the OK label.
			if (failed)
				if (this.installClicked) {
					showMessage(this.hint);
					ApkInstaller.install(WiCommon.getContext(), this.apkFile.getAbsolutePath());
					this.okButton.setText("确定");
					this.installClicked = false;
				} else {
					this.okButton.setText("安装");
					this.installClicked = true;
				}
		} else {
			super.showSending();
			InputStream in = null;
			FileOutputStream out = null;
			try {
				// The asset is looked up by the last segment of the URL path, so
				// ".../files/game.apk" opens asset "game.apk".
				String assetName = Uri.parse(url).getLastPathSegment();
				in = getRealActivity().getAssets().open(assetName);
				out = new FileOutputStream(this.apkFile);
				byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
				out.close();
				this.downloaded = true;
			} catch (IOException e) {
				// no copy bundled in the assets, it gets downloaded below
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException ignored) {
				}
			}
			if (!this.downloaded) {
				this.downloading = true;
				showMessage("正在下载安装包...");
				startDownload();
			} else if (checkApkPackage()) {
				installApk();
			} else {
				startDownload();
			}
		}
	}

	private void startDownload() {
		new Thread(new Runnable() {
			public void run() {
				String error = "安装包下载错误";
				boolean failed = true;
				String url = ApkInstallActivity.this.getUrl();
				// The file is read once here, and the whole thread works on that one file.
				File file = apkFile;
				HttpClient client = null;
				FileOutputStream out = null;
				try {
					if (file.exists())
						file.delete();
					client = NetworkUtilities.createBetterHttpClient(30000);
					HttpResponse response = client.execute(new HttpGet(url));
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						failed = true;
						error = "安装包下载错误";
					} else {
						long length = response.getEntity().getContentLength();
						// Skipped when availableSpace is 0 or when the length is unknown (-1),
						// because then availableSpace < length is false.
						if ((availableSpace > 0) && (availableSpace < length)) {
							failed = true;
							error = "SD空间不够无法下载";
						} else {
							InputStream in = response.getEntity().getContent();
							out = new FileOutputStream(file);
							byte[] buffer = new byte[1024];
							int total = 0;
							// progress is reported about every percent, when the length is known
							int step = (int) (length / 100L);
							int sinceUpdate = 0;
							int read;
							do {
								read = in.read(buffer);
								if (read > 0) {
									out.write(buffer, 0, read);
									total += read;
									// Cancellation is checked after each write; breaking out
									// leaves a partial file, which the failure path below deletes.
									synchronized (ApkInstallActivity.this) {
										if (ApkInstallActivity.this.cancelled)
											break;
									}
									sinceUpdate += read;
									if (length > 0 && sinceUpdate >= step) {
										ApkInstallActivity.this.showProgress((int) (total * 100L / length));
										sinceUpdate = 0;
									}
								}
							} while (read >= 0);
							in.close();
							out.close();
							if (ApkInstallActivity.this.cancelled) {
								failed = true;
								error = "下载中断";
							} else if (!ApkInstallActivity.this.checkApkPackage()) {
								failed = true;
								error = "安装包检验失败";
							} else if (!TextUtils.isEmpty(apkMd5)
									&& !DigestUtils.md5Hex(new FileInputStream(file)).toLowerCase().equals(apkMd5)) {
								failed = true;
								error = "安装包校验失败";
							} else {
								failed = false;
							}
						}
					}
				} catch (Exception e) {
					failed = true;
					error = "安装包下载错误";
				} finally {
					if (client != null)
						client.getConnectionManager().shutdown();
					try {
						if (out != null)
							out.close();
					} catch (IOException ignored) {
					}
					// Cleared in every outcome, so a later cancel no longer asks for confirmation.
					downloading = false;
				}
				if (failed) {
					// Deleting the failed file keeps a later attempt from starting with a partial
					// or rejected file.
					if (file != null && file.exists())
						file.delete();
					ApkInstallActivity.this.showError(error);
				} else {
					// downloaded is set before installApk, so the next OK press goes to the
					// installed-version check.
					downloaded = true;
					ApkInstallActivity.this.installApk();
				}
			}
		}).start();
	}
}
