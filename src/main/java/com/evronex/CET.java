package com.evronex;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.evronex.database.SQLite;
import com.evronex.entity.com.CetInstallation;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.exam.Dic;
import com.evronex.reciever.ReciteTimeReceiver;
import com.evronex.util.FunctionsUtil;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * The Application: holds the app-wide context, settings, database, selected dictionaries and
 * the signed-in user. Each device gets its own account, created at first start.
 */
public class CET extends Application {
	private static final String TAG = "CET";
	private static final String KEY_INSTALLATION_SAVED = "installationSaved";

	/** Whether ads are shown; read when the fragments are constructed. */
	public static boolean hasAd = true;

	private static Context context;
	private static SharedPreferences settings;
	private static SQLite sqLite;
	private static List<Dic> dics;
	private static volatile CetUser user;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		sqLite = SQLite.getInstance(context);

		Bmob.initialize(context, "YOUR_BMOB_APP_ID");
		initUser();
		FunctionsUtil.initFunctions(context);
		scheduleReciteReminder();
	}

	public static Context getContext() {
		return context;
	}

	public static SharedPreferences getSettings() {
		return settings;
	}

	public static SQLite getSqLite() {
		return sqLite;
	}

	/** The selected dictionaries; null until setDics is called. */
	public static List<Dic> getDics() {
		return dics;
	}

	public static void setDics(List<Dic> dics) {
		CET.dics = dics;
	}

	/** The signed-in user; null until it is known. */
	public static CetUser getCetUser() {
		return user;
	}

	/**
	 * Uses the account signed in on this device, or signs up a new one named "CETer".
	 */
	private void initUser() {
		CetUser current = BmobUser.getCurrentUser(context, CetUser.class);
		if (current != null) {
			user = current;
			saveInstallation();
			return;
		}
		final CetUser newUser = new CetUser();
		newUser.setUsername("CETer_" + UUID.randomUUID().toString().replace("-", ""));
		newUser.setPassword(UUID.randomUUID().toString());
		newUser.setAlias("CETer");
		newUser.signUp(context, new SaveListener() {
			@Override
			public void onSuccess() {
				user = newUser;
				saveInstallation();
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.w(TAG, "sign-up failed|" + code + "|" + msg);
			}
		});
	}

	/**
	 * Links this device to the user once, so that messages can be pushed to it.
	 */
	private void saveInstallation() {
		if (settings.getBoolean(KEY_INSTALLATION_SAVED, false))
			return;
		CetInstallation installation = new CetInstallation(context);
		installation.setUser(user);
		installation.save(context, new SaveListener() {
			@Override
			public void onSuccess() {
				settings.edit().putBoolean(KEY_INSTALLATION_SAVED, true).commit();
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.w(TAG, "installation not saved|" + code + "|" + msg);
			}
		});
	}

	/**
	 * Broadcasts to ReciteTimeReceiver once a day, from the next 20:00 on.
	 */
	private void scheduleReciteReminder() {
		Calendar first = Calendar.getInstance();
		first.set(Calendar.HOUR_OF_DAY, 20);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		if (first.getTimeInMillis() <= System.currentTimeMillis())
			first.add(Calendar.DAY_OF_MONTH, 1);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				new Intent(context, ReciteTimeReceiver.class), 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, first.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}
}
