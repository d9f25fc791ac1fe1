/*
 * Sets up the base update-check loading screen, then runs the version check. It supplies the
 * background, the check URL, the app-name color and the version label before calling
 * super.onCreate. It then builds the view and animation, and checks for updates only when the
 * network is available. Once the check completes it opens DemoActivity and closes itself.
 */
package com.ui.demo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.evronex.R;
import com.ui.BaseUpdateCheckActivity;
import com.util.App;
import com.util.XLog;

public class LoadingCheckActivity extends BaseUpdateCheckActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These setters run before super.onCreate, so the values are in place when the base
		// onCreate executes.
		super.changeIndexBackgroundRes(R.drawable.abc_ab_stacked_solid_dark_holo);
		// An empty type string falls back to Type=offical. For example, type "test" with version
		// code 5 appends "&Type=test&VersionCode=5".
		if (!TextUtils.isEmpty(getString(R.color.abc_search_url_text_selected))) {
			String url = getString(R.color.abc_search_url_text_normal) + "&Type=" + getString(R.color.abc_search_url_text_selected) + "&VersionCode=" + App.getVersionCode(getApplicationContext());
			super.setUrl(url);
		} else {
			String url = getString(R.color.abc_search_url_text_normal) + "&Type=" + "offical" + "&VersionCode=" + App.getVersionCode(getApplicationContext());
			super.setUrl(url);
		}
		super.setLoadingAppNameColor(Color.rgb(23, 116, 157));
		// A type of "test" marks the label as a beta, so version name "1.2" is shown as "1.2Beta".
		if (getString(R.color.abc_search_url_text_selected).equals("test")) {
			super.setLoadingVersion(App.getVersionName(this) + "Beta");
		} else {
			super.setLoadingVersion(App.getVersionName(this));
		}
		super.onCreate(savedInstanceState);
		XLog.i("TestActivity", "TestActivity");
		setContentView(getView(this));
		initView();
		initAnimation();
		if (checkNetwork(this)) {
			checkUpdateVersion();
		} else {
			noNetwork();
		}
	}

	@Override
	public void doAfterVersionCheck() {
		super.doAfterVersionCheck();
		Intent intent = new Intent(this, DemoActivity.class);
		startActivity(intent);
		// Finishing removes the loading screen from the back stack, so Back from the demo does not
		// return to it.
		finish();
	}

	@Override
	public void dealReceive(Context context, Intent intent) {
		super.dealReceive(context, intent);
	}
}
