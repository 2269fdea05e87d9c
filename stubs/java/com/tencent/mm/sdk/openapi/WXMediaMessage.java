// Stand-in for the WeChat SDK (libammsdk) WXMediaMessage: the shared page with its title, description
// and thumbnail.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumbImage;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * The Bitmap is kept as given. The real SDK compresses it into the thumbData bytes instead.
	 */
	public void setThumbImage(Bitmap bitmap) {
		this.thumbImage = bitmap;
	}
}
