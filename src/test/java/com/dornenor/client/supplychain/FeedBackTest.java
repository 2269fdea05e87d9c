/*
 * Checks FeedBackActivity for a logged-in user: blank text is refused with a toast and stores
 * nothing, while real text reaches the server store under the user's id and the screen finishes
 * after the success toast.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dornenor.client.supplychain.activities.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;
import backend.Store;

public class FeedBackTest extends ShopTestCase {

	@Test
	public void feedbackIsSentAndEmptyRefused() {
		login("13800000001");
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup().get();
		EditText text = a.findViewById(R.id.edit_feedback);
		// Whitespace alone counts as empty; the refusal is local, so the toast and the empty store
		// can be checked without waiting.
		text.setText("  ");
		a.findViewById(R.id.feedback_save).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(ShopServer.store().feedback.isEmpty());

		text.setText("希望增加早上六点的配送");
		a.findViewById(R.id.feedback_save).performClick();
		idleUntilToast("提交成功，感谢您的反馈");
		assertTrue(a.isFinishing());
		Store.Feedback f = ShopServer.store().feedback.get(0);
		assertEquals("希望增加早上六点的配送", f.content);
		// The feedback is stored under id 1, the user logged in above.
		assertEquals(1, f.userId);
	}
}
