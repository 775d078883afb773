package com.zenvavio.workspace.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.zenvavio.workspace.controlcenter.ControlPrefs;

/**
 * Settings read for the lock screen, screen metrics, and the text and bitmap helpers LockView uses.
 */
public final class LockUtils {

	private static final int BLUR_RADIUS = 8;

	private LockUtils() {
	}

	/**
	 * 0 means no password.
	 */
	public static int getPasswordType(Context context) {
		return ControlPrefs.getInt(context, "key_password_type", 0);
	}

	public static String getPassword(Context context) {
		return ControlPrefs.getString(context, "key_password", "");
	}

	public static boolean isLockActivityEnabled(Context context) {
		return ControlPrefs.getBoolean(context, "key_lock_activity", false);
	}

	public static int getSavedScreenWidth(Context context) {
		return ControlPrefs.getInt(context, "key_screen_width", 0);
	}

	public static int getSavedScreenHeight(Context context) {
		return ControlPrefs.getInt(context, "key_screen_height", 0);
	}

	public static float getScale() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * With hide, the system status bar is hidden while the view is shown.
	 */
	public static void setupStatusBar(View view, boolean hide) {
		if (hide) {
			view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	public static Typeface getTypeface(Context context) {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	/**
	 * The longest start of the text that fits the width when drawn with the paint.
	 */
	public static String fitText(Paint paint, String text, int width) {
		return text.substring(0, paint.breakText(text, true, width, null));
	}

	/**
	 * The image file at the path in key_set_gallery, or null when none is set or it can't be read.
	 */
	public static Bitmap getWallpaperBitmap(Context context) {
		String path = ControlPrefs.getString(context, "key_set_gallery", "");
		if (path == null || path.length() == 0) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * A new bitmap in which each pixel is the mean of the box of BLUR_RADIUS around it, made by a
	 * pass along the rows and one along the columns.
	 */
	public static Bitmap blur(Bitmap bitmap, Context context) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		blurLines(pixels, buffer, height, width, width, 1);
		blurLines(buffer, pixels, width, height, 1, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static void blurLines(int[] in, int[] out, int lines, int length, int lineStep, int step) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int j = Math.max(0, i - BLUR_RADIUS); j <= Math.min(length - 1, i + BLUR_RADIUS); j++) {
					int color = in[start + j * step];
					a += color >>> 24;
					r += (color >> 16) & 0xff;
					g += (color >> 8) & 0xff;
					b += color & 0xff;
					count++;
				}
				out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
			}
		}
	}
}
