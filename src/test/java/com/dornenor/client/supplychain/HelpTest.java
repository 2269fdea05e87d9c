/*
 * Opens HelpActivity with a type extra and checks its title and WebView content against the
 * store's helpPages, which are keyed by type. If a page is removed from the store, the request
 * fails and the screen shows a toast instead of loading anything.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import backend.ShopServer;

/**
 * HelpActivity: the page of its type from the server, under the type's title.
 */
public class HelpTest extends ShopTestCase {

	private Activity open(int type) {
		Intent intent = new Intent(app, HelpActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
	}

	@Test
	public void helpPageOfItsTypeLoadsUnderItsTitle() {
		// types and titles are paired by index: type 3 shows the software introduction title and
		// type 4 the agreement.
		int[] types = { 3, 4 };
		int[] titles = { R.string.sofwIntroduction, R.string.agreement };
		for (int i = 0; i < types.length; i++) {
			Activity help = open(types[i]);
			assertEquals(help.getString(titles[i]), ((TextView) help.findViewById(R.id.help_name)).getText().toString());
			ShadowWebView page = shadowOf((WebView) help.findViewById(R.id.sofwIntroduction_webView));
			// The page arrives asynchronously; the wait ends once the WebView has had HTML loaded
			// through loadDataWithBaseURL.
			idleUntil(() -> page.getLastLoadDataWithBaseURL() != null);
			assertEquals(ShopServer.store().helpPages.get(types[i]), page.getLastLoadDataWithBaseURL().data);
		}
	}

	@Test
	public void failedHelpRequestShowsAMessage() {
		// The shared store is edited while its monitor is held.
		synchronized (ShopServer.store()) {
			ShopServer.store().helpPages.remove(4);
		}
		Activity help = open(4);
		idleUntilToast("连接服务器失败，请检查您的网络连接");
		// Null shows that nothing at all was loaded into the WebView.
		assertNull(shadowOf((WebView) help.findViewById(R.id.sofwIntroduction_webView)).getLastLoadDataWithBaseURL());
	}
}
