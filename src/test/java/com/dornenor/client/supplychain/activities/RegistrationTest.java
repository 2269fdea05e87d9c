/*
 * Runs the SMS-code screen in both of its modes, chosen by the "code" extra: 8 shows the
 * registration title and 9 the password-recovery title. passCode requests a code and reads the one
 * the server stored for that phone. It types that code and returns the intent for the password
 * screen. inputPsw opens that screen and submits two passwords. The tests then follow the result
 * to the server's user record, the login state and the next screen.
 */
package com.dornenor.client.supplychain.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;

/**
 * Registration and forgotten password: SMS code, its check, the password screen.
 */
public class RegistrationTest extends ShopTestCase {

	/**
	 * A number with no seeded user, so registering it creates a new account.
	 */
	private static final String NEW_TEL = "13900000009";

	private GetVeryfyActivity veryfy(int code) {
		return Robolectric.buildActivity(GetVeryfyActivity.class, new Intent().putExtra("code", code)).setup().get();
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** asks for the code and checks the one the server sent; returns the InputPswActivity intent */
	private Intent passCode(GetVeryfyActivity a, String tel) {
		set(a, R.id.user_tel, tel);
		a.findViewById(R.id.btn_getveryfy).performClick();
		idleUntilToast("发送成功");
		set(a, R.id.veryfy_code, ShopServer.store().lastSmsCode(tel));
		a.findViewById(R.id.btn_check).performClick();
		idleUntilToast("验证通过");
		// A passed check closes the code screen and starts the password screen.
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	private InputPswActivity inputPsw(Intent next, String psw, String sure) {
		InputPswActivity p = Robolectric.buildActivity(InputPswActivity.class, next).setup().get();
		set(p, R.id.new_psw, psw);
		set(p, R.id.sure_psw, sure);
		p.findViewById(R.id.btn_official_reg).performClick();
		return p;
	}

	@Test
	public void registersTheAccountAndLeadsHome() {
		GetVeryfyActivity a = veryfy(8);
		assertEquals("注册", ((TextView) a.findViewById(R.id.veryfy_name)).getText().toString());
		Intent next = passCode(a, NEW_TEL);
		assertEquals(InputPswActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(NEW_TEL, next.getStringExtra("teleNum"));
		assertEquals(8, next.getIntExtra("code", 0));

		InputPswActivity p = inputPsw(next, "abc123", "abc124");
		// A mismatch is refused locally, so no user exists on the server yet.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(ShopServer.store().userByTelephone(NEW_TEL));
		set(p, R.id.sure_psw, "abc123");
		p.findViewById(R.id.btn_official_reg).performClick();
		// The second click runs the request; the screen finishes only after the server replies.
		idleUntil(() -> p.isFinishing());
		assertEquals("abc123", ShopServer.store().userByTelephone(NEW_TEL).password);
		assertTrue(app.isLogin());

		Intent done = shadowOf(p).getNextStartedActivity();
		RegSucessActivity r = Robolectric.buildActivity(RegSucessActivity.class, done).setup().get();
		assertTrue(((TextView) r.findViewById(R.id.phoneNum)).getText().toString().contains(NEW_TEL));
		r.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertTrue(r.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() {
		GetVeryfyActivity a = veryfy(9);
		assertEquals("找回密码", ((TextView) a.findViewById(R.id.veryfy_name)).getText().toString());
		InputPswActivity p = inputPsw(passCode(a, "13800000002"), "654321", "654321");
		idleUntilToast("密码设置成功，请使用新密码登录");
		assertTrue(p.isFinishing());

		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		set(l, R.id.loginname, "13800000002");
		set(l, R.id.loginpsw, "654321");
		l.findViewById(R.id.login_btn).performClick();
		idleUntilToast("登录成功");
		assertEquals("2", app.findLoginUserInfo().getUserId());
	}

	@Test
	public void phoneAndCodeAreChecked() {
		GetVeryfyActivity a = veryfy(8);
		a.findViewById(R.id.btn_getveryfy).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		set(a, R.id.user_tel, "1380000000");
		a.findViewById(R.id.btn_getveryfy).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(ShopServer.store().smsCodes.isEmpty());

		a.findViewById(R.id.btn_check).performClick();
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		set(a, R.id.user_tel, NEW_TEL);
		a.findViewById(R.id.btn_getveryfy).performClick();
		idleUntilToast("发送成功");
		set(a, R.id.veryfy_code, "0");
		a.findViewById(R.id.btn_check).performClick();
		idleUntilToast("验证码错误或已过期");
		assertFalse(a.isFinishing());
	}

	@Test
	public void resendCountdownRunsDown() {
		GetVeryfyActivity a = veryfy(8);
		Button resend = a.findViewById(R.id.btn_getveryfy);
		set(a, R.id.user_tel, NEW_TEL);
		resend.performClick();
		idleUntilToast("发送成功");
		// The button shows a seconds countdown in the fifties right after sending, and stays
		// disabled while it runs.
		assertTrue(resend.getText().toString().matches("\\(5\\d秒\\)"));
		assertFalse(resend.isEnabled());
		// Shortening the activity's counter lets the countdown reach its end without waiting the
		// full time.
		a.count = 2;
		idleUntil(() -> resend.isEnabled());
		assertEquals("重新发送", resend.getText().toString());
	}
}
