/*
 * Runs a loading screen that builds its own views, fetches a short text answer on a worker thread,
 * and either continues to doAfterVersionCheck or offers an update. Accepting the update enqueues
 * the build with DownloadManager, and the completion broadcast opens the file for installation.
 * Declining, an empty answer and a failed download all continue to doAfterVersionCheck. getView
 * must run before initView and initAnimation, because it creates the views they use, and
 * checkUpdateVersion needs setUrl first.
 */
package com.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loading screen that asks a URL whether a newer build exists. The answer is the address of the
 * newer build, or empty when there is none. The subclass continues in doAfterVersionCheck().
 * The setters only store values, so they may be called before onCreate.
 */
public class BaseUpdateCheckActivity extends Activity {
	private static final String APK_MIME = "application/vnd.android.package-archive";

	private int backgroundRes;
	private String url;
	private int appNameColor = Color.BLACK;
	private String version = "";

	private LinearLayout rootView;
	private TextView appNameView;
	private TextView versionView;
	/**
	 * -1 means nothing has been enqueued yet; dealReceive compares each broadcast's id against
	 * this value and ignores the downloads of others.
	 */
	private long downloadId = -1;

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealReceive(context, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is unregistered in onDestroy, so a subclass overriding onCreate must call
		// super; otherwise unregisterReceiver throws IllegalArgumentException.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	public void changeIndexBackgroundRes(int drawableRes) {
		backgroundRes = drawableRes;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLoadingAppNameColor(int color) {
		appNameColor = color;
	}

	public void setLoadingVersion(String version) {
		this.version = version;
	}

	public View getView(Context context) {
		rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setGravity(Gravity.CENTER);
		appNameView = new TextView(context);
		appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		rootView.addView(appNameView);
		versionView = new TextView(context);
		versionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rootView.addView(versionView);
		return rootView;
	}

	public void initView() {
		// 0 means no background was set, which keeps the layout's default.
		if (backgroundRes != 0) {
			rootView.setBackgroundResource(backgroundRes);
		}
		appNameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
		appNameView.setTextColor(appNameColor);
		versionView.setText(version);
	}

	public void initAnimation() {
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(1000);
		rootView.startAnimation(fadeIn);
	}

	public boolean checkNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, and a network that exists but is
		// not connected also gives false.
		return info != null && info.isConnected();
	}

	/** Asks the URL off the main thread; any failure counts as "no newer build". */
	public void checkUpdateVersion() {
		new Thread() {
			@Override
			public void run() {
				// The fetch runs on this worker thread because network I/O is not allowed on the
				// main thread; runOnUiThread hands the result back, since the dialog and the hook
				// must run on the UI thread.
				final String answer = fetchAnswer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// fetchAnswer never returns null, so this length test alone decides
						// between offering an update and continuing.
						if (answer.length() > 0) {
							showUpdateDialog(answer);
						} else {
							doAfterVersionCheck();
						}
					}
				});
			}
		}.start();
	}

	private String fetchAnswer() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// A connect or read that stalls for 5000 ms throws, and the catch below turns that
			// into an empty answer.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "";
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder answer = new StringBuilder();
				String line;
				// Lines are joined without separators, so "ab" and "cd" give "abcd" before
				// trimming.
				while ((line = reader.readLine()) != null) {
					answer.append(line);
				}
				reader.close();
				return answer.toString().trim();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any exception, including a MalformedURLException from an unset url, yields the empty
			// answer.
			return "";
		}
	}

	private void showUpdateDialog(final String apkUrl) {
		// The dialog is not cancelable, so the screen waits for one of the two buttons; the
		// positive one downloads and does not continue, and the negative one continues at once.
		new AlertDialog.Builder(this)
				.setTitle("发现新版本")
				.setMessage("是否下载并安装新版本？")
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(apkUrl);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doAfterVersionCheck();
					}
				})
				.show();
	}

	private void download(String apkUrl) {
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setTitle(getApplicationInfo().loadLabel(getPackageManager()));
		request.setMimeType(APK_MIME);
		// enqueue returns at once while the download runs in the background; the id is kept for
		// dealReceive.
		downloadId = manager.enqueue(request);
		Toast.makeText(this, "正在下载新版本", Toast.LENGTH_SHORT).show();
	}

	public void noNetwork() {
		Toast.makeText(this, "网络不可用，跳过版本检查", Toast.LENGTH_SHORT).show();
		doAfterVersionCheck();
	}

	/** Hook: called on the main thread once the version check is over. */
	public void doAfterVersionCheck() {
	}

	/** Opens the finished download for installation; a failed download continues instead. */
	public void dealReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// -1 is the default when the broadcast carries no id.
		if (id == -1 || id != downloadId) {
			return;
		}
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// getUriForDownloadedFile returns null when the download did not succeed.
		Uri uri = manager.getUriForDownloadedFile(id);
		if (uri == null) {
			doAfterVersionCheck();
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, APK_MIME);
		// Lets the installer read the content URI that DownloadManager returns.
		install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(install);
	}
}
