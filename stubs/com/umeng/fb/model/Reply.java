// Stand-in for the Umeng feedback SDK (com.umeng.fb.model): a feedback reply.
package com.umeng.fb.model;

public class Reply {
}
