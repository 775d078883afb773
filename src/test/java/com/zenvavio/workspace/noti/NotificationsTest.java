/*
 * Robolectric tests of how notifications from the listener service show in the lock screen's list,
 * and how opening one unlocks. Before each test a new NotificationService is created with two
 * active notifications, chat then mail; after each test it is destroyed. Each content intent
 * carries the action "open." plus the notification's text, so the action of the next started
 * intent tells which row was opened.
 */
package com.zenvavio.workspace.noti;

import static com.zenvavio.workspace.LockScreen.app;
import static com.zenvavio.workspace.LockScreen.idle;
import static com.zenvavio.workspace.LockScreen.nextStarted;
import static com.zenvavio.workspace.LockScreen.pref;
import static com.zenvavio.workspace.LockScreen.start;
import static com.zenvavio.workspace.LockScreen.swipe;
import static com.zenvavio.workspace.LockScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavio.workspace.activity.ScreenLockActivity;
import com.zenvavio.workspace.password.screen.lock.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private ServiceController<NotificationService> controller;
	private NotificationService service;

	/**
	 * Adds the notification under id 1 for the given package and returns the last entry of the
	 * active list. Posting again for the same package reuses id 1, which the replacement check
	 * relies on.
	 */
	private StatusBarNotification post(String packageName, String title, String text) {
		Notification notification = new Notification.Builder(app(), "messages").setContentTitle(title)
				.setContentText(text).setContentIntent(PendingIntent.getActivity(app(), 0,
						new Intent("open." + text), PendingIntent.FLAG_IMMUTABLE))
				.build();
		shadowOf(this.service).addActiveNotification(packageName, 1, notification);
		StatusBarNotification[] active = this.service.getActiveNotifications();
		return active[active.length - 1];
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Before
	public void createTheServiceWithTwoNotifications() {
		this.controller = Robolectric.buildService(NotificationService.class).create();
		this.service = this.controller.get();
		post("org.example.chat", "Ann", "hello");
		post("org.example.mail", "Bob", "report");
	}

	@After
	public void destroyTheService() {
		this.controller.destroy();
	}

	@Test
	public void notificationsAreListedAndANewerTextReplacesTheOld() {
		// The first active entry's post time, formatted as HH:mm in the default locale, is what
		// the first row's time column must show.
		StatusBarNotification first = this.service.getActiveNotifications()[0];
		ScreenLockActivity activity = start();
		idle(100);
		ListView list = (ListView) activity.findViewById(R.id.notify_listview);
		assertEquals(2, list.getChildCount());
		assertEquals("Ann", text(list.getChildAt(0), R.id.name));
		assertEquals("hello", text(list.getChildAt(0), R.id.msg));
		assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(first.getPostTime())),
				text(list.getChildAt(0), R.id.when));
		assertEquals("report", text(list.getChildAt(1), R.id.msg));
		// A newer notification with the same package and id replaces the old row in place: the
		// count stays 2 and the first row shows the new text.
		this.service.onNotificationPosted(post("org.example.chat", "Ann", "are you there"));
		idle(100);
		assertEquals(2, list.getChildCount());
		assertEquals("are you there", text(list.getChildAt(0), R.id.msg));
	}

	@Test
	public void aTapOrASidewaysSwipeOpensANotificationAndUnlocks() {
		ScreenLockActivity activity = start();
		idle(100);
		ListView list = (ListView) activity.findViewById(R.id.notify_listview);
		// With no movement the gesture acts as a tap, here on the mail row; below, a 200-pixel
		// sideways drag on the chat row opens that one. Each opening finishes the activity, so the
		// second case starts a new one.
		swipe(list.getChildAt(1), 10, 10, 0, 0);
		idle(200);
		assertEquals("open.report", nextStarted().getAction());
		assertTrue(activity.isFinishing());

		activity = start();
		idle(100);
		list = (ListView) activity.findViewById(R.id.notify_listview);
		swipe(list.getChildAt(0), 10, 10, 200, 0);
		idle(200);
		assertEquals("open.hello", nextStarted().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inPasswordModeANotificationOpensAfterThePin() {
		pref("key_password_type", 1);
		pref("key_password", "7");
		ScreenLockActivity activity = start();
		idle(100);
		ListView list = (ListView) activity.findViewById(R.id.notify_listview);
		// In password mode a tap on a row neither unlocks nor starts anything. The intent waits
		// until the PIN "7" is typed, and only then launches along with the unlock.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(activity.isFinishing());
		assertNull(nextStarted());
		type(activity, "7");
		assertEquals("open.report", nextStarted().getAction());
		assertTrue(activity.isFinishing());
	}
}
