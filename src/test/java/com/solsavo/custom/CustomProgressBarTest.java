/*
 * Records every drawRoundRect call that CustomProgressBar makes on a recording Canvas and checks
 * the rectangles and colours. The first rectangle is the 600x40 background and the second is the
 * fill, inset by 3 at the top, left and bottom. Progress above 100 is capped, and RenderAgain must
 * request a redraw.
 */
package com.solsavo.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fill covers the share of the bar it is given, capped at 100. */
@RunWith(RobolectricTestRunner.class)
public class CustomProgressBarTest {
	@Test
	public void fillsTheShareGivenCappedAt100() {
		List<RectF> rects = new ArrayList<>();
		List<Integer> colours = new ArrayList<>();
		// Copies of each rectangle are stored in case the bar reuses one RectF from call to call.
		Canvas canvas = new Canvas() {
			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
				rects.add(new RectF(rect));
				colours.add(paint.getColor());
			}
		};
		CustomProgressBar bar = new CustomProgressBar(RuntimeEnvironment.getApplication(), null, 600, 40, false);
		bar.SetProgress(50);
		bar.draw(canvas);
		assertEquals(new RectF(0, 0, 600, 40), rects.get(0)); // background
		assertEquals(new RectF(3, 3, 298.5f, 37), rects.get(1)); // half of (600 - 3)
		int fill = colours.get(1); // pulsing between the blue #3698CC and white
		// The fill must stay opaque, and every channel must be at least the blue's, at any point
		// in the pulse.
		assertEquals(0xFF, Color.alpha(fill));
		assertTrue(Color.red(fill) >= 0x36 && Color.green(fill) >= 0x98 && Color.blue(fill) >= 0xCC);

		bar.SetProgress(250);
		bar.draw(canvas);
		// 250 is capped at 100, so the right edge is 597 (600 - 3), the same as at full progress.
		assertEquals(new RectF(3, 3, 597, 37), rects.get(3));

		// The invalidation flag is cleared first, so only RenderAgain can set it.
		shadowOf(bar).clearWasInvalidated();
		bar.RenderAgain();
		assertTrue(shadowOf(bar).wasInvalidated());
	}
}
