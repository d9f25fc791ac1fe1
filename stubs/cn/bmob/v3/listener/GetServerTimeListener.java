// Stand-in for the Bmob backend SDK (cn.bmob.v3): a listener type, answered on the main thread.
package cn.bmob.v3.listener;

public abstract class GetServerTimeListener {
	/** @param time the server time in seconds */
	public abstract void onSuccess(long time);

	public abstract void onFailure(int code, String msg);
}
