// Stand-in for the QQ open SDK Tencent. shareToQQ() sends nothing: it keeps the share parameters
// (getLastShareParams(), for tests) and answers the listener's onComplete with an empty JSONObject on the
// main thread, as the SDK answers a finished share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

	private static volatile Bundle lastShareParams;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** The stand-in answers the listener directly, so there is no result to route. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		lastShareParams = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}

	/** The Bundle given to the last shareToQQ call, or null. */
	public static Bundle getLastShareParams() {
		return lastShareParams;
	}
}
