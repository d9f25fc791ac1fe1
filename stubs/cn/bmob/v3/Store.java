// Stand-in for the Bmob backend SDK (cn.bmob.v3): the on-device table store behind the other stand-in classes.
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetServerTimeListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * All tables in one JSON file in the app's files directory: {table: {objectId: row}}. A new store
 * starts from the server-side catalogue in seed.json. A pointer column holds
 * {"__type":"Pointer","className":table,"objectId":id}. All access holds the Store.class lock.
 */
final class Store {
	static final Gson GSON = new Gson();
	private static final String ID_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final Random RANDOM = new Random();
	private static File file;
	/** The app's context from Bmob.initialize: one backend per app, whichever context a call passes. */
	static Context home;
	private static JsonObject db;

	/** A failed call: code and message for the listener's failure method. */
	static final class Err extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Err(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static String table(Class<?> c) {
		if (BmobUser.class.isAssignableFrom(c))
			return "_User";
		if (BmobInstallation.class.isAssignableFrom(c))
			return "_Installation";
		return c.getSimpleName();
	}

	/** The stand-in's own preferences: current user and installation id. */
	static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("bmob_stand_in", Context.MODE_PRIVATE);
	}

	/** The rows of a table by objectId, created empty when missing. */
	static synchronized JsonObject rows(Context c, String table) throws Err {
		File f = new File((home != null ? home : c).getFilesDir(), "bmob_stand_in.json");
		if (!f.equals(file)) {
			try (InputStream in = f.exists() ? new FileInputStream(f)
					: Store.class.getClassLoader().getResourceAsStream("cn/bmob/v3/seed.json")) {
				db = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			} catch (IOException e) {
				throw new Err(9015, "store not readable: " + e);
			}
			file = f;
		}
		if (!db.has(table))
			db.add(table, new JsonObject());
		return db.getAsJsonObject(table);
	}

	/** A copy of one row, or null. */
	static synchronized JsonObject row(Context c, String table, String objectId) throws Err {
		JsonObject row = objectId == null ? null : rows(c, table).getAsJsonObject(objectId);
		return row == null ? null : row.deepCopy();
	}

	private static void write() throws Err {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			GSON.toJson(db, w);
		} catch (IOException e) {
			throw new Err(9015, "store not writable: " + e);
		}
	}

	/** Stores each object as a new row and sets its new objectId. */
	static synchronized void save(Context c, List<? extends BmobObject> list) throws Err {
		if (list.isEmpty())
			return;
		for (BmobObject o : list) {
			JsonObject rows = rows(c, table(o.getClass()));
			String id = "";
			while (id.isEmpty() || rows.has(id)) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 10; i++)
					sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
				id = sb.toString();
			}
			JsonObject row = toRow(o);
			row.addProperty("objectId", id);
			apply(row, o);
			rows.add(id, row);
			o.setObjectId(id);
		}
		write();
	}

	/** Merges the object's non-null fields and queued operations into row objectId. */
	static void update(Context c, BmobObject o, String objectId) throws Err {
		String table = table(o.getClass());
		JsonObject copy;
		synchronized (Store.class) {
			JsonObject row = objectId == null ? null : rows(c, table).getAsJsonObject(objectId);
			if (row == null)
				throw new Err(101, "object not found for update: " + table + " " + objectId);
			for (Map.Entry<String, JsonElement> e : toRow(o).entrySet())
				if (!"objectId".equals(e.getKey()))
					row.add(e.getKey(), e.getValue());
			apply(row, o);
			write();
			copy = row.deepCopy();
		}
		BmobRealTimeData.changed(table, objectId, copy);
	}

	static boolean isPointer(JsonElement e) {
		return e != null && e.isJsonObject() && e.getAsJsonObject().has("__type")
				&& "Pointer".equals(e.getAsJsonObject().get("__type").getAsString());
	}

	/** The object as Gson writes it (nulls left out), with BmobObject fields as pointers. */
	private static JsonObject toRow(BmobObject o) {
		JsonObject row = GSON.toJsonTree(o).getAsJsonObject();
		try {
			for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields()) {
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
							|| !BmobObject.class.isAssignableFrom(f.getType()))
						continue;
					f.setAccessible(true);
					BmobObject p = (BmobObject) f.get(o);
					row.remove(f.getName());
					if (p != null && p.getObjectId() != null) {
						JsonObject ptr = new JsonObject();
						ptr.addProperty("__type", "Pointer");
						ptr.addProperty("className", table(p.getClass()));
						ptr.addProperty("objectId", p.getObjectId());
						row.add(f.getName(), ptr);
					}
				}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return row;
	}

	/** Applies and clears the object's queued array and counter operations. */
	private static void apply(JsonObject row, BmobObject o) {
		synchronized (o) {
			if (o.pending == null)
				return;
			for (Object[] op : o.pending) {
				String kind = (String) op[0], key = (String) op[1];
				JsonElement old = row.get(key);
				if ("increment".equals(kind)) {
					row.addProperty(key, (old != null && old.isJsonPrimitive() ? old.getAsLong() : 0) + 1);
					continue;
				}
				JsonArray array = old != null && old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
				for (Object value : (Collection<?>) op[2]) {
					JsonElement v = GSON.toJsonTree(value);
					if ("removeAll".equals(kind))
						while (array.remove(v))
							;
					else if (!"addUnique".equals(kind) || !array.contains(v))
						array.add(v);
				}
				row.add(key, array);
			}
			o.pending = null;
		}
	}

	/** Calls the listener on the main thread: failure when result is an Err, else success with result. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void reply(final Object l, final Object result) {
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result instanceof Err) {
					int code = ((Err) result).code;
					String msg = ((Err) result).getMessage();
					if (l instanceof FindListener)
						((FindListener) l).onError(code, msg);
					else if (l instanceof SaveListener)
						((SaveListener) l).onFailure(code, msg);
					else if (l instanceof UpdateListener)
						((UpdateListener) l).onFailure(code, msg);
					else if (l instanceof CountListener)
						((CountListener) l).onFailure(code, msg);
					else if (l instanceof GetServerTimeListener)
						((GetServerTimeListener) l).onFailure(code, msg);
					else if (l instanceof PushListener)
						((PushListener) l).onFailure(code, msg);
				} else if (l instanceof FindListener)
					((FindListener) l).onSuccess((List) result);
				else if (l instanceof SaveListener)
					((SaveListener) l).onSuccess();
				else if (l instanceof UpdateListener)
					((UpdateListener) l).onSuccess();
				else if (l instanceof CountListener)
					((CountListener) l).onSuccess((Integer) result);
				else if (l instanceof GetServerTimeListener)
					((GetServerTimeListener) l).onSuccess((Long) result);
				else if (l instanceof PushListener)
					((PushListener) l).onSuccess();
			}
		});
	}
}
