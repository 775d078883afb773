package com.zenvavio.workspace.noti;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hands the phone's notifications to the lock screen while the system runs this listener.
 */
public class NotificationService extends NotificationListenerService {

	private static NotificationService instance;

	private final List<NotificationItem> items = new ArrayList<NotificationItem>();
	private NotificationListener listener;

	/**
	 * The running service, or null.
	 */
	public static NotificationService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	/**
	 * Reads the active notifications into the list of items.
	 */
	public void refresh() {
		this.items.clear();
		try {
			StatusBarNotification[] active = getActiveNotifications();
			if (active != null) {
				for (StatusBarNotification notification : active) {
					this.items.add(toItem(notification));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the listener and hands it each listed item; null stops the calls.
	 */
	public void setListener(NotificationListener listener) {
		this.listener = listener;
		if (listener != null) {
			for (NotificationItem item : this.items) {
				listener.onNotificationPosted(item);
			}
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification notification) {
		if (this.listener != null) {
			this.listener.onNotificationPosted(toItem(notification));
		}
	}

	private NotificationItem toItem(StatusBarNotification posted) {
		Notification notification = posted.getNotification();
		Bundle extras = notification.extras;
		NotificationItem item = new NotificationItem();
		item.packageName = posted.getPackageName();
		item.id = posted.getId();
		item.title = text(extras.getCharSequence(Notification.EXTRA_TITLE));
		item.text = text(extras.getCharSequence(Notification.EXTRA_TEXT));
		item.time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(posted.getPostTime()));
		item.contentIntent = notification.contentIntent;
		try {
			item.icon = getPackageManager().getApplicationIcon(item.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			// The app is gone: the row shows no icon.
		}
		return item;
	}

	private static String text(CharSequence value) {
		return value == null ? null : value.toString();
	}
}
