/*
 * Runs a BaseUpdateCheckActivity subclass under Robolectric against a local HttpServer whose
 * answer depends only on the request path. The server starts before each test and is stopped after
 * it. Each check goes through ask, which points the activity at a path, starts the check and waits
 * until the activity either continues or shows a dialog. The tests cover four outcomes: an offered
 * update that can be declined or downloaded, a blank answer, a 500 status, and an unreachable
 * server.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;

import com.evronex.Screens;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** How the loading screen's update check treats the server's answer (a local server on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class BaseUpdateCheckActivityTest {

	/**
	 * Counts calls to doAfterVersionCheck, so a test can tell that the activity moved on instead
	 * of offering an update.
	 */
	public static class Check extends BaseUpdateCheckActivity {
		int continued;

		@Override
		public void doAfterVersionCheck() {
			continued++;
		}
	}

	private HttpServer server;
	private String base;
	private Check check;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound,
		// so the URL that "/newer" serves points back at this server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// For "/newer" the body is two spaces, base + "/app.apk" and a newline, so the
				// download URL asserted later must come out trimmed. "/none" is a lone newline,
				// and every other path gets "build 99".
				byte[] body = (path.equals("/newer") ? "  " + base + "/app.apk\n" : path.equals("/none") ? "\n" : "build 99").getBytes("UTF-8");
				// "/broken" still sends the "build 99" body, but with status 500.
				exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		check = Robolectric.buildActivity(Check.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the check against the path until it continues or offers the update. */
	private AlertDialog ask(String path) throws Exception {
		// Snapshot of the counter, so ask also works when it is called several times in one test.
		final int before = check.continued;
		check.setUrl(base + path + "?Type=offical&VersionCode=1");
		check.checkUpdateVersion();
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// A dismissed dialog from an earlier ask may still be the latest one, so only a
				// showing dialog ends the wait.
				return check.continued > before || dialog != null && dialog.isShowing();
			}
		});
		// Null means the activity continued. Otherwise the offer dialog is returned.
		return check.continued > before ? null : ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerBuildIsOfferedLaterContinuesUpdateDownloads() throws Exception {
		AlertDialog offer = ask("/newer");
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		assertEquals(0, check.continued);
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals(1, check.continued);

		// Accepting queues a download but does not continue, so the count stays at 1 from the
		// declined offer.
		ask("/newer").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(1, check.continued);
		DownloadManager downloads = (DownloadManager) check.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(base + "/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertEquals("正在下载新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyAnswerOrFailureContinues() throws Exception {
		assertNull(ask("/none"));
		assertEquals(1, check.continued);
		assertNull(ask("/broken"));
		assertEquals(2, check.continued);
		// Once the server is stopped, the third check cannot connect, yet it still continues and
		// no dialog was ever recorded in this test.
		server.stop(0);
		assertNull(ask("/newer"));
		assertEquals(3, check.continued);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
