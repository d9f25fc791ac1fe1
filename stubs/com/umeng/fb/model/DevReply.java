// Stand-in for the Umeng feedback SDK (com.umeng.fb.model): a reply from the developer.
package com.umeng.fb.model;

public class DevReply extends Reply {
	private String content;

	public String getContent() {
		return content;
	}
}
