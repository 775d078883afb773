package com.zenvavio.workspace.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zenvavio.workspace.callback.LockListener;
import com.zenvavio.workspace.password.screen.lock.R;
import com.zenvavio.workspace.ui.LockView;

/**
 * Shows the lock screen and closes when it is unlocked.
 */
public class ScreenLockActivity extends Activity implements LockListener, LockListener.DismissCallback {

	private LockView lockView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.lockView = (LockView) View.inflate(this, R.layout.lock_view, null);
		this.lockView.setLockListener(this);
		this.lockView.setDismissCallback(this);
		setContentView(this.lockView);
	}

	@Override
	public void onUnlock() {
		finish();
	}

	@Override
	public void setLockVisibility(int visibility) {
		this.lockView.setVisibility(visibility);
	}

	@Override
	public void onBrightnessChanged(int brightness) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(params);
	}

	/**
	 * The lock view goes out of sight at once; onUnlock then closes the activity.
	 */
	@Override
	public void onDismiss() {
		setLockVisibility(View.GONE);
	}
}
