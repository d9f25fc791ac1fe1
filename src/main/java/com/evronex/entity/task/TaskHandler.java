/*
 * Completes a task by marking it finished, recording its score, reward and today's stamp, and
 * saving it through Bmob. On a successful save it awards the credits and reports back through the
 * listener. Only tasks of type category 1 with id 7, 8 or 9 are handled; anything else returns
 * without any callback. Ids 8 and 9 read the right and wrong counts from the varargs.
 */
package com.evronex.entity.task;

import android.content.Context;

import cn.bmob.v3.listener.UpdateListener;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.util.CreditsUtil;
import com.evronex.util.RecordUtil;

/**
 * 任务处理器，用于处理指定的任务
 */
public class TaskHandler implements Constant {
	
	private static Context context = CET.getContext();;
	
	/**
	 * 任务完成回调接口
	 */
	public interface TaskHandleListener
	{
		/**
		 * 结束任务时分配的CET币
		 * @param money
		 */
		void finishTask(int money);
		
		/**
		 * 任务并未结束
		 * @param msg
		 */
		void notFinishTask(String msg);
		
		/**
		 * 出错
		 * @param errorCode 出错码
		 * @param msg 出错的信息
		 */
		void onError(int errorCode, String msg);
	}
	
	/**
	 * 处理任务
	 * @param task 任务对象
	 */
	public static void handleTask(final Task task, final TaskHandleListener listener, final Object... values)
	{
		TaskType type = task.getType();
		
		switch (type.getType()) {
		case 1:
			switch (type.getId()) 
			{
			case 7:
				// This is a fixed reward taken from the task type, independent of any passed
				// values.
				final int score = type.getReward();
				task.setFinish(true);
				task.setScore(type.getReward());
				task.setStatus(2);
				task.setReward(type.getReward());
				task.setStamp(RecordUtil.getToday());
				task.update(context, new UpdateListener() {
					
					@Override
					public void onSuccess() {
						// Credits are awarded only after the save succeeds; a failed save calls
						// onError and awards nothing.
						CreditsUtil.awardCredits(score);
						if(listener != null)
							listener.finishTask(score);
					}
					
					@Override
					public void onFailure(int errorCode, String msg) {
						if(listener != null)
							listener.onError(errorCode, msg);
					}
				});
				break;
			case 8:
				// values must hold two Integers, the right count then the wrong count, or this
				// cast or index fails.
				final int rightNum = (Integer) values[0];
				final int wrongNum = (Integer) values[1];
				// Each right answer earns 2 and each wrong answer costs 1, so 10 right and 3 wrong
				// give 17. The result can be negative.
				final int score2 = rightNum*2 - wrongNum;
				task.setExtra(rightNum+"|"+wrongNum);
				task.setFinish(true);
				task.setScore(score2);
				task.setStatus(2);
				task.setReward(score2);
				task.setStamp(RecordUtil.getToday());
				task.update(context, new UpdateListener() {
					
					@Override
					public void onSuccess() {
						CreditsUtil.awardCredits(score2);
						if(listener != null)
							listener.finishTask(score2);
					}
					
					@Override
					public void onFailure(int errorCode, String msg) {
						if(listener != null)
							listener.onError(errorCode, msg);
					}
				});
				break;
			case 9:
				final int rightNum3 = (Integer) values[0];
				final int wrongNum3 = (Integer) values[1];
				// The type's cost is also subtracted. A negative result stops here with
				// notFinishTask, and the task is not saved or rewarded.
				final int score3 = rightNum3*2 - wrongNum3 - type.getCost();
				if(score3 < 0)
				{
					if(listener != null)
						listener.notFinishTask("获得CET币不足抵扣消耗(30CET币)");
					return;
				}
				task.setExtra(rightNum3+"|"+wrongNum3);
				task.setFinish(true);
				task.setScore(score3);
				task.setStatus(2);
				task.setReward(score3);
				task.setStamp(RecordUtil.getToday());
				task.update(context, new UpdateListener() {
					
					@Override
					public void onSuccess() {
						CreditsUtil.awardCredits(score3);
						if(listener != null)
							listener.finishTask(score3);
					}
					
					@Override
					public void onFailure(int errorCode, String msg) {
						if(listener != null)
							listener.onError(errorCode, msg);
					}
				});
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}
}
