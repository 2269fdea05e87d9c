// Stand-in for the WeChat SDK (libammsdk) IWXAPI: the two calls the app makes.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
