// Stand-in for the Alipay SDK PayTask. No payment is made: pay() keeps the order string
// (getLastOrderInfo(), for tests) and answers in the SDK's result form. It answers "cancelled by the
// user" (6001) unless a test has called setPaidForTest(true), then success (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paidForTest;
	private static volatile String lastOrderInfo;

	/**
	 * The activity is ignored, while the real PayTask uses it to show Alipay's payment screen.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消支付};result={}";
	}

	/** Only tests call this: makes every later pay() succeed (true) or be cancelled (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** The order string given to the last pay() call, or null. */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
