package com.zenvavio.workspace.anim;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.zenvavio.workspace.ui.UnlockView;

/**
 * Moves the shimmer of an UnlockView across its text again and again.
 */
public class UnlockAnimator {

	private ValueAnimator animator;
	private boolean released;

	public void start(final UnlockView view) {
		if (this.released) {
			return;
		}
		stop(view);
		this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		this.animator.setDuration(2000L);
		this.animator.setRepeatCount(ValueAnimator.INFINITE);
		this.animator.setInterpolator(new LinearInterpolator());
		this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setShimmerPosition((Float) animation.getAnimatedValue());
			}
		});
		this.animator.start();
	}

	public void stop(UnlockView view) {
		cancel();
		view.setShimmerPosition(-1.0f);
	}

	public void release() {
		this.released = true;
		cancel();
	}

	private void cancel() {
		if (this.animator != null) {
			this.animator.cancel();
			this.animator = null;
		}
	}
}
