/*
 * Runs the loading screen and waits until it starts DemoActivity, then builds that screen with the
 * same intent. It prints both screens' texts and each of the six menu rows, and saves a screenshot
 * of the menu. NATIVE graphics mode makes the screenshot render real pixels.
 */
package com.ui.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evronex.Screens;
import com.evronex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The demos' start, as the README runs it: the loading screen with its update check, then the demo
 * menu. Prints what the screens show and writes target/demo-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStartTest {

	@Test
	public void loadingScreenOpensDemoMenu() throws Exception {
		LoadingCheckActivity loading = Robolectric.buildActivity(LoadingCheckActivity.class).setup().get();
		System.out.println("Loading screen: " + Screens.texts(loading.getWindow().getDecorView()));
		Intent next = null;
		// Up to 50 rounds of 100 ms, about five seconds. Each round lets real time pass and then
		// idles the main looper so work posted to it can run.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = shadowOf(loading).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());

		// The demo screen is built with the started intent, as the loading screen sent it.
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, next).setup().get();
		ListView list = (ListView) demo.findViewById(R.integer.abc_max_action_buttons);
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("Row " + i + ": " + list.getAdapter().getItem(i));
		}
		Screens.screenshot(demo, "target/demo-start.png");
	}
}
