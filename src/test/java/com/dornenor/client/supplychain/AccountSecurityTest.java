package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dornenor.client.supplychain.activities.EditPswActivity;
import com.dornenor.client.supplychain.activities.MyAddressActivity;
import com.dornenor.client.supplychain.activities.SafeAndAcountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;

/**
 * Account and security menu and the password change.
 */
public class AccountSecurityTest extends ShopTestCase {

	private SafeAndAcountActivity menu() {
		return Robolectric.buildActivity(SafeAndAcountActivity.class, new Intent()).setup().get();
	}

	@Test
	public void menuAsksToLogInFirst() {
		SafeAndAcountActivity a = menu();
		a.findViewById(R.id.btn_safe).performClick();
		assertEquals("请登录!", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_address).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void menuOpensPasswordChangeAndAddresses() {
		login("13800000001");
		SafeAndAcountActivity a = menu();
		a.findViewById(R.id.btn_safe).performClick();
		assertEquals(EditPswActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_address).performClick();
		assertEquals(MyAddressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private void save(EditPswActivity a, String now, String psw, String sure) {
		((EditText) a.findViewById(R.id.now_psw)).setText(now);
		((EditText) a.findViewById(R.id.new_psw)).setText(psw);
		((EditText) a.findViewById(R.id.sure_psw)).setText(sure);
		a.findViewById(R.id.psw_save).performClick();
	}

	@Test
	public void passwordChangeChecksAndChangesOnTheServer() {
		login("13800000001");
		EditPswActivity a = Robolectric.buildActivity(EditPswActivity.class, new Intent()).setup().get();
		save(a, "", "abcdef", "abcdef");
		assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
		save(a, "111111", "abcdef", "abcdef");
		assertEquals("当前密码不正确", ShadowToast.getTextOfLatestToast());
		save(a, "123456", "", "abcdef");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		save(a, "123456", "abcdef", "abcdeg");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", ShopServer.store().user(1).password);

		save(a, "123456", "abcdef", "abcdef");
		idleUntilToast("密码修改成功");
		assertTrue(a.isFinishing());
		assertEquals("abcdef", ShopServer.store().user(1).password);
		assertEquals("abcdef", app.findLoginUserInfo().getPsw());
	}
}
