// Stand-in for the Bmob backend SDK (cn.bmob.v3): a listener type, answered on the main thread.
package cn.bmob.v3.listener;

public abstract class CountListener {
	public abstract void onSuccess(int count);

	public abstract void onFailure(int code, String msg);
}
