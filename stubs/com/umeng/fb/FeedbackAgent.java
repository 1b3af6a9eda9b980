// Stand-in for UMeng's feedback service (FeedbackAgent). No feedback service is reachable: sync()
// fetches nothing and startFeedbackActivity() opens nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
