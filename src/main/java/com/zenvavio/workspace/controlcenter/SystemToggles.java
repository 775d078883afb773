package com.zenvavio.workspace.controlcenter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Reads and switches the system settings behind the control centre's toggles and sliders.
 */
public final class SystemToggles {

	private SystemToggles() {
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static AudioManager audio(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static boolean isWifiEnabled(Context context) {
		return wifi(context).isWifiEnabled();
	}

	public static void setWifiEnabled(Context context, boolean enabled) {
		wifi(context).setWifiEnabled(enabled);
	}

	/**
	 * False on a device without Bluetooth.
	 */
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public static void setBluetoothEnabled(boolean enabled) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		if (enabled) {
			adapter.enable();
		} else {
			adapter.disable();
		}
	}

	public static boolean isAutoRotateEnabled(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public static void setAutoRotateEnabled(Context context, boolean enabled) {
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
	}

	public static int getRingerMode(Context context) {
		return audio(context).getRingerMode();
	}

	public static void setRingerMode(Context context, int mode) {
		audio(context).setRingerMode(mode);
	}

	public static boolean isVibrateMode(Context context) {
		return getRingerMode(context) == AudioManager.RINGER_MODE_VIBRATE;
	}

	/**
	 * True where the device keeps its volume fixed (API 21 and up).
	 */
	public static boolean isRingerModeLocked(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audio(context).isVolumeFixed();
	}

	public static int getBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 0);
	}
}
