/*
 * Shows a splash screen while starting the analytics, backend, push and ad SDKs, then hands over
 * to MainActivity. While WiFi is enabled and more than a day has passed since the last refresh,
 * word data is reloaded on a background thread and the refresh time is stored in CET settings.
 * Credits are synced on every launch. The screen shows a welcome text from online config, the app
 * version after the title, and the days left until the exam date. A Timer opens MainActivity after
 * waitTime milliseconds and finishes this activity, and onDestroy cancels that Timer.
 */
package com.evronex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.Bmob;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.util.CreditsUtil;
import com.evronex.util.WordUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

public class PreludeActivity extends Activity implements Constant {

	private TextView welcomeText;

	private TextView titleVersionText;
	private TextView leftdaysTextView;// 剩余天数
	private LinearLayout leftdayText;// 剩余天数文字描述

	/**
	 * Delay in milliseconds before the Timer moves on to MainActivity.
	 */
	private int waitTime = 2000;
	/**
	 * Kept as a field so onDestroy can cancel the pending switch.
	 */
	private Timer timer;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prelude);

		// 友盟
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);

		// BMob后端云
		Bmob.initialize(getApplicationContext(), "YOUR_BMOB_APP_ID");
		BmobPush.startWork(getApplicationContext(), "YOUR_BMOB_APP_ID");

		// 有米广告
		AdManager.getInstance(getApplicationContext()).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
		OffersManager.getInstance(getApplicationContext()).onAppLaunch();

		// 只在WiFi开启时更新单词数据
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled()) {
			// 一天只更新一次单词
			float uploadWordsTime = CET.getSettings().getFloat("uploadWordTime", 0);
			// 24 * 3600 * 1000 is 86,400,000 ms, one day, which still fits in an int.
			if (System.currentTimeMillis() - uploadWordsTime > 24 * 3600 * 1000) {
				waitTime = 2000;
				new Thread(new Runnable() {
					@Override
					public void run() {
						WordUtil.initWords();
					}
				}).start();
				// The time is saved as soon as the thread starts, not when initWords ends, so the
				// next refresh waits a day either way.
				CET.getSettings().edit().putFloat("uploadWordTime", System.currentTimeMillis()).commit();
			}
		}
		CreditsUtil.syncCredits();

		welcomeText = (TextView) findViewById(R.id.welcome);
		welcomeText.setText(MobclickAgent.getConfigParams(this, "welcome") + "");

		// 距离考试日剩余天数
		leftdaysTextView = (TextView) findViewById(R.id.leftdays);
		leftdayText = (LinearLayout) findViewById(R.id.leftdayText);

		titleVersionText = (TextView) findViewById(R.id.titleVersionName);
		try {
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			String titleText = titleVersionText.getText().toString();
			if (versionName != null) {
				// The version is appended to whatever title text the layout already holds.
				titleVersionText.setText(titleText + versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, hence
		// the subtractions; if this date has already passed, the later one below is used instead.
		long cetdate = new Date(2014 - 1900, 12 - 1, 20, 0, 0, 0).getTime();
		long today = Calendar.getInstance().getTime().getTime();
		if (cetdate - today < 0) {
			cetdate = new Date(2015 - 1900, 6 - 1, 13, 0, 0, 0).getTime();
		}
		long leftday = cetdate - today;

		// If both dates have passed, only the description is hidden; the number is still set
		// below.
		if (leftday < 0) {
			leftdayText.setVisibility(View.INVISIBLE);
		}
		// Integer division drops the fraction, so 129,600,000 ms left (1.5 days) shows as 1.
		leftday = leftday / (24 * 3600 * 1000);
		leftdaysTextView.setText(leftday + "");

		// 设置启动程序移往主页延迟
		timer = new Timer();
		TimerTask transTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the main thread.
				Intent intent = new Intent().setClass(PreludeActivity.this, MainActivity.class);
				startActivity(intent);
				PreludeActivity.this.finish();
			}
		};
		timer.schedule(transTask, waitTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash early keeps the main screen from opening.
		timer.cancel();
	}

}
