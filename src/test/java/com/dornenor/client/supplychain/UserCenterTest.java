/*
 * Opens the home screen on tab 3, takes the view of the "usercenter" fragment and checks what it
 * shows logged out and logged in. It also covers the login re-check, logout and the menu's
 * targets. openTab must run before text, shown or clickOpens, which read the tab field. Requests
 * count as finished when the latest dialog is gone or hidden. The re-check is triggered by setting
 * app.isNeedCheckLogin and pausing and resuming the home controller.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.AboutUsActivity;
import com.dornenor.client.supplychain.activities.BeRfferrerActivity;
import com.dornenor.client.supplychain.activities.FalseActivity;
import com.dornenor.client.supplychain.activities.FeedBackActivity;
import com.dornenor.client.supplychain.activities.LoginActivity;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.activities.MyRecommendInfoActivity;
import com.dornenor.client.supplychain.activities.SafeAndAcountActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.ShopServer;
import backend.Store;

/**
 * The user-centre tab (tab 3 of the home screen).
 */
public class UserCenterTest extends ShopTestCase {

	/**
	 * The controller is kept, not just the activity, so tests can pause and resume the screen.
	 */
	private ActivityController<MainActivity> home;
	private View tab;

	/** opens the home screen on the user-centre tab and waits for its requests */
	private void openTab() {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().mTabHost.setCurrentTab(3);
		// Waits for the loading dialog to close before reading the tab, whose fields fill from
		// server replies.
		idleUntilRequestsDone();
		tab = home.get().getSupportFragmentManager().findFragmentByTag("usercenter").getView();
	}

	private static void idleUntilRequestsDone() {
		idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A null dialog also counts as done, which covers a tab that shows no dialog at all.
			return d == null || !d.isShowing();
		});
	}

	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return tab.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the class name of the activity the click started. It throws if the click started
	 * nothing.
	 */
	private String clickOpens(int id) {
		tab.findViewById(id).performClick();
		return shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutOffersLogin() {
		openTab();
		assertTrue(shown(R.id.view_login));
		assertFalse(shown(R.id.view_userinfo));
		assertFalse(shown(R.id.btn_off));
		assertEquals(LoginActivity.class.getName(), clickOpens(R.id.btn_login));
	}

	@Test
	public void autoLoginShowsTheServerAccountAndRechecksWhenAsked() {
		login("13800000001");
		Store.User u = ShopServer.store().user(1);
		u.score = 320;
		// 9950 is shown as ¥99.5, which is the amount divided by 100.
		u.walletAmount = 9950;
		openTab();
		assertEquals("账号：  13800000001", text(R.id.user_telephone));
		assertEquals("余额：  ¥99.5", text(R.id.user_cashe));
		assertEquals("积分：  320", text(R.id.user_score));
		assertTrue(shown(R.id.view_userinfo));
		assertTrue(shown(R.id.btn_off));
		assertFalse(shown(R.id.view_login));
		assertEquals(320, app.findLoginUserInfo().getScore());

		// the password changed elsewhere: the re-check fails and logs out
		u.password = "999999";
		// The flag makes the next resume log in again with the stored password. Here that fails
		// and clears the flag.
		app.isNeedCheckLogin = true;
		home.pause().resume();
		idleUntilToast("手机号或密码错误");
		idleUntil(() -> shown(R.id.view_login));
		assertFalse(app.isLogin());
		assertFalse(app.isNeedCheckLogin);
	}

	@Test
	public void logoutClearsTheUserOnBothSides() {
		login("13800000001");
		openTab();
		// After login, the server keeps the app's static clientId for the user; logging out blanks
		// it there.
		assertEquals(ChenApplication.clientId, ShopServer.store().user(1).clientId);
		tab.findViewById(R.id.btn_off).performClick();
		idleUntilToast("退出登录成功");
		assertFalse(app.isLogin());
		assertEquals("", app.findLoginUserInfo().getUserId());
		assertEquals("", ShopServer.store().user(1).clientId);
		assertTrue(ChenApplication.isLoginChange);
		idleUntil(() -> shown(R.id.view_login) && !shown(R.id.btn_off));
		// logging in again while the tab lives brings the points back
		login("13800000001");
		// The resume makes the tab refresh from the new login state.
		home.pause().resume();
		idleUntil(() -> shown(R.id.view_userinfo));
		assertTrue(shown(R.id.user_score));
	}

	@Test
	public void menuOpensItsScreensAndDials() {
		openTab();
		assertEquals(SafeAndAcountActivity.class.getName(), clickOpens(R.id.btn_safe));
		assertEquals(MyRecommendInfoActivity.class.getName(), clickOpens(R.id.layout_myreffer));
		assertEquals(BeRfferrerActivity.class.getName(), clickOpens(R.id.layout_bereffer));
		assertEquals(AboutUsActivity.class.getName(), clickOpens(R.id.btn_more));
		assertEquals(FeedBackActivity.class.getName(), clickOpens(R.id.btn_feedback));

		tab.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		// the fake-order entry is always hidden; its screen shows only its own page
		assertFalse(shown(R.id.shuadan));
		// The entry is hidden but still takes clicks, so clickOpens can reach it.
		assertEquals(FalseActivity.class.getName(), clickOpens(R.id.shuadan));
		FalseActivity f = Robolectric.buildActivity(FalseActivity.class, new Intent()).setup().get();
		assertEquals(null, shadowOf(f).getNextStartedActivity());

		tab.findViewById(R.id.layout_order).performClick();
		// The orders entry switches the home screen to tab 2 instead of starting an activity.
		assertEquals(2, home.get().mTabHost.getCurrentTab());
	}
}
