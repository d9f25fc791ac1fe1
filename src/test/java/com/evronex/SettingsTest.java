/*
 * Opens SettingActivity through the intent that MainActivity starts for its settings menu item.
 * Checks how the screen validates number entries and how it handles each result of the speech
 * engine check. enter() taps a preference row, types into its dialog and presses OK. It returns
 * only that press's toast, so null means the entry was accepted and a message means it was
 * refused.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.evronex.activity.MainActivity;
import com.evronex.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 29: the settings screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The toast expected for both missing speech data and an unknown check result.
	 */
	private static final String TTS_FAILED = "语音功能异常。如果安装出错请自行安装 讯飞语音 等语音包。";

	private SettingActivity open() throws Exception {
		MainActivity main = Screens.startMain();
		// Each open() starts a new MainActivity and builds a new SettingActivity from the intent
		// it starts.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		Screens.idle();
		return settings;
	}

	@Test
	public void numbersAreCheckedBeforeTheyAreStored() throws Exception {
		SettingActivity a = open();
		EditTextPreference base = (EditTextPreference) a.findPreference("baseWords");
		EditTextPreference rank = (EditTextPreference) a.findPreference("rankLimitNum");
		// Defaults before any entry: 20 daily words, 5 ranking rows, reminder checked.
		assertEquals("每日背诵单词数目: 20", base.getSummary());
		assertEquals("排行显示数目: 5", rank.getSummary());
		assertTrue(((CheckBoxPreference) a.findPreference("isNotic")).isChecked());

		assertNull(enter(a, "baseWords", "35"));
		assertEquals("每日背诵单词数目: 35", base.getSummary());
		// Non-digit or empty input is refused as illegal characters, and 35 stays stored.
		assertEquals("输入字符非法", enter(a, "baseWords", "3a"));
		assertEquals("输入字符非法", enter(a, "baseWords", ""));
		assertEquals("35", base.getText());

		// The bounds 5 and 100 are accepted, and 4 or 101 are refused with the limit named; the
		// eleven-digit entry, past the int range, gives no toast and leaves 100 stored.
		assertNull(enter(a, "rankLimitNum", "5"));
		assertNull(enter(a, "rankLimitNum", "100"));
		assertEquals("排行显示数目: 100", rank.getSummary());
		assertEquals("输入数值过小,最小为5", enter(a, "rankLimitNum", "4"));
		assertEquals("输入数值过大,最大为100", enter(a, "rankLimitNum", "101"));
		assertNull(enter(a, "rankLimitNum", "99999999999"));
		assertEquals("100", rank.getText());

		// the summaries read the stored values back on resume
		SettingActivity again = open();
		assertEquals("每日背诵单词数目: 35", again.findPreference("baseWords").getSummary());
		assertEquals("排行显示数目: 100", again.findPreference("rankLimitNum").getSummary());
	}

	@Test
	public void speechCheckHandlesEachResult() throws Exception {
		SettingActivity a = open();
		click(a, "checkTTS");
		// The warning dialog must be confirmed before the check activity starts with request code
		// 10.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注意", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		ShadowActivity shadow = shadowOf(a);
		ShadowActivity.IntentForResult check = shadow.getNextStartedActivityForResult();
		assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.intent.getAction());
		assertEquals(10, check.requestCode);
		// Cleared so that later assertions see only activities started by each result.
		shadow.clearNextStartedActivities();

		// A pass toasts and starts nothing, missing data also starts the installer, and result 99
		// only toasts.
		shadow.receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertEquals("语音功能正常.", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());

		shadow.callOnActivityResult(10, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, null);
		assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", shadow.getNextStartedActivity().getAction());
		assertEquals(TTS_FAILED, ShadowToast.getTextOfLatestToast());

		// Reset so that the failure toast checked below comes from the result 99 call.
		ShadowToast.reset();
		shadow.callOnActivityResult(10, 99, null);
		assertNull(shadow.getNextStartedActivity());
		assertEquals(TTS_FAILED, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the preference's row. */
	private static void click(SettingActivity a, String key) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				// The row's view is built from the adapter, and every row whose key matches is
				// clicked.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		Screens.idle();
	}

	/** Types the text into the preference's dialog and presses OK; returns the toast, if any. */
	private static String enter(SettingActivity a, String key, String text) {
		click(a, key);
		((EditTextPreference) a.findPreference(key)).getEditText().setText(text);
		// Reset after typing and before OK, so a null return means this press showed no toast.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
