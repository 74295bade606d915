/*
 * Hands app downloads to the system download service and opens the package installer when one of
 * them completes. One instance is kept per application context. startDownload records each
 * download id with its target file and registers this receiver for completion broadcasts once.
 * onReceive consumes entries from that map, and dismissInstall drops all pending entries and
 * unregisters so later completions are ignored.
 */
package com.cyrevan.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.cyrevan.storage.FileStore;
import com.cyrevan.util.OpenUdid;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用下载：交给系统的DownloadManager，下载完成后打开安装界面
 */
public final class DownloadManager extends BroadcastReceiver {
	private static final String TAG = "DRDownloadManager";
	private static DownloadManager instance = null;

	private final Context context;
	private final Map downloads = new HashMap();
	private boolean registered = false;

	private DownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A call with a different application context replaces the shared instance with a new one; the
	 * same context returns the existing instance.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public final void startDownload(String title, String url) {
		// The file name is the MD5 hex of the url plus .apk, so the same url always targets the
		// same file in FileStore's download directory.
		File file = new File(FileStore.getDownloadDir(), OpenUdid.encodeFileName(url) + ".apk");
		android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDestinationUri(Uri.fromFile(file));
		android.app.DownloadManager service = (android.app.DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns the new download id, boxed to a Long key so that onReceive's remove(id)
		// finds it.
		downloads.put(service.enqueue(request), file);
		// The registered flag keeps repeated downloads from registering the receiver more than
		// once.
		if (!registered) {
			context.registerReceiver(this, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE),
					Context.RECEIVER_EXPORTED);
			registered = true;
		}
		DownloadNotification.logInfo(TAG, "start download " + url);
	}

	/** 视图已关闭：下载完成后不再弹出安装 */
	public final void dismissInstall() {
		downloads.clear();
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public final void onReceive(Context c, Intent intent) {
		// A missing extra yields -1, which is never a stored id, so the broadcast is ignored.
		long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// remove makes each completion handled at most once; ids not started through this
		// instance, or cleared by dismissInstall, find nothing.
		File file = (File) downloads.remove(id);
		if (file == null) {
			return;
		}
		// 新系统不允许把file://交给其它应用：用下载服务的content://地址并授予读取权限
		Uri uri = ((android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
				.getUriForDownloadedFile(id);
		if (uri == null) {
			return; // 下载失败
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is needed because the activity is started from the application context, and the
		// read grant lets the installer open the content uri.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}
