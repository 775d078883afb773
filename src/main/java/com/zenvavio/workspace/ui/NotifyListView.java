package com.zenvavio.workspace.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The notification list. With swiping on, a sideways swipe across a row, longer than a third of
 * its width, opens that row; taps still reach the item click listener.
 */
public class NotifyListView extends ListView {

	public interface OnItemOpenListener {
		void onItemOpen(int position);
	}

	private boolean swipeEnabled;
	private OnItemOpenListener onItemOpenListener;
	private float downX;
	private float downY;
	private int swipePosition = INVALID_POSITION;

	public NotifyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	public void setOnItemOpenListener(OnItemOpenListener listener) {
		this.onItemOpenListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.swipeEnabled && this.onItemOpenListener != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				this.downX = event.getX();
				this.downY = event.getY();
				this.swipePosition = pointToPosition((int) this.downX, (int) this.downY);
				// A gesture that starts on a row stays with the list, so the pager does not take
				// the sideways swipe.
				if (this.swipePosition != INVALID_POSITION) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				View row = getChildAt(this.swipePosition - getFirstVisiblePosition());
				float distance = Math.abs(event.getX() - this.downX);
				if (this.swipePosition != INVALID_POSITION && row != null && distance > row.getWidth() / 3.0f
						&& distance > Math.abs(event.getY() - this.downY)) {
					event.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(event);
					this.onItemOpenListener.onItemOpen(this.swipePosition);
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
