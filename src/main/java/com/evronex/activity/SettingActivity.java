/*
 * Settings screen built from preference_setting. It checks edits to two numeric text preferences
 * before they are stored and keeps each summary line showing the current value. baseWords accepts
 * any digit string; rankLimitNum must also lie between 5 and 100. The checkTTS item asks for
 * confirmation and then starts the platform's TTS data check with request code 10.
 * onActivityResult then either initializes TtsUtil or opens the TTS data installer and shows an
 * error toast.
 */
package com.evronex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.evronex.Constant;
import com.evronex.R;
import com.evronex.util.TtsUtil;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends PreferenceActivity implements Constant {
	/**
	 * Default shared preferences, the store this preference screen writes to; read by
	 * refreshSettingValueText.
	 */
	private SharedPreferences setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
		addPreferencesFromResource(R.xml.preference_setting);
		// baseWords
		EditTextPreference basePref = (EditTextPreference) findPreference("baseWords");
		basePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference p, Object newValue) {
				boolean result = false;
				// The pattern \d+ rejects empty input, signs and decimals; returning false leaves
				// the stored value unchanged.
				if (newValue.toString().matches("\\d+")) {
					((EditTextPreference) p).setSummary("每日背诵单词数目: " + newValue);
					result = true;
				} else {
					Toast.makeText(getBaseContext(), "输入字符非法", Toast.LENGTH_LONG).show();
				}
				return result;
			}
		});

		// rankLimitNum
		EditTextPreference rankPref = (EditTextPreference) findPreference("rankLimitNum");
		rankPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference p, Object newValue) {
				boolean result = false;
				if (newValue.toString().matches("\\d+")) {
					try {
						// A digit string too long for an int makes valueOf throw; the empty catch
						// then rejects the value with no toast.
						Integer limit = Integer.valueOf(newValue.toString());
						// Bounds are inclusive: 5 and 100 are accepted, while 4 or 150 are refused
						// with a toast.
						if (limit > 100) {
							Toast.makeText(getBaseContext(), "输入数值过大,最大为100", Toast.LENGTH_LONG).show();
						} else if (limit < 5) {
							Toast.makeText(getBaseContext(), "输入数值过小,最小为5", Toast.LENGTH_LONG).show();
						} else {
							((EditTextPreference) p).setSummary("排行显示数目: " + newValue);
							result = true;
						}
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(getBaseContext(), "输入字符非法", Toast.LENGTH_LONG).show();
				}
				return result;
			}
		});

		// check tts
		Preference p = findPreference("checkTTS");
		p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(SettingActivity.this).setTitle("注意")
						.setMessage("部分手机检查安装语音时可能会出错，如果出错，请自行下载 讯飞语音 等语音包。")
						.setPositiveButton("确定检查", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkAndDownloadTTS();
							}
						}).setNegativeButton("取消", null).show();

				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}

	private void checkAndDownloadTTS() {
		Intent checkIntent = new Intent();
		checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
		// Request code 10 must match the check in onActivityResult.
		startActivityForResult(checkIntent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			switch (resultCode) {
			// Only a pass returns early; every other result reaches the failure log and toast
			// after the switch.
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS: //success, create the TTS instance
				TtsUtil.init(this);
				Log.i("tts", "TTS Engine is installed!");
				Toast.makeText(this, "语音功能正常.", Toast.LENGTH_SHORT).show();
				return;
			// These three cases log and then fall through into the FAIL case, so they also open
			// the installer.
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA: //missing data, install it
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				Log.i("tts", "Need language stuff:" + resultCode);
			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
				Intent dataIntent = new Intent();
				dataIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
				startActivity(dataIntent);
				break;
			// Unknown result codes skip the installer but still get the failure log and toast.
			default:
				break;
			}
			Log.i("tts", "Got a failure. TTS apparently not available");
			Toast.makeText(this, "语音功能异常。如果安装出错请自行安装 讯飞语音 等语音包。", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Summaries are rebuilt on each resume so they match the stored values.
		refreshSettingValueText();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void refreshSettingValueText() {
		// The defaults 20 and 5 are shown while nothing has been stored yet.
		Preference basePref = findPreference("baseWords");
		((EditTextPreference) basePref).setSummary("每日背诵单词数目: " + setting.getString("baseWords", "20"));

		Preference rankPref = findPreference("rankLimitNum");
		((EditTextPreference) rankPref).setSummary("排行显示数目: " + setting.getString("rankLimitNum", "5"));
	}
}
