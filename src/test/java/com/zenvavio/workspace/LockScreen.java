package com.zenvavio.workspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvavio.workspace.activity.ScreenLockActivity;
import com.zenvavio.workspace.password.screen.lock.R;
import com.zenvavio.workspace.ui.LockView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the lock screen as the launcher does and drives it as a finger would.
 */
public final class LockScreen {

	private LockScreen() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	public static ScreenLockActivity start() {
		// The blurred wallpaper is made at once instead of on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ScreenLockActivity activity = Robolectric.setupActivity(ScreenLockActivity.class);
		idle(0);
		return activity;
	}

	public static LockView lockView(Activity activity) {
		return (LockView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static Intent nextStarted() {
		return shadowOf((Application) app()).getNextStartedActivity();
	}

	/**
	 * Taps the PIN page's keys with these words.
	 */
	public static void type(Activity activity, String keys) {
		for (char key : keys.toCharArray()) {
			for (View button : activity.findViewById(R.id.psw_view).getTouchables()) {
				if (button instanceof Button && ((Button) button).getText().toString().equals(String.valueOf(key))) {
					button.performClick();
				}
			}
		}
		idle(0);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A finger put down at (x, y) of the view and moved by (dx, dy) in ten steps, then lifted.
	 */
	public static void swipe(View view, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		float startX = at[0] + x;
		float startY = at[1] + y;
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, startX, startY, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
					startX + dx * i / 10, startY + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
				startX + dx, startY + dy, 0));
		idle(0);
	}
}
