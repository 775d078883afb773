package com.zenvavio.workspace.noti;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * One notification as the lock screen lists it.
 */
public class NotificationItem {
	public String packageName;
	public int id;
	public String title;
	public String text;
	/** Post time as hours and minutes. */
	public String time;
	public Drawable icon;
	public PendingIntent contentIntent;
}
