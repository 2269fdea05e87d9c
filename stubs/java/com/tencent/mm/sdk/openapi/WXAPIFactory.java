// Stand-in for the WeChat SDK (libammsdk) WXAPIFactory. The API it creates sends nothing: it keeps the last
// request it was given (getLastReq(), for tests) and answers true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private static volatile SendMessageToWX.Req lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}

	/** The last request given to any created API, or null. */
	public static SendMessageToWX.Req getLastReq() {
		return lastReq;
	}
}
