// Stand-in for the Bmob backend SDK (cn.bmob.v3): queries over the on-device table store.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
	/** Conditions {"=" | ">" | "in", key, value}. */
	private final List<Object[]> where = new ArrayList<Object[]>();
	private final List<String> includes = new ArrayList<String>();
	private String[] order = new String[0];
	private String[] keys;
	private int skip;
	private int limit = -1;

	/** A BmobObject value matches a pointer by objectId. */
	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		where.add(new Object[] { "=", key, value });
		return this;
	}

	public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
		where.add(new Object[] { ">", key, value });
		return this;
	}

	/** Matches when the column equals one of the values (a pointer column by objectId). */
	public BmobQuery<T> addWhereContainedIn(String key, Collection<?> values) {
		where.add(new Object[] { "in", key, new ArrayList<Object>(values) });
		return this;
	}

	/** Comma-separated keys, "-" for descending; a missing value sorts lowest. */
	public BmobQuery<T> order(String keys) {
		order = keys.split(",");
		return this;
	}

	/** Returns the pointer column key with the stored row in its place. */
	public BmobQuery<T> include(String key) {
		includes.add(key);
		return this;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	/** Comma-separated columns: only those come back. */
	public void addQueryKeys(String keys) {
		this.keys = keys.split(",");
	}

	/** The result class is the type argument of the listener's (anonymous) class. */
	@SuppressWarnings("unchecked")
	public void findObjects(Context context, FindListener<T> listener) {
		Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		try {
			List<T> result = new ArrayList<T>();
			for (JsonObject row : run(context, Store.table(type), true))
				result.add(Store.GSON.fromJson(row, type));
			Store.reply(listener, result);
		} catch (Store.Err e) {
			Store.reply(listener, e);
		}
	}

	/** Counts the matching rows (skip and limit do not apply). */
	public void count(Context context, Class<T> type, CountListener listener) {
		try {
			Store.reply(listener, run(context, Store.table(type), false).size());
		} catch (Store.Err e) {
			Store.reply(listener, e);
		}
	}

	/** The matching rows of table; with page, sorted, paged, included and cut to the keys (copies). */
	List<JsonObject> run(Context context, String table, boolean page) throws Store.Err {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (Store.class) {
			for (Map.Entry<String, JsonElement> e : Store.rows(context, table).entrySet())
				if (matches(e.getValue().getAsJsonObject()))
					rows.add(e.getValue().getAsJsonObject());
			if (!page)
				return rows;
			Collections.sort(rows, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					for (String key : order) {
						boolean desc = key.startsWith("-");
						String k = desc ? key.substring(1) : key;
						int c = compareValues(a.get(k), b.get(k));
						if (c != 0)
							return desc ? -c : c;
					}
					return 0;
				}
			});
			int from = Math.min(skip, rows.size());
			int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
			List<JsonObject> result = new ArrayList<JsonObject>();
			for (JsonObject stored : rows.subList(from, to)) {
				JsonObject row = stored.deepCopy();
				for (String key : includes) {
					JsonElement p = row.get(key);
					if (Store.isPointer(p)) {
						JsonObject target = Store.row(context, p.getAsJsonObject().get("className").getAsString(),
								p.getAsJsonObject().get("objectId").getAsString());
						if (target != null)
							row.add(key, target);
					}
				}
				if (keys != null)
					for (String key : new ArrayList<String>(row.keySet()))
						if (!Arrays.asList(keys).contains(key))
							row.remove(key);
				result.add(row);
			}
			return result;
		}
	}

	@SuppressWarnings("unchecked")
	private boolean matches(JsonObject row) {
		for (Object[] w : where) {
			JsonElement cell = row.get((String) w[1]);
			if ("=".equals(w[0]) && !same(cell, w[2]))
				return false;
			if (">".equals(w[0]) && !(isNumber(cell) && cell.getAsDouble() > ((Number) w[2]).doubleValue()))
				return false;
			if ("in".equals(w[0])) {
				boolean any = false;
				for (Object v : (List<Object>) w[2])
					any |= same(cell, v);
				if (!any)
					return false;
			}
		}
		return true;
	}

	/** Equality of a stored cell and a query value; pointers and BmobObjects compare by objectId. */
	private static boolean same(JsonElement cell, Object value) {
		if (value instanceof BmobObject)
			value = ((BmobObject) value).getObjectId();
		if (Store.isPointer(cell))
			cell = cell.getAsJsonObject().get("objectId");
		return (cell == null ? JsonNull.INSTANCE : cell).equals(Store.GSON.toJsonTree(value));
	}

	private static boolean isNumber(JsonElement e) {
		return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
	}

	private static int compareValues(JsonElement a, JsonElement b) {
		boolean noA = a == null || a.isJsonNull(), noB = b == null || b.isJsonNull();
		if (noA || noB)
			return noA == noB ? 0 : noA ? -1 : 1;
		if (isNumber(a) && isNumber(b))
			return Double.compare(a.getAsDouble(), b.getAsDouble());
		return (a.isJsonPrimitive() ? a.getAsString() : a.toString())
				.compareTo(b.isJsonPrimitive() ? b.getAsString() : b.toString());
	}
}
