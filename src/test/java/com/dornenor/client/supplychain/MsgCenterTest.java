/*
 * Checks the message centre against the shop server running in this process. Opening the centre
 * lists all of the user's messages in one unpaged list and clears the app's new-message flag.
 * Tapping a row starts WebPromotionActivity, which shows the message's title and loads its HTML
 * into a WebView. The second test builds the home screen and reads the new-message mark on the
 * goods fragment, which follows the flag saved through ChenApplication.saveNewMsg.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.activities.MsgCenterActivty;
import com.dornenor.client.supplychain.activities.WebPromotionActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ShopServer;
import backend.Store;

/**
 * The message centre and a message's page.
 */
public class MsgCenterTest extends ShopTestCase {

	@Test
	public void listsMessagesClearsTheMarkAndOpensOne() {
		login("13800000001");
		ChenApplication.saveNewMsg(true);
		// the centre has no pages: all of the user's 12 messages show
		synchronized (ShopServer.store()) {
			// Each message is inserted at index 0 while holding the store's lock, the same lock
			// the server holds while it answers. With the user's three seeded messages this gives
			// the 12 rows the list waits for. Row 0 still shows a seeded title, so the list's
			// order is not the store's insertion order.
			for (int i = 0; i < 9; i++) {
				Store.Message m = new Store.Message();
				m.userId = 1;
				m.title = "旧消息";
				m.detailHtml = "";
				ShopServer.store().messages.add(0, m);
			}
		}
		MsgCenterActivty a = Robolectric.buildActivity(MsgCenterActivty.class, new Intent()).setup().get();
		ListView list = a.findViewById(R.id.namelist);
		idleUntil(() -> list.getAdapter().getCount() == 12);
		// populateItems lays the adapter's rows out as children, so getChildAt can reach them
		// without a real layout pass.
		shadowOf(list).populateItems();
		TextView title = list.getChildAt(0).findViewById(R.id.msg_title);
		assertEquals("订单已发货", title.getText().toString());
		assertFalse(app.isNewMsg());

		// The click only records the intent that would be started. The page is then built by hand
		// from that intent, because Robolectric does not start the activity itself.
		shadowOf(list).performItemClick(1);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebPromotionActivity.class.getName(), page.getComponent().getClassName());
		WebPromotionActivity w = Robolectric.buildActivity(WebPromotionActivity.class, page).setup().get();
		assertEquals("满赠活动", ((TextView) w.findViewById(R.id.help_name)).getText().toString());
		WebView web = w.findViewById(R.id.sofwIntroduction_webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("满300元赠精品果篮一个"));
	}

	/**
	 * Builds a new home screen on each call, so the mark reflects the flag as it is at creation.
	 * Idling the main looper lets the transaction that adds the "goods" fragment run before its
	 * view is searched.
	 */
	private int homeMark() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentByTag("goods").getView()
				.findViewById(R.id.sign_newmsg).getVisibility();
	}

	@Test
	public void homeTabMarksANewMessage() {
		ChenApplication.saveNewMsg(true);
		assertEquals(View.VISIBLE, homeMark());
		ChenApplication.saveNewMsg(false);
		assertEquals(View.GONE, homeMark());
	}
}
