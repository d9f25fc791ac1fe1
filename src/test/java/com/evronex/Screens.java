package com.evronex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evronex.activity.MainActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: starting the main screen as the splash does, switching its tabs, running
 * posted work and waiting for background threads, and reading the texts a screen shows.
 */
public class Screens {

	/** Starts MainActivity and waits until CET has signed up the app's user. */
	public static MainActivity startMain() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CET.getCetUser() != null && CET.getCetUser().getObjectId() != null;
			}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Selects tab 0 (Community), 1 (Exam) or 2 (Track). */
	public static void selectTab(MainActivity main, int index) {
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		idle();
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Collects the rows of a backend query; subclass it anonymously so the stand-in sees the row class. */
	static class Rows<T> extends FindListener<T> {
		List<T> rows;

		List<T> find(BmobQuery<T> query) {
			query.findObjects(CET.getContext(), this);
			idle();
			return rows;
		}

		@Override
		public void onSuccess(List<T> list) {
			rows = list;
		}

		@Override
		public void onError(int code, String msg) {
			throw new AssertionError(msg);
		}
	}

	/** Runs the main looper and waits (5 s at most) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached in 5 s");
	}

	/** The texts of the shown TextViews (buttons included) under a view, each in brackets. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Draws the activity's window into a PNG file (the test class needs native graphics). */
	public static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + path);
	}
}
