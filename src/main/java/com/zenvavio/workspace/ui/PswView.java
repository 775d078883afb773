package com.zenvavio.workspace.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavio.workspace.password.screen.lock.R;
import com.zenvavio.workspace.util.LockUtils;

/**
 * The PIN page. When as many digits are typed as the PIN in key_password has, they are compared:
 * the right PIN runs the launch that waits for it, or else unlocks; a wrong one is cleared.
 */
public class PswView extends LinearLayout implements View.OnClickListener {

	private LockView lockView;
	private final StringBuilder input = new StringBuilder();
	private TextView marksView;
	private boolean pendingNotification;
	private boolean pendingCamera;
	private boolean pendingAlarm;
	private boolean pendingCalculator;

	public PswView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.marksView = (TextView) findViewById(R.id.psw_marks);
		listenToKeys(this);
	}

	private void listenToKeys(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				child.setOnClickListener(this);
			} else if (child instanceof ViewGroup) {
				listenToKeys((ViewGroup) child);
			}
		}
	}

	/**
	 * Null drops the lock view; input then does nothing.
	 */
	public void setLockView(LockView lockView) {
		this.lockView = lockView;
	}

	public void clearInput() {
		this.input.setLength(0);
		showMarks();
	}

	public void setPendingNotification(boolean pending) {
		this.pendingNotification = pending;
	}

	public void setPendingCamera(boolean pending) {
		this.pendingCamera = pending;
	}

	public void setPendingAlarm(boolean pending) {
		this.pendingAlarm = pending;
	}

	public void setPendingCalculator(boolean pending) {
		this.pendingCalculator = pending;
	}

	@Override
	public void onClick(View key) {
		if (this.lockView == null) {
			return;
		}
		if (key.getId() == R.id.psw_delete) {
			if (this.input.length() > 0) {
				this.input.setLength(this.input.length() - 1);
			}
			showMarks();
			return;
		}
		this.input.append(((Button) key).getText());
		showMarks();
		String password = LockUtils.getPassword(getContext());
		if (this.input.length() < password.length()) {
			return;
		}
		boolean right = password.equals(this.input.toString());
		clearInput();
		if (right) {
			unlock();
		}
	}

	private void unlock() {
		// Each launch dismisses the lock, which drops this.lockView.
		LockView view = this.lockView;
		if (this.pendingNotification) {
			view.launchNotification();
		} else if (this.pendingCamera) {
			view.openCamera();
		} else if (this.pendingAlarm) {
			view.openAlarm();
		} else if (this.pendingCalculator) {
			view.openCalculator();
		} else {
			view.dismissLock();
		}
		this.pendingNotification = false;
		this.pendingCamera = false;
		this.pendingAlarm = false;
		this.pendingCalculator = false;
	}

	private void showMarks() {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < this.input.length(); i++) {
			marks.append('\u25CF');
		}
		this.marksView.setText(marks);
	}
}
