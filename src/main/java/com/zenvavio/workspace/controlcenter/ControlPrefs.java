package com.zenvavio.workspace.controlcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**
 * The app's settings, kept in its default shared preferences, and the media keys sent to the
 * player.
 */
public final class ControlPrefs {

	private ControlPrefs() {
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	/**
	 * Sends "previous", "play", "pause" or "next" as a press and release of its media key. Other
	 * commands are ignored.
	 */
	public static void sendMediaCommand(Context context, String command) {
		int keyCode;
		if ("previous".equals(command)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
		} else if ("play".equals(command)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
		} else if ("pause".equals(command)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
		} else if ("next".equals(command)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
		} else {
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
