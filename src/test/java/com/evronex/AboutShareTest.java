/*
 * Drives the main screen's options menu under Robolectric and reads the dialogs it opens through
 * ShadowAlertDialog. The about test checks the dialog's title and message, then that its negative
 * button reaches the feedback agent, seen as one log entry under that tag. The share test walks
 * from the QR-code dialog to the app-info dialog and back. At each step it checks the WebView's
 * loaded page or URL and that the asset it refers to exists.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.evronex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27 (about dialog) and 28 (share dialogs), from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutShareTest {

	@Test
	public void aboutShowsDefaultTextAndSendsSuggestionsToFeedback() throws Exception {
		MainActivity main = Screens.startMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于软件", shadowOf(about).getTitle().toString());
		assertEquals("作者Demo_Author\n欢迎提供意见\n\n如想加入本应用的制作亦可联系", shadowOf(about).getMessage().toString());
		// The feedback tag has no log before the click, so the single entry counted afterwards
		// comes from the button.
		assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());
		assertEquals("发送建议", about.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals(1, ShadowLog.getLogsForTag("FeedbackAgent").size());
	}

	@Test
	public void qrCodeAndAppInfoDialogsSwitchToEachOther() throws Exception {
		MainActivity main = Screens.startMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
		assertEquals("正在读取二维码...", ShadowToast.getTextOfLatestToast());
		AlertDialog qrCode = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("应用二维码：", shadowOf(qrCode).getTitle().toString());
		String page = shadowOf((WebView) shadowOf(qrCode).getView()).getLastLoadDataWithBaseURL().data;
		assertEquals("<html><center><img src=\"file:///android_asset/qrcode.png\"></html>", page);
		// open throws if the asset is missing; read() returns the first byte or -1 on an empty
		// file, so > 0 shows a present, nonempty asset.
		assertTrue(main.getAssets().open("qrcode.png").read() > 0);

		assertEquals("查看应用信息", qrCode.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		qrCode.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals("正在读取应用信息...", ShadowToast.getTextOfLatestToast());
		AlertDialog appInfo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("应用信息：", shadowOf(appInfo).getTitle().toString());
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) shadowOf(appInfo).getView()).getLastLoadedUrl());
		assertTrue(main.getAssets().open("about.html").read() > 0);

		assertEquals("查看二维码", appInfo.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		appInfo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Going back builds a new QR-code dialog instead of reshowing the first, and that new
		// dialog must be showing.
		assertNotSame(qrCode, again);
		assertEquals("应用二维码：", shadowOf(again).getTitle().toString());
		assertTrue(again.isShowing());
	}
}
