// Stand-in for the Bmob backend SDK (cn.bmob.v3): base class of all stored entities.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A row of the table named after the class. Only objectId is stored from this class; queued
 * array and counter operations are transient and go with the next save or update.
 */
public class BmobObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String objectId;
	/** Queued operations {kind, key, values}; read and cleared by Store. */
	transient List<Object[]> pending;

	public BmobObject() {
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void save(Context context) {
		save(context, null);
	}

	/** Stores a new row and sets this object's new objectId. */
	public void save(Context context, SaveListener listener) {
		insertBatch(context, Collections.<BmobObject> singletonList(this), listener);
	}

	/** Saves every object of the list (an empty list succeeds). */
	public void insertBatch(Context context, List<BmobObject> objects, SaveListener listener) {
		try {
			Store.save(context, objects);
			Store.reply(listener, null);
		} catch (Store.Err e) {
			Store.reply(listener, e);
		}
	}

	public void update(Context context) {
		update(context, objectId, null);
	}

	public void update(Context context, UpdateListener listener) {
		update(context, objectId, listener);
	}

	/** Merges this object's non-null fields and queued operations into the row objectId. */
	public void update(Context context, String objectId, UpdateListener listener) {
		try {
			Store.update(context, this, objectId);
			Store.reply(listener, null);
		} catch (Store.Err e) {
			Store.reply(listener, e);
		}
	}

	/** Appends value to the array key when it is not there yet. */
	public void addUnique(String key, Object value) {
		queue("addUnique", key, Collections.singletonList(value));
	}

	public void addAll(String key, Collection<?> values) {
		queue("addAll", key, values);
	}

	/** Removes every occurrence of the values from the array key. */
	public void removeAll(String key, Collection<?> values) {
		queue("removeAll", key, values);
	}

	/** Adds 1 to the number key (a missing number counts as 0). */
	public void increment(String key) {
		queue("increment", key, Collections.emptyList());
	}

	private synchronized void queue(String kind, String key, Collection<?> values) {
		if (pending == null)
			pending = new ArrayList<Object[]>();
		pending.add(new Object[] { kind, key, new ArrayList<Object>(values) });
	}
}
