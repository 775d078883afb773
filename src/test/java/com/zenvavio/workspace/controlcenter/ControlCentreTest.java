/*
 * Robolectric tests of the lock screen's bottom control panel: dragging it open and shut, the
 * unlock swipe above it, and what its toggles, sliders, shortcuts and music buttons change in the
 * system services. The KeyRecordingAudioManager shadow is installed through @Config for every test
 * in the class. It logs media keys in a static list that outlives each test, so a test must clear
 * the list before using it. Shortcut tests read the launched intent with nextStarted() and expect
 * each launch to finish the activity.
 */
package com.zenvavio.workspace.controlcenter;

import static com.zenvavio.workspace.LockScreen.app;
import static com.zenvavio.workspace.LockScreen.idle;
import static com.zenvavio.workspace.LockScreen.lockView;
import static com.zenvavio.workspace.LockScreen.nextStarted;
import static com.zenvavio.workspace.LockScreen.start;
import static com.zenvavio.workspace.LockScreen.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvavio.workspace.activity.ScreenLockActivity;
import com.zenvavio.workspace.password.screen.lock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControlCentreTest.KeyRecordingAudioManager.class)
public class ControlCentreTest {

	/** Records the media keys that reach the system. */
	@Implements(AudioManager.class)
	public static class KeyRecordingAudioManager extends ShadowAudioManager {
		/** The key code of each press, and its negative for each release. */
		static final List<Integer> KEYS = new ArrayList<Integer>();

		@Implementation
		protected void dispatchMediaKeyEvent(KeyEvent event) {
			// Any action other than ACTION_DOWN counts as a release, so a press and a release of
			// KEYCODE_MEDIA_NEXT add its code and then its negative.
			KEYS.add(event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : -event.getKeyCode());
		}
	}

	@Test
	public void theBottomEdgeOpensThePanelAndAnUpwardSwipeUnlocks() {
		ScreenLockActivity activity = start();
		ControlLayout panel = (ControlLayout) activity.findViewById(R.id.sliding_layout);
		View blurred = activity.findViewById(R.id.iv_image);
		// The drag starts 5 pixels above the bottom edge and rises by all but 20 pixels of the
		// panel's height. That opens the panel fully (offset 1.0), raises the blurred layer above
		// half alpha and hides the camera row.
		swipe(panel, 100, panel.getHeight() - 5, 0, -panel.getHeight() + 20);
		assertEquals(1.0f, panel.getSlideOffset(), 0.0f);
		assertTrue(blurred.getAlpha() > 0.5f);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_layout).getVisibility());
		// Collapsing in code resets the offset, the blur alpha and the camera row together, so all
		// three follow the panel state.
		panel.setPanelState(ControlLayout.PanelState.COLLAPSED);
		assertEquals(0.0f, panel.getSlideOffset(), 0.0f);
		assertEquals(0.0f, blurred.getAlpha(), 0.0f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_layout).getVisibility());
		assertFalse(activity.isFinishing());
		// From mid-height, an upward drag of a third of the panel's height unlocks, while the next
		// test shows a fifth does not. For a 600-pixel panel that is 200 pixels against 120.
		swipe(panel, 100, panel.getHeight() / 2, 0, -panel.getHeight() / 3);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aShortDragFallsBackAndAShortSwipeDoesNotUnlock() {
		ScreenLockActivity activity = start();
		ControlLayout panel = (ControlLayout) activity.findViewById(R.id.sliding_layout);
		View toggles = activity.findViewById(R.id.toggle_wifi);
		// Rising from the bottom edge by only one toggle's height leaves the panel shut at offset
		// 0.
		swipe(panel, 100, panel.getHeight() - 5, 0, -toggles.getHeight());
		assertEquals(0.0f, panel.getSlideOffset(), 0.0f);
		swipe(panel, 100, panel.getHeight() / 2, 0, -panel.getHeight() / 5);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void togglesSwitchTheirSettings() {
		ScreenLockActivity activity = start();
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		// Two clicks 100 ms apart leave Wi-Fi as it was, checked 550 ms after the first click. One
		// more click flips it within 500 ms. Both checks compare against the state read here, not
		// against a fixed value.
		boolean wifiWas = wifi.isWifiEnabled();
		activity.findViewById(R.id.toggle_wifi).performClick();
		idle(100);
		activity.findViewById(R.id.toggle_wifi).performClick();
		idle(450);
		assertEquals(wifiWas, wifi.isWifiEnabled());
		activity.findViewById(R.id.toggle_wifi).performClick();
		idle(500);
		assertEquals(!wifiWas, wifi.isWifiEnabled());

		boolean bluetoothWas = BluetoothAdapter.getDefaultAdapter().isEnabled();
		activity.findViewById(R.id.toogle_bluetooth).performClick();
		idle(500);
		assertEquals(!bluetoothWas, BluetoothAdapter.getDefaultAdapter().isEnabled());

		activity.findViewById(R.id.toogle_orientation).performClick();
		// The orientation toggle writes ACCELEROMETER_ROTATION as 1. The default 0 in the read
		// makes a missing setting fail the check.
		assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		activity.findViewById(R.id.mode_ring).performClick();
		// From the starting ringer mode, one click gives vibrate and a second click returns to
		// normal.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		activity.findViewById(R.id.mode_ring).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void theRingerButtonStepsThroughThreeModesBelowApi24() {
		ScreenLockActivity activity = start();
		ThreeStateButton ring = (ThreeStateButton) activity.findViewById(R.id.mode_ring);
		// Attaching the lock view as listener and forcing the state to normal gives a known
		// starting point. The steps are then normal, silent with the mute drawable, and vibrate
		// with the vibrate drawable, each checked against both the ringer mode and the drawable.
		ring.setOnStateChangedListener(lockView(activity));
		ring.setState(AudioManager.RINGER_MODE_NORMAL);
		ring.performClick();
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.mode_mute, shadowOf(ring.getDrawable()).getCreatedFromResId());
		ring.performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.mode_vibrate, shadowOf(ring.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void slidersSetVolumeAndWindowBrightness() {
		ScreenLockActivity activity = start();
		((SeekBar) activity.findViewById(R.id.seekbar_volumn)).setProgress(3);
		// A progress of 3 on the volume bar sets the music stream to index 3, one to one.
		assertEquals(3, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		((SeekBar) activity.findViewById(R.id.skb_layout_slideup_brightness)).setProgress(51);
		// Brightness progress is divided by 255: 51 / 255 = 0.2 for the window's screenBrightness.
		assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void shortcutsLaunchAndUnlock() {
		ScreenLockActivity activity = start();
		activity.findViewById(R.id.imv_flash).performClick();
		idle(500);
		// The lock view's private camera field is read once, after the first click. The same
		// Camera then shows the flash mode go from torch back to off after the second click.
		Camera camera = ReflectionHelpers.getField(lockView(activity), "camera");
		assertEquals("torch", camera.getParameters().getFlashMode());
		activity.findViewById(R.id.imv_flash).performClick();
		idle(500);
		assertEquals("off", camera.getParameters().getFlashMode());
		activity.findViewById(R.id.imv_timmer).performClick();
		assertEquals("android.intent.action.SET_ALARM", nextStarted().getAction());
		assertTrue(activity.isFinishing());

		// The calculator shortcut finds its target only after a package is installed and a
		// launcher activity resolves for it. The click must start that package's component.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "org.example.calculator";
		shadowOf(app().getPackageManager()).installPackage(installed);
		ResolveInfo calculator = new ResolveInfo();
		calculator.activityInfo = new ActivityInfo();
		calculator.activityInfo.packageName = "org.example.calculator";
		calculator.activityInfo.name = "org.example.calculator.Main";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.calculator"), calculator);
		// Each shortcut finishes the activity, so a new one is started before the next click.
		activity = start();
		activity.findViewById(R.id.imv_calculator).performClick();
		assertEquals("org.example.calculator", nextStarted().getComponent().getPackageName());
		assertTrue(activity.isFinishing());

		activity = start();
		activity.findViewById(R.id.imv_camera).performClick();
		assertEquals("android.media.action.STILL_IMAGE_CAMERA", nextStarted().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void musicKeysAndTrackName() {
		// KEYS is static and shared by all tests, so it is emptied before the clicks.
		KeyRecordingAudioManager.KEYS.clear();
		ScreenLockActivity activity = start();
		activity.findViewById(R.id.music_prev).performClick();
		activity.findViewById(R.id.music_play).performClick();
		activity.findViewById(R.id.btn_layout_slideup__next).performClick();
		// Each button sends a press and then a release of its key, in the order of the clicks.
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PREVIOUS, -KeyEvent.KEYCODE_MEDIA_PREVIOUS,
				KeyEvent.KEYCODE_MEDIA_PLAY, -KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT,
				-KeyEvent.KEYCODE_MEDIA_NEXT), KeyRecordingAudioManager.KEYS);
		// The track extra of a metachanged broadcast becomes the shown song title.
		app().sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Morning Song"));
		idle(0);
		assertEquals("Morning Song", ((TextView) activity.findViewById(R.id.music_name)).getText().toString());
	}
}
