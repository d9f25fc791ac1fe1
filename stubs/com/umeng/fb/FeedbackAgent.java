// Stand-in for the Umeng feedback SDK (com.umeng.fb): no feedback screen, no replies.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "feedback screen requested (not available in this build)");
	}

	public Conversation getDefaultConversation() {
		return new Conversation();
	}
}
