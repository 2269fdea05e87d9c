/*
 * Opens the become-referrer screen for seeded users and checks its title, apply button and state
 * text against the refferedState stored on the server. Each case sets the state before login and
 * builds a fresh activity. Applying is checked on the server. A second, stale screen shows that a
 * repeat application is refused. The approved user's name and code are checked, along with its QR
 * image and cash-out link.
 */
package com.dornenor.client.supplychain.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.ShopTestCase;
import com.dornenor.client.supplychain.activities.BeRfferrerActivity;
import com.dornenor.client.supplychain.activities.goods.CashInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ShopServer;

/**
 * Becoming a referrer: what each application state shows, applying, and the approved referrer's code.
 */
public class BeRfferrerTest extends ShopTestCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachStateShowsItsTitleAndText() {
		// Each row is refferedState, the expected title string and the expected state text. For
		// state 0, the third value is unused.
		int[][] shown = { { 0, R.string.apply_title, 0 }, { 1, R.string.audit_title, R.string.never_audit },
				{ 3, R.string.fail_title, R.string.fail_apply }, { 4, R.string.exception_title, R.string.exception_sign } };
		for (int[] s : shown) {
			ShopServer.store().user(2).refferedState = s[0];
			// Logs in again after changing the state, so the screen sees the updated account.
			login("13800000002");
			Activity activity = Robolectric.buildActivity(BeRfferrerActivity.class).setup().get();
			assertEquals(app.getString(s[1]), text(activity, R.id.txt_reffer_title));
			// Only state 0 shows the apply button; every other state shows the state text instead.
			assertEquals(s[0] == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.btn_apply).getVisibility());
			assertEquals(s[0] == 0 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.apply_state).getVisibility());
			if (s[0] != 0) {
				assertEquals(app.getString(s[2]), text(activity, R.id.apply_state));
			}
			assertEquals(View.GONE, activity.findViewById(R.id.btn_cashin).getVisibility());
		}
	}

	@Test
	public void applyingMakesTheApplicationPendingOnTheServer() {
		login("13800000002");
		Activity activity = Robolectric.buildActivity(BeRfferrerActivity.class).setup().get();
		// Opened before applying, so it still shows the apply button after the application goes
		// through.
		Activity stale = Robolectric.buildActivity(BeRfferrerActivity.class).setup().get();
		activity.findViewById(R.id.btn_apply).performClick();
		idleUntilToast("申请已提交，请等待审核");
		assertEquals(1, ShopServer.store().user(2).refferedState);
		// Applying sets the re-check flag, so the account is read again on the next resume.
		assertTrue(app.isNeedCheckLogin);
		assertTrue(activity.isFinishing());

		stale.findViewById(R.id.btn_apply).performClick();
		// The server refuses the stale screen's second application and leaves the state at 1.
		idleUntilToast("您已提交过申请");
		assertEquals(1, ShopServer.store().user(2).refferedState);
	}

	@Test
	public void approvedReferrerSeesOwnCodeAndCashOut() throws Exception {
		login("13800000001");
		Activity activity = Robolectric.buildActivity(BeRfferrerActivity.class).setup().get();
		// The referrer details arrive from the server after setup, so the test waits for the name
		// to fill.
		idleUntil(() -> text(activity, R.id.reffer_name).length() > 0);
		assertEquals("张三", text(activity, R.id.reffer_name));
		assertEquals("我的推荐码: A8K3M", text(activity, R.id.reffer_code));
		// Decodes the QR image with MyRecommendInfoTest.qrText and expects the same code that is
		// shown as text.
		assertEquals("A8K3M", MyRecommendInfoTest.qrText(activity.findViewById(R.id.reffer_img)));
		assertEquals(app.getString(R.string.refferinfo_title), text(activity, R.id.txt_reffer_title));

		activity.findViewById(R.id.btn_cashin).performClick();
		assertEquals(CashInActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
