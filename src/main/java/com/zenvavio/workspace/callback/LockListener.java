package com.zenvavio.workspace.callback;

/**
 * Told by LockView when the lock goes away, when it is to be hidden or shown during a call, and
 * when the brightness slider moves.
 */
public interface LockListener {

	void onUnlock();

	void setLockVisibility(int visibility);

	void onBrightnessChanged(int brightness);

	/**
	 * Told once, first, when the lock is dismissed.
	 */
	interface DismissCallback {
		void onDismiss();
	}
}
