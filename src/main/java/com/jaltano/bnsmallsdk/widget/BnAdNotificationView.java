/*
 * Shows a download-progress notification built from a custom RemoteViews layout that has a
 * stop/start button, and keeps it in step with download events. The constructor creates the
 * channel on API 26 and later, the receiver and the RemoteViews. show() fills in the icon and
 * name, registers the receiver and posts the notification; it must run before any progress call,
 * because the notification object that those calls re-post is built there. downLoadSatrt,
 * downLoadUpdate, downLoadComplete and downLoadError then change the same RemoteViews and post it
 * again under id 255. Button taps and swipe-away arrive as broadcasts that the inner receiver
 * turns into state changes and OnNoticeActionListener callbacks.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnAdNotificationView {
	public static final String ACTION_BUTTON = "com.notification.intent.action.ButtonClick";
	private Context context;
	private Notification notification;
	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
	private BnAdNotifiBroadcastReceiver receiver;
	/**
	 * Cleared on each button broadcast and set back 600 ms later, so taps within that window are
	 * dropped.
	 */
	private boolean canClick;//防止快速点击
	private boolean isStop = false;//是否停止
	/**
	 * Whole megabytes, truncated: a total of 5,767,168 bytes (5.5 MB) gives 5, and progress is
	 * shown against it as "n/5MB".
	 */
	private int maxMb;//总大小(MB)
	/**
	 * Only state 1 lets downLoadUpdate and downLoadError act; the receiver sets 2 on stop and 1 on
	 * restart.
	 */
	private int donwnloadState;//0初始；1进行；2停止
	private int oldprogress;//旧进度

	public BnAdNotificationView(Context context) {
		this.context = context;
		init();

	}

	private void init() {
		// A main-looper handler means updateRunnable re-posts the notification on the main thread,
		// whatever thread calls downLoadUpdate.
		updataHandler = new Handler(Looper.getMainLooper());
		canClick = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id must match the one given to the builder in showNotification, or the
			// notification has no channel on API 26 and later.
			NotificationChannel channel = new NotificationChannel("BN_AD_VIDEO_APP",
					context.getResources().getString(UIManager.getString(context, BnR.string.bn_video_app_download)),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setBypassDnd(true);
			channel.enableLights(false);
			channel.enableVibration(false);
			// 静音通知
			channel.setVibrationPattern(new long[] { 0L });
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			/* 创建通知通道和id */
			notificationManager.createNotificationChannel(channel);

		} else {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// One receiver instance serves both the button and the delete filters, and dissmiss
		// unregisters it.
		receiver = new BnAdNotifiBroadcastReceiver();

		initView();
	}

	private void initView() {

		remoteViews = new RemoteViews(context.getPackageName(),
				UIManager.getLayout(context, BnR.layout.bn_view_videoad_download));

	}

	/**
	 * The button label starts as the stop text because the download is taken to be running once
	 * shown.
	 */
	public void show(int resid, String name) {
		remoteViews.setImageViewResource(UIManager.getID(context, BnR.id.bn_iv_icon), resid);
		remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_name), name);
		remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_btn_click),
				context.getResources().getString(UIManager.getString(context, BnR.string.bn_stop)));
		showNotification();

	}

	public void show(Bitmap bitmap, String name) {
		remoteViews.setImageViewBitmap(UIManager.getID(context, BnR.id.bn_iv_icon), bitmap);
		remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_name), name);
		remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_btn_click),
				context.getResources().getString(UIManager.getString(context, BnR.string.bn_stop)));
		showNotification();
	}

	private void showNotification() {
		IntentFilter intentButton = new IntentFilter();
		intentButton.addAction(ACTION_BUTTON);
		// 注册广播
		context.registerReceiver(receiver, intentButton);
		Intent intent = new Intent(ACTION_BUTTON);
		// The receiver only treats the broadcast as the stop/start button when "BN" is 1; a
		// missing extra reads as 0 and is ignored.
		intent.putExtra("BN", 1);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent that has the same
		// request code and action.
		PendingIntent pendingIntentButton = PendingIntent.getBroadcast(context, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(UIManager.getID(context, BnR.id.bn_btn_click), pendingIntentButton);
		IntentFilter intentClose = new IntentFilter();
		intentClose.addAction("notification_cancelled");
		// 注册广播
		context.registerReceiver(receiver, intentClose);
		Intent cancelIntent = new Intent("notification_cancelled");
		intent.putExtra("BN", 1);
		PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 1, cancelIntent,
				PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder builder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(context.getApplicationContext(), "BN_AD_VIDEO_APP");
		} else {
			builder = new NotificationCompat.Builder(context.getApplicationContext());
		}
		notification = builder.setContent(remoteViews).setSmallIcon(getAppIcon(context))
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
				.setDeleteIntent(pendingIntentClose).build();

		// All notify and cancel calls share id 255, so each post replaces the previous one rather
		// than adding another.
		notificationManager.notify(255, notification);
	}

	/**
	 * Returns the app's own icon, falls back to the "bn_os_logo" drawable when that is 0, and
	 * returns 0 if the package lookup throws.
	 */
	public static int getAppIcon(Context context) {
		int iconId = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);
			if (appInfo != null) {
				iconId = appInfo.icon;
			}
			if (iconId == 0) {
				iconId = UIManager.getDrawable(context, "bn_os_logo");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconId;
	}

	public void downLoadSatrt(long total) {
		isStop = false;
		donwnloadState = 1;
		// Progress tracking restarts from 0 so that the first update above 0 is accepted.
		oldprogress = 0;
		maxMb = (int) (total/(1024*1024));
		remoteViews.setProgressBar(UIManager.getID(context, BnR.id.bn_pb_content), maxMb, 0, false);
		remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_progress), "0/" + maxMb + "MB");
		if (notificationManager != null) {
			notificationManager.notify(255, notification);
		}
	}

	public void downLoadUpdate(int progress) {
		// Only updates that are running and strictly rising get through; after 3, a repeated 3 or
		// a 2 is dropped. oldprogress survives a stop, so after restart the bar resumes from where
		// it was.
		if (donwnloadState != 1 || progress<=oldprogress) {
			return;
		}
		remoteViews.setProgressBar(UIManager.getID(context, BnR.id.bn_pb_content), maxMb, progress, false);
		remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_progress), progress + "/" + maxMb + "MB");
		// Posting rather than calling notify directly keeps the notification update on the main
		// thread.
		if (updataHandler != null)
			updataHandler.post(updateRunnable);
		oldprogress = progress;
	}

	public void downLoadError() {
		// Errors while stopped or idle are ignored, so the notification stays up after a user
		// pause.
		if (donwnloadState != 1) {
			return;
		}
		donwnloadState = 0;
		dissmiss();
	}

	public void downLoadComplete() {
		donwnloadState = 0;
		// The bar is filled to maxMb and posted once before dissmiss cancels it.
		remoteViews.setProgressBar(UIManager.getID(context, BnR.id.bn_pb_content), maxMb, maxMb, false);
		remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_progress),
				maxMb + "/" + maxMb + "MB");
		if (notificationManager != null) {
			notificationManager.notify(255, notification);
		}
		dissmiss();
	}

	public void dissmiss() {
		// Nulling the manager and handler makes repeated dissmiss calls, and any updates after it,
		// do nothing.
		if (notificationManager != null) {
			notificationManager.cancel(255);
			notificationManager = null;
		}
		if (updataHandler != null) {
			updataHandler.removeCallbacks(updateRunnable);
			updataHandler = null;
		}

		// If unregistering throws, the exception is only printed, so teardown still completes.
		try {
			context.unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler updataHandler;
	Runnable updateRunnable = new Runnable() {
		public void run() {
			// The manager is read when the runnable runs, so a post still queued after dissmiss
			// shows nothing.
			if (notificationManager != null) {
				notificationManager.notify(255, notification);
			}
		}
	};

	/**
	 * Called from the receiver on the user's stop, start and dismiss actions; a null listener is
	 * skipped.
	 */
	public interface OnNoticeActionListener {
		public void loadStop();

		public void loadStart();

		public void close();
	}

	private OnNoticeActionListener onNoticeActionListener;

	public void setOnNoticeActionListener(OnNoticeActionListener onNoticeActionListener) {
		this.onNoticeActionListener = onNoticeActionListener;
	}

	/**
	 * An inner (non-static) class, so it reads and writes the outer view's state and RemoteViews
	 * directly.
	 */
	public class BnAdNotifiBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			String action = intent.getAction();
			if (action.equals(ACTION_BUTTON)) {
				if (!canClick) {
					SmallLog.show("BnAdNotificationView", "can not fast click");
					return;
				}
				canClick = false;

				int buttonId = intent.getIntExtra("BN", 0);
				if (buttonId == 1) {
					// isStop decides which way the single button toggles; each branch flips the
					// label and re-posts the notification.
					if (!isStop) {
						SmallLog.show("BnAdNotificationView", "stop download");

						isStop = true;
						donwnloadState = 2;
						remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_btn_click),
								context.getResources().getString(UIManager.getString(context, BnR.string.bn_start)));
						if (updataHandler != null)
							updataHandler.post(updateRunnable);
						if (onNoticeActionListener != null) {
							onNoticeActionListener.loadStop();
						}
					} else {
						SmallLog.show("BnAdNotificationView", "start download");

						isStop = false;
						donwnloadState = 1;
						remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_btn_click),
								context.getResources().getString(UIManager.getString(context, BnR.string.bn_stop)));
						if (updataHandler != null)
							updataHandler.post(updateRunnable);
						if (onNoticeActionListener != null) {
							onNoticeActionListener.loadStart();
						}
					}

				}

				try {
					// Re-enables clicks after 600 ms; if posting fails, clicks are re-enabled at
					// once so the button does not stay locked.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							canClick = true;
						}
					}, 600);
				} catch (Exception e) {
					e.printStackTrace();
					canClick = true;
				}
			} else if (action.equals("notification_cancelled")) {
				SmallLog.show("BnAdNotificationView", "close notification");
				isStop = false;
				donwnloadState = 0;
				if (onNoticeActionListener != null) {
					onNoticeActionListener.close();
				}
				dissmiss();

			}

		}

	}
}
