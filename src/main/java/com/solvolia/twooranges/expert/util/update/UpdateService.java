/*
 * onStartCommand runs at most one download at a time, guarded by isDownloading. The worker thread
 * streams the APK into getUpdateFile() and reports back only through handler messages, so every
 * notification change and every write of isDownloading happens on the main thread. Progress
 * messages redraw the single notification under NOTIFY_ID. The final success or failure message
 * resets the flag, cancels or replaces that notification and stops the service. START_NOT_STICKY
 * means a killed download is not restarted by the system.
 */
package com.solvolia.twooranges.expert.util.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.activity.StartActivity;
import com.solvolia.twooranges.expert.activity.UpdateActivity;
import com.solvolia.twooranges.expert.util.ConstantsApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK to the file StartActivity installs from, showing the progress in a
 * notification. When done it opens StartActivity with UPDATE_SYSTEM=true; when the download fails
 * the notification stays, and a tap on it (UpdateActivity without JUMPCODE) starts it again.
 */
@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	/**
	 * Shared by the progress and failure notifications, so the failure notice replaces the
	 * progress bar instead of appearing beside it.
	 */
	private static final int NOTIFY_ID = 1001;
	private static final String CHANNEL_ID = "update";

	/**
	 * Codes the download thread posts to handler; DOWNLOAD_PROGRESS carries the percent in arg1.
	 */
	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private NotificationManager notificationManager;
	private boolean isDownloading = false;//只在主线程读写

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, the main
	 * thread, so handleMessage runs there and isDownloading needs no lock.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				showProgress(msg.arg1);
				break;
			case DOWNLOAD_SUCCESS:
				onDownloadSuccess();
				break;
			case DOWNLOAD_FAILED:
				onDownloadFailed();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request during a download, such as a second tap, only returns; the running
		// thread keeps going.
		if (!isDownloading) {
			isDownloading = true;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// -1 gives an indeterminate bar until the first percent arrives.
			showProgress(-1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(download() ? DOWNLOAD_SUCCESS : DOWNLOAD_FAILED);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	/** The file StartActivity installs from. */
	private static File getUpdateFile() {
		File updateDir = new File(Environment.getExternalStorageDirectory(), "twoorangesexpert/download/");
		return new File(updateDir.getPath(), "TwoOrangesExpert.apk");
	}

	/**
	 * Runs on the download thread; sends a progress message at each new whole percent.
	 * @return true when the whole APK was saved
	 */
	private boolean download() {
		File updateFile = getUpdateFile();
		// If the folder cannot be made, the FileOutputStream below throws and download returns
		// false.
		updateFile.getParentFile().mkdirs();
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(ConstantsApi.UPDATE_APK_URL).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status other than 200 fails before the file is opened, so an APK already on disk
			// is not truncated.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Is -1 when the server sends no length; then total > 0 is false, no progress is
			// posted and the bar stays indeterminate.
			int total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(updateFile);
			byte[] buffer = new byte[8192];
			long count = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// A message is posted only when the whole percent changes, so there are at most
				// 101. Example: total 2,000,000 and count 8192 give 819200 / 2000000 = 0 by
				// integer division, which differs from the starting -1 and posts 0. count is a
				// long, so count * 100 cannot overflow.
				if (total > 0 && (int) (count * 100 / total) != lastPercent) {
					lastPercent = (int) (count * 100 / total);
					handler.obtainMessage(DOWNLOAD_PROGRESS, lastPercent, 0).sendToTarget();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Close errors are only logged; the result was already decided in the try or catch.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Shows the ongoing download; percent -1 while the size is not known yet. A tap brings the app
	 * to the front.
	 */
	private void showProgress(int percent) {
		Intent intent = new Intent(this, UpdateActivity.class);
		intent.putExtra("JUMPCODE", 1);
		Notification.Builder builder = newBuilder()
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.update_notify_downloading))
				.setOngoing(true)
				.setProgress(100, Math.max(percent, 0), percent < 0)
				.setContentIntent(getActivityIntent(0, intent));
		// The percent text is left out while the bar is indeterminate.
		if (percent >= 0) {
			builder.setContentText(getString(R.string.update_notify_progress, percent));
		}
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	private void onDownloadSuccess() {
		isDownloading = false;
		notificationManager.cancel(NOTIFY_ID);
		Intent intent = new Intent(this, StartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("UPDATE_SYSTEM", true);
		startActivity(intent);
		// This message was the thread's last act, so stopping here leaves no download running.
		stopSelf();
	}

	/** Leaves a notification whose tap opens UpdateActivity without JUMPCODE, which retries. */
	private void onDownloadFailed() {
		// Cleared before stopSelf, so a later start request on this instance downloads again.
		isDownloading = false;
		Notification notification = newBuilder()
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.update_notify_failed))
				.setContentText(getString(R.string.update_notify_retry))
				.setAutoCancel(true)
				.setContentIntent(getActivityIntent(1, new Intent(this, UpdateActivity.class)))
				.build();
		notificationManager.notify(NOTIFY_ID, notification);
		stopSelf();
	}

	/**
	 * Both targets are UpdateActivity, so the distinct request codes (0 for progress, 1 for
	 * failure) keep the PendingIntents apart. With a shared code, FLAG_UPDATE_CURRENT would make
	 * the two share one PendingIntent and overwrite its extras, dropping or adding JUMPCODE.
	 */
	private PendingIntent getActivityIntent(int requestCode, Intent intent) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists only from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getActivity(this, requestCode, intent, flags);
	}

	/** On API 26+ notifications need a channel; this one is quiet, as progress changes often. */
	private Notification.Builder newBuilder() {
		// Creating a channel whose id already exists does not make a second channel, so calling
		// this for every notification is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.update_channel_name), NotificationManager.IMPORTANCE_LOW));
			return new Notification.Builder(this, CHANNEL_ID);
		}
		return new Notification.Builder(this);
	}
}
