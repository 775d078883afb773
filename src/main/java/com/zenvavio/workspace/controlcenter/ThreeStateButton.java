package com.zenvavio.workspace.controlcenter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ringer button. With an OnStateChangedListener it holds a ringer mode, 0 silent, 1 vibrate
 * or 2 normal, and a tap applies and reports the next one; without it, it is a plain toggle.
 */
public class ThreeStateButton extends ToggleImageButton {

	private OnStateChangedListener onStateChangedListener;
	private int state;

	public interface OnStateChangedListener {
		void onStateChanged(int state);
	}

	public ThreeStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.onStateChangedListener = listener;
	}

	public void setState(int state) {
		this.state = state;
		if (this.onStateChangedListener != null) {
			this.onStateChangedListener.onStateChanged(state);
		}
	}

	@Override
	public void toggle() {
		if (this.onStateChangedListener == null) {
			super.toggle();
			return;
		}
		int next = (this.state + 1) % 3;
		SystemToggles.setRingerMode(getContext(), next);
		setState(next);
	}
}
