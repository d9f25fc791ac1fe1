/*
 * Checks how DicUtil stores and parses the chosen dictionary indexes, and how SQLite.onCreate
 * fills a new database from asset files. The import test writes a zip of asset entries, exposes it
 * through an AssetManager inside a wrapping context, and swaps that context into the shared helper
 * by reflection for the one onCreate call. Each table is then read back as bracketed rows, so its
 * whole content is compared as a single string.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evronex.database.SQLite;
import com.evronex.util.DicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved dictionary choice and the import of the dictionary assets. */
@RunWith(RobolectricTestRunner.class)
public class DicRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void dicRecordRoundTrip() {
		// With nothing saved the indexes are a single 0, as they are again after a record holding
		// only "#"; a trailing "#" adds no entry.
		assertEquals("[0]", Arrays.toString(DicUtil.getDicIndexes(app)));
		DicUtil.saveDicRecord(app, "1#2#");
		assertEquals("[1, 2]", Arrays.toString(DicUtil.getDicIndexes(app)));
		DicUtil.saveDicRecord(app, "0#2");
		assertEquals("[0, 2]", Arrays.toString(DicUtil.getDicIndexes(app)));
		DicUtil.saveDicRecord(app, "#");
		assertEquals("[0]", Arrays.toString(DicUtil.getDicIndexes(app)));
	}

	@Test
	public void onCreateImportsWordAndPhraseAssets() throws Exception {
		// an app whose assets hold one word and one phrase dictionary
		File apk = new File(app.getCacheDir(), "dics.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// The expected diclist row for TW has a dicName other than this entry's last "#" part,
		// while the row for TP keeps its entry's last part.
		zip.putNextEntry(new ZipEntry("assets/dics/TW#w#default1"));
		// The bytes are GBK. In the expected rows, the empty field between 甲 and 乙 becomes one
		// space, the whitespace-only line and "lonely" (no tab) give no rows, and beta therefore
		// gets wordindex 1.
		zip.write("alpha\t甲\t\t乙\n\t \t\nlonely\nbeta\t贝塔\n".getBytes("GBK"));
		zip.putNextEntry(new ZipEntry("assets/dics/TP#p#自编短语"));
		zip.write("look\t\tafter\t照顾\n".getBytes("GBK"));
		zip.close();
		// The AssetManager constructor and addAssetPath are reached by reflection so the zip can
		// be added as an asset path.
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		Context context = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};

		SQLite helper = CET.getSqLite();
		// The helper comes from CET and is shared, so the finally block puts its context back even
		// when onCreate throws.
		Field field = SQLite.class.getDeclaredField("context");
		field.setAccessible(true);
		Object appContext = field.get(helper);
		field.set(helper, context);
		// A null path makes an in-memory database that starts with no tables.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try {
			helper.onCreate(db);
		} finally {
			field.set(helper, appContext);
		}
		assertEquals("[TP|自编短语|p|local][TW|四级英语词汇|w|local]",
				rows(db, "select name, dicName, type, dicFile from diclist order by name"));
		assertEquals("[TP|0|look after|照顾][TW|0|alpha|甲 乙][TW|1|beta|贝塔]",
				rows(db, "select dicname, wordindex, english, chinese from dic order by dicname, wordindex"));
		// The query fails unless both tables exist, and its count is the product of their row
		// counts.
		assertEquals("[0]", rows(db, "select count(*) from dailyrecords, message"));
		assertTrue(app.getSharedPreferences("sqlite", 0).getBoolean("hasInit", false));
		db.close();
	}

	/**
	 * Columns are read with getString and joined by "|", one "[...]" per row; an empty result
	 * gives "".
	 */
	private static String rows(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append('[');
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			sb.append(']');
		}
		c.close();
		return sb.toString();
	}
}
