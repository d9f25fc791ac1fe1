/*
 * Runs the launcher splash activity, waits past its delay, and checks that it starts MainActivity
 * and finishes itself. It then starts MainActivity with that same intent and checks the action
 * bar, which has three tabs with the middle one selected. The texts of both screens are printed to
 * standard output, and the main screen is saved as an image.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.evronex.activity.MainActivity;
import com.evronex.activity.PreludeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README runs it: the launcher splash, then the main screen on its Exam tab.
 * Prints what the screens show and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void splashOpensMainScreenOnExamTab() throws Exception {
		PreludeActivity prelude = Robolectric.buildActivity(PreludeActivity.class).setup().get();
		System.out.println("Splash: " + Screens.texts(prelude.getWindow().getDecorView()));
		assertEquals("欢迎使用CET背单词", ((TextView) prelude.findViewById(R.id.welcome)).getText().toString());
		assertEquals("CET背单词 版本 1.0", ((TextView) prelude.findViewById(R.id.titleVersionName)).getText().toString());
		// both exam days (2014-12-20, 2015-06-13) are past: the days-left label is hidden
		assertEquals(View.INVISIBLE, prelude.findViewById(R.id.leftdayText).getVisibility());
		// Real time is slept before idling, so the splash's delayed switch is due when
		// Screens.idle runs the looper.
		Thread.sleep(2500);
		Screens.idle();
		Intent next = shadowOf(prelude).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prelude.isFinishing());

		// Starting MainActivity from the captured intent gives it exactly what the splash sent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Screens.idle();
		ActionBar bar = main.getSupportActionBar();
		System.out.println("Title: " + bar.getTitle() + " | subtitle: " + bar.getSubtitle()
				+ " | tabs: " + bar.getTabCount() + " | selected tab: " + bar.getSelectedNavigationIndex());
		System.out.println("Screen: " + Screens.texts(main.getWindow().getDecorView()));
		assertEquals(3, bar.getTabCount());
		assertEquals("CET背单词(四级英语词汇)", main.getTitle().toString());
		// Index 1 is the middle of the three tabs, the Exam tab that the start button belongs to.
		assertEquals(1, bar.getSelectedNavigationIndex());
		assertTrue(main.findViewById(R.id.startNewTest).isShown());

		Screens.screenshot(main, "target/app-start.png");
	}
}
