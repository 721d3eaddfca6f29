/*
 * Checks that a ruler view built in code reports its default value when rendered, raises the value
 * in whole steps on an upward drag, and stops at the upper limit when dragged past it.
 */
package com.landatia.shell.treadmill.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class AppsMeterRulerViewTest {

	@Test
	public void draggingUpRaisesTheValueInWholeSteps() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AppsMeterRulerView ruler = new AppsMeterRulerView(activity);
		ruler.n = 10;
		ruler.max = 20;
		ruler.limitMax = 20;
		ruler.limitMin = 0;
		ruler.increment = 1;
		ruler.defaultValue = 5;
		// A one-element array lets the lambda keep the last value the listener got; -1 shows the
		// listener was never called.
		final double[] told = { -1 };
		ruler.setListener((view, value) -> told[0] = value);
		ruler.renderUI();
		assertEquals(5, told[0], 0);

		long t = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 450, 0));
		// 150 px of the 750 px range is 4 of 20 above the 5 set
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 300, 0));
		assertEquals(9, told[0], 0);
		assertEquals(9, ruler.currentValue, 0);
		// past the upper limit the listener gets the limit the slider keeps
		ruler.limitMax = 15;
		// y = -400 is 700 px above the last point, about 18.7 steps at the ratio above, so 9 would
		// pass 15 and the value is held at limitMax.
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 10, -400, 0));
		assertEquals(15, ruler.currentValue, 0);
		assertEquals(15, told[0], 0);
	}
}
