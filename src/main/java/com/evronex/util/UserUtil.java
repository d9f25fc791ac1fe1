/*
 * Changes the current user's record on the Bmob backend. updateUser copies the set fields of a
 * changes object onto a cached CetUser and saves it; when nothing is cached, it first looks the
 * user up by username through findUser and then calls itself again. uploadIcon uploads a file,
 * then stores it as the user's icon and saves the user. Both share the static user field, which is
 * set from CET when the class loads and again at the start of each uploadIcon call.
 */
package com.evronex.util;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.evronex.CET;
import com.evronex.entity.com.CetUser;

import java.io.File;
import java.util.List;

public class UserUtil {
	final static String TAG = UserUtil.class.getSimpleName();
	static CetUser user = CET.getCetUser();

	public static void updateUser(final Context context, final CetUser changes,
			final UpdateListener updateListener) {
		if (user == null) {
			findUser(context, new FindListener<CetUser>() {
				@Override
				public void onSuccess(List<CetUser> object) {
					if (!object.isEmpty()) {
						user = object.get(0);
						// The user is set now, so this second call takes the copy-and-save branch.
						updateUser(context, changes, updateListener);
					}
				}

				@Override
				public void onError(int code, String msg) {
					Log.i(TAG, "findUser error:" + code + "|" + msg);
					if (updateListener != null)
						updateListener.onFailure(code, msg);
				}
			});
		} else {
			// Only non-null fields of changes are copied, so a null field leaves that value
			// unchanged.
			if (changes.getAlias() != null)
				user.setAlias(changes.getAlias());
			if (changes.getRankDeclaration() != null)
				user.setRankDeclaration(changes.getRankDeclaration());
			if (changes.getPassword() != null)
				user.setPassword(changes.getPassword());
			if (changes.getIcon() != null)
				user.setIcon(changes.getIcon());
			user.update(context, new UpdateListener() {
				@Override
				public void onSuccess() {
					Log.i(TAG, "userUpdate success");
					if (updateListener != null)
						updateListener.onSuccess();
				}

				@Override
				public void onFailure(int code, String msg) {
					Log.i(TAG, "userUpdate error:" + code + "|" + msg);
					if (updateListener != null)
						updateListener.onFailure(code, msg);
				}
			});
		}
	}

	public static void findUser(Context context, FindListener<CetUser> findListener) {
		BmobQuery<CetUser> query = new BmobQuery<CetUser>();
		// CET.getCetUser() must not be null here, because its username is the lookup key.
		query.addWhereEqualTo("username", CET.getCetUser().getUsername());
		// Results, including an empty list, go straight to the caller's listener.
		query.findObjects(context, findListener);
	}

	public static void uploadIcon(final Context context, File iconFile, 
			final UpdateListener listener) {
		final BmobFile icon = new BmobFile(iconFile);
		// Re-read on each call so the icon is attached to whoever is the current user at that
		// moment.
		user = CET.getCetUser();
		if(user == null){
			Log.i(TAG, "userIcon error|user is null");
			// 1001 is a local error code for a missing user, reported through the same listener as
			// Bmob failures.
			if(listener != null) listener.onFailure(1001, "userIcon error|user is null");
			return;
		}
		icon.upload(context, new UploadFileListener() {
			@Override
			public void onSuccess() {
				if(user != null){
					user.setIcon(icon);
					if(listener != null){
						// When a listener is given, it receives the result of the user update
						// itself, not of the file upload.
						user.update(context, listener);
					}else{
						// With no listener, the result of the update is only logged.
						user.update(context, new UpdateListener() {
							@Override
							public void onSuccess() {
								Log.i(TAG, "userIcon update succeed");
							}
							@Override
							public void onFailure(int code, String msg) {
								Log.i(TAG, "userIcon error:"+code+"|"+msg);
							}
						});
					}
				}else{
					Log.i(TAG, "userIcon error|user is null");
					if(listener != null) listener.onFailure(1001, "userIcon error|user is null");
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				//文件上传失败
				Log.i(TAG, "userIcon error:"+code+"|"+msg);
				if(listener != null) listener.onFailure(code, msg);
			}
		});
	}
}
