// Stand-in for the Bmob backend SDK (cn.bmob.v3): a row of the _User table.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonObject;

import java.util.Collections;

public class BmobUser extends BmobObject {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Saves a new user (a taken username fails) and makes it the current user. */
	public void signUp(Context context, SaveListener listener) {
		try {
			synchronized (Store.class) {
				BmobQuery<BmobUser> query = new BmobQuery<BmobUser>();
				query.addWhereEqualTo("username", username);
				if (!query.run(context, "_User", false).isEmpty())
					throw new Store.Err(202, "username '" + username + "' already taken");
				Store.save(context, Collections.<BmobObject> singletonList(this));
			}
			Store.prefs(context).edit().putString("currentUser", getObjectId()).commit();
			Store.reply(listener, null);
		} catch (Store.Err e) {
			Store.reply(listener, e);
		}
	}

	/** The signed-up user as stored now, or null (also when the store cannot be read). */
	public static <T> T getCurrentUser(Context context, Class<T> userClass) {
		try {
			JsonObject row = Store.row(context, "_User", Store.prefs(context).getString("currentUser", null));
			return row == null ? null : Store.GSON.fromJson(row, userClass);
		} catch (Store.Err e) {
			return null;
		}
	}
}
