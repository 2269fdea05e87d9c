/*
 * Drives LoginActivity through its fields and buttons against ShopServer. A correct password logs
 * in, stores the user id and cash, sets the login-changed flag, records the device id on the
 * server user and finishes. Empty fields are refused locally with a toast, and a wrong password is
 * refused by the server's reply. The two links start GetVeryfyActivity with different code extras.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dornenor.client.supplychain.activities.GetVeryfyActivity;
import com.dornenor.client.supplychain.activities.LoginActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;
import backend.Store;

public class LoginTest extends ShopTestCase {

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
	}

	/**
	 * Each call fills both fields and presses the button, so each call is a full login attempt.
	 */
	private void type(LoginActivity a, String tel, String psw) {
		((EditText) a.findViewById(R.id.loginname)).setText(tel);
		((EditText) a.findViewById(R.id.loginpsw)).setText(psw);
		a.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void rightPasswordLogsInAndCloses() {
		LoginActivity a = open();
		type(a, "13800000001", "123456");
		// Waits for the server's reply toast before checking state.
		idleUntilToast("登录成功");
		assertTrue(app.isLogin());
		assertEquals("1", app.findLoginUserInfo().getUserId());
		assertEquals("1", PreferenceUtil.getUserId());
		// 12550 is user 1's cash as served by the backend; a delta of 0 means it must match
		// exactly.
		assertEquals(12550f, app.findLoginUserInfo().getCashe(), 0);
		assertTrue(ChenApplication.isLoginChange);
		assertTrue(a.isFinishing());
		Store.User u = ShopServer.store().user(1);
		// The backend stores on its user record the device id that the app sends with the login.
		assertEquals(app.getDeviceId_2(), u.deviceId);
	}

	@Test
	public void wrongOrEmptyIsRefused() {
		LoginActivity a = open();
		type(a, "", "123456");
		// Empty fields are caught before any request is made, so the latest toast can be read
		// immediately.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(a, "13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, "13800000001", "654321");
		idleUntilToast("手机号或密码错误");
		assertFalse(app.isLogin());
		assertFalse(a.isFinishing());
	}

	@Test
	public void linksOpenRegistrationAndForgottenPassword() {
		LoginActivity a = open();
		a.findViewById(R.id.btn_reg).performClick();
		Intent reg = shadowOf(a).getNextStartedActivity();
		assertEquals(GetVeryfyActivity.class.getName(), reg.getComponent().getClassName());
		// Registration passes code 8 and the forgotten-password link passes code 9, both to the
		// same activity.
		assertEquals(8, reg.getIntExtra("code", 0));
		a.findViewById(R.id.forgetpsw).performClick();
		assertEquals(9, shadowOf(a).getNextStartedActivity().getIntExtra("code", 0));
		// Exactly two activities were started, one per link.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
