/*
 * Robolectric tests of the Admob activity, each built through setup() so it is created, started
 * and resumed before any check. The first test reads lLayout's children by position as the banner,
 * the description and the buy button, clicks the button and inspects the intent it started. The
 * second test sends one touch and checks that the activity is finishing.
 */
package de.brabelix.earth3dFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {

	@Test
	public void showsBannerDescriptionAndBuyButtonThatOpensTheStorePage() {
		Admob activity = Robolectric.buildActivity(Admob.class).setup().get();

		// The assertions below index children 0 to 2, so adding a view or changing the order of
		// lLayout's children breaks this test.
		assertEquals(3, activity.lLayout.getChildCount());
		assertTrue(activity.lLayout.getChildAt(0) instanceof AdView);
		assertEquals(activity.getString(R.string.ad_description),
				((TextView) activity.lLayout.getChildAt(1)).getText().toString());
		Button buy = (Button) activity.lLayout.getChildAt(2);
		assertEquals(activity.getString(R.string.ad_buyAdFree), buy.getText().toString());

		buy.performClick();
		// Robolectric only records started intents and launches nothing; this returns null if the
		// click started no activity, and the next line would then throw.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=de.brabelix.earth3d", started.getDataString());
	}

	@Test
	public void aTouchClosesIt() {
		Admob activity = Robolectric.buildActivity(Admob.class).setup().get();
		long now = SystemClock.uptimeMillis();

		// A single ACTION_DOWN is enough, with no ACTION_UP, and its position is not meant to hit
		// any particular view.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 700, 0));

		assertTrue(activity.isFinishing());
	}
}
