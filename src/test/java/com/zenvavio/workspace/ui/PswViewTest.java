/*
 * Robolectric tests of the PIN page, with each test starting the lock activity in password mode
 * with the PIN 1234. They check that the slide and camera gestures lead to the keypad on page 0
 * instead of unlocking, and that only the right PIN finishes the activity. They also check how the
 * entered marks get cleared.
 */
package com.zenvavio.workspace.ui;

import static com.zenvavio.workspace.LockScreen.nextStarted;
import static com.zenvavio.workspace.LockScreen.pref;
import static com.zenvavio.workspace.LockScreen.start;
import static com.zenvavio.workspace.LockScreen.swipe;
import static com.zenvavio.workspace.LockScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvavio.workspace.activity.ScreenLockActivity;
import com.zenvavio.workspace.password.screen.lock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PswViewTest {

	private ScreenLockActivity activity;

	@Before
	public void startInPasswordMode() {
		pref("key_password_type", 1);
		pref("key_password", "1234");
		this.activity = start();
	}

	private int page() {
		return ((ViewPager) this.activity.findViewById(R.id.viewpager)).getCurrentItem();
	}

	@Test
	public void slidingLeadsToTheKeypadAndTheRightPinUnlocks() {
		// The drag that unlocks without a password here only moves the pager to page 0.
		swipe(this.activity.findViewById(R.id.viewpager), 20, 100, 250, 0);
		assertFalse(this.activity.isFinishing());
		assertEquals(0, page());
		type(this.activity, "1234");
		assertTrue(this.activity.isFinishing());
	}

	@Test
	public void aWrongPinIsClearedAndLeavingThePageClearsInput() {
		swipe(this.activity.findViewById(R.id.viewpager), 20, 100, 250, 0);
		TextView marks = (TextView) this.activity.findViewById(R.id.psw_marks);
		// A wrong PIN of full length is dropped: the marks empty and the activity stays.
		type(this.activity, "1235");
		assertFalse(this.activity.isFinishing());
		assertEquals("", marks.getText().toString());
		// Two digits and one delete leave a single mark. Moving to page 1 clears it, and the right
		// PIN typed afterwards still unlocks.
		type(this.activity, "12");
		((Button) this.activity.findViewById(R.id.psw_delete)).performClick();
		assertEquals(1, marks.getText().length());
		((ViewPager) this.activity.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals("", marks.getText().toString());
		type(this.activity, "1234");
		assertTrue(this.activity.isFinishing());
	}

	@Test
	public void theCameraButtonWaitsForThePin() {
		// The camera launch is held back until the PIN is typed, then starts along with the
		// unlock.
		this.activity.findViewById(R.id.camera).performClick();
		assertFalse(this.activity.isFinishing());
		assertEquals(0, page());
		assertNull(nextStarted());
		type(this.activity, "1234");
		assertEquals("android.media.action.STILL_IMAGE_CAMERA",
				nextStarted().getAction());
		assertTrue(this.activity.isFinishing());
	}
}
