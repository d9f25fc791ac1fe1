package com.ui.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.evronex.Screens;
import com.evronex.R;

import java.io.File;
import java.io.FileOutputStream;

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
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = shadowOf(loading).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());

		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, next).setup().get();
		ListView list = (ListView) demo.findViewById(R.integer.abc_max_action_buttons);
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("Row " + i + ": " + list.getAdapter().getItem(i));
		}
		View root = demo.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target/demo-start.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/demo-start.png");
	}
}
