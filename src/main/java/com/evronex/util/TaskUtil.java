/*
 * Creates Task records on the Bmob backend for the current user, refusing to create any beyond the
 * limit set by their TaskType. The public createTask looks up the TaskType by type and id, from
 * the cache or from a Bmob query that includes preTask. When a pre-task exists, findPreTaskFinish
 * counts the user's tasks of that pre-task type with the same stamp; while the count is under the
 * pre-task's limit it creates the pre-task instead, otherwise it moves on to findTaskFinish.
 * findTaskFinish saves a new Task through the private createTask only while this type's count is
 * under its limit. Results arrive through TaskCreateListener in Bmob callbacks, and a null
 * listener is allowed.
 */
package com.evronex.util;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.evronex.CET;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.task.Task;
import com.evronex.entity.task.TaskType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务创建工具类，调用该类可保证创建任务的限制性操作
 */
public class TaskUtil {

	/**
	 * Taken once, when the class loads; every Bmob call in this class uses it.
	 */
	private static Context context = CET.getContext();
	/**
	 * Caches TaskType by type and id joined as text with "|" between them. It is filled on first
	 * lookup, and nothing here ever removes entries.
	 */
	private static Map<String, TaskType> myTaskType = new HashMap<>();


	/**
	 * 创建任务
	 * @param type 任务种类
	 * @param id 任务id
	 * @param stamp 该任务的唯一标志，有时需要为该标志赋值唯一性,若无唯一性需求，默认为“”
	 * @param listener 创建结果的监听类
	 */
	public static void createTask(final int type, final int id, final String stamp,
			final TaskCreateListener listener) {
		CetUser user = CET.getCetUser();
		if (user != null && user.getObjectId() != null) {
			// A cache miss triggers the Bmob query; preTask is included so its limit can be read
			// without a second lookup.
			if (myTaskType.get(type + "|" + id) == null) {
				BmobQuery<TaskType> query = new BmobQuery<TaskType>();
				query.addWhereEqualTo("type", type);
				query.addWhereEqualTo("id", id);
				query.include("preTask");
				query.findObjects(context, new FindListener<TaskType>() {
					@Override
					public void onSuccess(List<TaskType> object) {
						// 根据type和id查询任务
						if (object.isEmpty()) {// 若查询任务为空，返回错误回调
							if (!(listener == null)) {
								listener.onError(100, "找不到该任务类型。");
							}
						} else {
							// Only the first match is used, and it is cached for later calls with
							// the same type and id.
							final TaskType taskType = object.get(0);
							myTaskType.put(type + "|" + id, taskType);
							if (taskType.getPreTask() != null) {
								findPreTaskFinish(taskType, stamp, listener);
							} else {
								findTaskFinish(taskType, stamp, listener);
							}
						}
					}

					@Override
					public void onError(int code, String msg) {
						if (!(listener == null)) {
							listener.onError(code, msg);
						}
					}
				});
			} else {
				// A cache hit skips the network query and goes straight to the limit checks.
				TaskType taskType = myTaskType.get(type + "|" + id);
				if (taskType.getPreTask() != null) {
					findPreTaskFinish(myTaskType.get(type + "|" + id), stamp,
							listener);
				} else {
					findTaskFinish(taskType, stamp, listener);
				}
			}
		} else {
			if (!(listener == null)) {
				listener.onError(100, "用户未初始化！请重启应用再试。");
			}
		}
	}

	/**
	 * 真正创建任务的方法，在符合所有条件后被调用
	 * @param taskType 任务种类
	 * @param stamp 该任务的唯一标志，有时需要为该标志赋值唯一性,若无唯一性需求，默认为“”
	 * @param listener 创建结果的监听类
	 */
	private static void createTask(final TaskType taskType, final String stamp, final TaskCreateListener listener) {
		final CetUser user = CET.getCetUser();
		if (user != null && user.getObjectId() != null) {
			// A new task starts unfinished, with status 0 and score 0, dated now and carrying the
			// given stamp; without a user object id nothing is saved and the listener is not
			// called.
			final Task task = new Task();
			task.setUser(user);
			task.setFinish(false);
			task.setStatus(0);
			task.setDate(new BmobDate(new Date()));
			task.setStamp(stamp);
			task.setScore(0);
			task.setType(taskType);
			task.save(context, new SaveListener() {
				@Override
				public void onSuccess() {
					if (!(listener == null))
						listener.onSuccess(task);
				}

				@Override
				public void onFailure(int code, String msg) {
					if (!(listener == null))
						listener.onError(code, msg);
				}
			});
		}
	}

	/**
	 * 查询前置任务的完成情况，来决定是创建前置任务还是主任务
	 * @param taskType 任务种类，该类是将创建的主任务，其中含有前置任务信息
	 * @param stamp 该任务的唯一标志，有时需要为该标志赋值唯一性,若无唯一性需求，默认为“”
	 * @param listener 创建结果的监听类
	 */
	private static void findPreTaskFinish(final TaskType taskType, final String stamp,
			final TaskCreateListener listener) {
		final CetUser user = CET.getCetUser();
		if (user != null && user.getObjectId() != null) {
			final TaskType preType = taskType.getPreTask();
			BmobQuery<Task> query = new BmobQuery<Task>();
			query.addWhereEqualTo("type", preType);
			query.addWhereEqualTo("user", user);
			query.addWhereEqualTo("stamp", stamp);
			query.count(context, Task.class, new CountListener() {
				@Override
				public void onSuccess(int count) {
					// Example: a pre-task limit of 1 with no existing pre-task gives 1 > 0, so the
					// pre-task is created; once one exists the count is 1, and the main task is
					// checked instead.
					if (preType.getLimit() > count) {
						myTaskType.put(preType.getType()+"|"+preType.getId(), preType);
						// Goes back through the public entry point, which finds the pre-task type
						// in the cache just filled and skips the query.
						createTask(preType.getType(), preType.getId(), stamp, listener);
					} else {
						findTaskFinish(taskType, stamp, listener);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					if (!(listener == null))
						listener.onError(code, msg);
				}
			});
		}
	}

	/**
	 * 查询任务完成次数，来确定能否继续创建任务
	 * @param taskType 任务种类
	 * @param stamp 该任务的唯一标志，有时需要为该标志赋值唯一性,若无唯一性需求，默认为“”
	 * @param listener 创建结果的监听类
	 */
	private static void findTaskFinish(final TaskType taskType, final String stamp,
			final TaskCreateListener listener) {
		CetUser user = CET.getCetUser();
		if (user != null && user.getObjectId() != null) {
			BmobQuery<Task> query = new BmobQuery<Task>();
			query.addWhereEqualTo("type", taskType);
			query.addWhereEqualTo("user", user);
			query.addWhereEqualTo("stamp", stamp);
			query.count(context, Task.class, new CountListener() {
				@Override
				public void onSuccess(int count) {
					// Example: a limit of 3 with 3 existing tasks fails, and the listener gets
					// code 100 with the limit in its message.
					if (taskType.getLimit() > count) {
						myTaskType.put(taskType.getType()+"|"+taskType.getId(), taskType);
						createTask(taskType, stamp, listener);
					} else {
						if (!(listener == null))
							listener.onError(100, "任务完成已超过限制次数（" + taskType.getLimit() + "次）。");
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					if (!(listener == null))
						listener.onError(code, msg);
				}
			});
		}
	}

	/********************************************************************************************************************/
	/**
	 * 任务创建结果的监听类，在用户创建任务后可在此类中进行处理
	 */
	public interface TaskCreateListener {
		// 创建成功，将创建的可执行材料带回调
		public void onSuccess(Task task);
		// 创建失败，有错误码和错误msg
		public void onError(int code, String msg);
	}
}
