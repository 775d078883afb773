package com.zenvavio.workspace.activity;

import com.zenvavio.workspace.password.screen.lock.R;

/**
 * The bundled wallpapers. LockView shows the first one when no image is chosen.
 */
public final class Wallpaper {

	public static final Integer[] WALLPAPER_IDS = { R.drawable.wallpaper };

	private Wallpaper() {
	}
}
