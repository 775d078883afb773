/*
 * Robolectric tests of the lock activity. Each test starts it through start() and checks its views
 * and preferences, and how it reacts to unlock gestures and system broadcasts. Preferences written
 * with pref() before start() decide what it shows. Some checks read private fields by name through
 * ReflectionHelpers, so renaming those fields breaks the tests.
 */
package com.zenvavio.workspace.activity;

import static com.zenvavio.workspace.LockScreen.app;
import static com.zenvavio.workspace.LockScreen.idle;
import static com.zenvavio.workspace.LockScreen.lockView;
import static com.zenvavio.workspace.LockScreen.pref;
import static com.zenvavio.workspace.LockScreen.start;
import static com.zenvavio.workspace.LockScreen.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.zenvavio.workspace.password.screen.lock.R;
import com.zenvavio.workspace.service.ScreenLockService;
import com.zenvavio.workspace.ui.UnlockView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {

	/**
	 * Reads the lock view's private wallpaperBitmap field by name. A renamed field makes
	 * ReflectionHelpers throw, and a null bitmap fails on getWidth().
	 */
	private static int wallpaperWidth(ScreenLockActivity activity) {
		return ((Bitmap) ReflectionHelpers.getField(lockView(activity), "wallpaperBitmap")).getWidth();
	}

	@Test
	public void startShowsTheMainPageWithTheBundledWallpaper() {
		ScreenLockActivity activity = start();
		// With no preferences written, the label shows the default slide text and the wallpaper is
		// the bundled image, 360 pixels wide.
		assertEquals("> slide to unlock", ((TextView) activity.findViewById(R.id.unlock_view)).getText().toString());
		assertEquals(360, wallpaperWidth(activity));
		assertNotNull(activity.findViewById(R.id.backgroud).getBackground());
		assertNotNull(activity.findViewById(R.id.iv_image).getBackground());
		// The blurred layer gets its background at start but stays fully transparent;
		// ControlCentreTest shows its alpha rising as the bottom panel opens.
		assertEquals(0.0f, activity.findViewById(R.id.iv_image).getAlpha(), 0.0f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.notifi_view).getVisibility());
	}

	@Test
	public void settingsShapeTheStart() throws Exception {
		// A 20 by 10 PNG has a width that differs from the bundled 360, so the later width check
		// proves the file named by key_set_gallery was loaded.
		File image = new File(app().getCacheDir(), "mine.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pref("key_set_gallery", image.getPath());
		// An empty sliding text gives an empty label rather than the default. key_camera false
		// hides the camera button, and key_statu_bar true hides the notification view.
		pref("key_sliding_text", "");
		pref("key_camera", false);
		pref("key_statu_bar", true);
		ScreenLockActivity activity = start();
		assertEquals(20, wallpaperWidth(activity));
		assertEquals("", ((TextView) activity.findViewById(R.id.unlock_view)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.camera).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.notifi_view).getVisibility());
	}

	@Test
	public void slidingToTheLeftPageUnlocks() {
		// Registering the service's binder for the bind intent gives the activity this same
		// instance, so the test can read the SoundPool it played on.
		ScreenLockService service = Robolectric.buildService(ScreenLockService.class).create().get();
		shadowOf((Application) app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app(), ScreenLockService.class), new ComponentName(app(), ScreenLockService.class),
				service.onBind(null));
		ScreenLockActivity activity = start();
		// A 250-pixel horizontal drag on the pager unlocks, which shows in four ways: the activity
		// finishes, the lock view is gone, a 50 ms vibration runs and the unlock sound plays on
		// the service's pool.
		swipe(activity.findViewById(R.id.viewpager), 20, 100, 250, 0);
		assertTrue(activity.isFinishing());
		assertEquals(View.GONE, lockView(activity).getVisibility());
		assertEquals(50L, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		SoundPool soundPool = ReflectionHelpers.getField(service, "soundPool");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.unlock));
	}

	@Test
	public void screenOffStopsTheShimmer() {
		ScreenLockActivity activity = start();
		UnlockView label = (UnlockView) activity.findViewById(R.id.unlock_view);
		// Half a second after start the label's paint carries a shader; the screen-off broadcast
		// removes it within the next half second.
		idle(500);
		assertNotNull(label.getPaint().getShader());
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(500);
		assertNull(label.getPaint().getShader());
	}

	@Test
	public void aCallHidesTheLockUntilIdle() {
		ScreenLockActivity activity = start();
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// Going off-hook hides the lock view, and returning to idle shows it again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle(0);
		assertEquals(View.GONE, lockView(activity).getVisibility());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle(0);
		assertEquals(View.VISIBLE, lockView(activity).getVisibility());
	}

	@Test
	public void withoutLicenceTheLockDismissesItselfAfterFiveMinutes() {
		ScreenLockActivity activity = start();
		// The two waits bracket the self-dismissal: it has not happened 290 000 ms after the
		// screen-off broadcast, and it has happened by 300 000 ms, which is five minutes.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(290000);
		assertFalse(activity.isFinishing());
		idle(10000);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyALargerScreenSizeIsSaved() {
		// The stored height of 5000 is kept, since the view's own height does not exceed it. The
		// width has no stored value and reads as 0, so the measured width, which must be above 0,
		// replaces it.
		pref("key_screen_height", 5000);
		ScreenLockActivity activity = start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		assertTrue(lockView(activity).getWidth() > 0);
		assertEquals(lockView(activity).getWidth(), prefs.getInt("key_screen_width", 0));
		assertEquals(5000, prefs.getInt("key_screen_height", 0));
	}
}
