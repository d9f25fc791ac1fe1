// Stand-in for the Bmob push SDK (cn.bmob.push): action and extra of the push broadcast.
package cn.bmob.push;

public class PushConstants {
	/** The manifest registers MyPushMessageReceiver for this action. */
	public static final String ACTION_MESSAGE = "cn.bmob.push.action.MESSAGE";
	/** The pushed JSON text. */
	public static final String EXTRA_PUSH_MESSAGE_STRING = "cn.bmob.push.extra.MESSAGE_STRING";
}
