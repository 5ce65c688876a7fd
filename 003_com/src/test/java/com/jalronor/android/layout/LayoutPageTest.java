package com.jalronor.android.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnovio.android.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A server layout document becomes a view tree whose clicks run their view scripts. */
@RunWith(RobolectricTestRunner.class)
public class LayoutPageTest {
	private static Activity activity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utility.setContext(activity);
		return activity;
	}

	@Test
	public void documentBuildsEveryChildAndReadsItsInstructions() {
		LayoutLoader page = new LayoutLoader(activity(), "<?moli cache=\"0\"?><FrameLayout android:layout_width=\"960px\">"
				+ "<TextView android:text=\"first\"/><TextView android:text=\"last\" android:focusable=\"true\" moli:focused=\"true\"/></FrameLayout>");
		assertEquals(2, ((ViewGroup) page.getRootView()).getChildCount());
		assertEquals("last", ((TextView) page.getFirstFocusView()).getText().toString());
		assertFalse(page.isCacheEnabled());
	}

	@Test
	public void textColourWithoutPressedSelectedOrEnabledColourUsesTheNormalColour() {
		LayoutLoader page = new LayoutLoader(activity(), "<FrameLayout>"
				+ "<TextView android:text=\"t\" android:textColor=\"normalColor=#ffffff&amp;focusedColor=#ff0000\"/></FrameLayout>");
		assertEquals(0xffffffff, ((TextView) ((ViewGroup) page.getRootView()).getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void clickRunsItsScriptAndReturnFalseKeepsTheLinkClosed() {
		Activity activity = activity();
		LayoutLoader page = new LayoutLoader(activity, "<FrameLayout>"
				+ "<Button android:id=\"@+id/stay\" moli:goto=\"moli://app.example/metro\" moli:onClick=\"return false\"/>"
				+ "<Button android:id=\"@+id/close\" moli:onClick=\"close()\"/></FrameLayout>");
		activity.setContentView(page.getRootView());
		page.getRootView().findViewById(LayoutParser.getViewId("@+id/stay")).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		page.getRootView().findViewById(LayoutParser.getViewId("@+id/close")).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backgroundNamingAMissingDrawableStillBuildsThePage() {
		LayoutLoader page = new LayoutLoader(activity(), "<FrameLayout moli:background=\"normalDrawable=local:no_such_drawable\">"
				+ "<TextView android:text=\"shown\"/></FrameLayout>");
		assertEquals(1, ((ViewGroup) page.getRootView()).getChildCount());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void buttonTextSizeIsTheScaledPixelSize() {
		LayoutLoader page = new LayoutLoader(activity(), "<FrameLayout><Button android:textSize=\"30px\" android:text=\"OK\"/></FrameLayout>");
		Button button = (Button) ((ViewGroup) page.getRootView()).getChildAt(0);
		assertEquals(LayoutParser.parsePx("30px"), button.getTextSize(), 0.5f);
	}
}
