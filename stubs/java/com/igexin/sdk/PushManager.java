// Stand-in for the Getui push SDK's PushManager. initialize() hands the app's own receiver a client id the
// way the SDK does (a broadcast with action code 10002 and "clientid"); sendFeedbackMessage() records the
// feedback in getFeedbacks() instead of sending it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {

	/** The broadcast action the app's push receiver listens for. */
	public static final String ACTION = "com.igexin.sdk.action.PUSH";

	private static PushManager instance;

	/**
	 * Here the client id is a random value made fresh for each process. The real SDK receives its
	 * client id from the Getui service.
	 */
	private final String clientId = UUID.randomUUID().toString().replace("-", "");
	private final List<Feedback> feedbacks = new CopyOnWriteArrayList<Feedback>();

	/** One feedback message as the app sent it. */
	public static class Feedback {
		public final String taskId;
		public final String messageId;
		public final int actionId;

		Feedback(String taskId, String messageId, int actionId) {
			this.taskId = taskId;
			this.messageId = messageId;
			this.actionId = actionId;
		}
	}

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		feedbacks.add(new Feedback(taskid, messageid, actionid));
		return true;
	}

	/** The feedback messages sent so far (for tests). */
	public List<Feedback> getFeedbacks() {
		return feedbacks;
	}
}
