// Stands in for the shop's backend server: accounts (login, logout, registration and password reset
// by SMS code, password change). The SMS gateway is replaced by printing each code on the console.
package backend;

import java.util.Map;
import java.util.Random;

public class AccountHandlers {

	static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
	private static final Random RANDOM = new Random();

	/** the user object login and register answer with */
	static Map<String, Object> userJson(Store.User u) {
		return Json.obj(
				"userId", String.valueOf(u.id),
				"userPsw", u.password,
				"telephone", u.telephone,
				"userFace", u.userFace.isEmpty() ? "" : ShopServer.url(u.userFace),
				"score", u.score,
				"walletAmount", (double) u.walletAmount,
				"isRecommend", u.recommenderId > 0 ? 1 : 0,
				"refferedState", u.refferedState,
				"radiateCenterId", u.radiateCenterId);
	}

	static void login(Call c) {
		Store.User u = c.userByPhone();
		if (u == null) {
			return;
		}
		u.deviceId = c.p("deviceId");
		u.clientId = c.p("clientId");
		c.ok("登录成功", userJson(u));
	}

	static void logout(Call c) {
		Store.User u = c.store.user(c.i("userId", 0));
		if (u == null) {
			u = c.store.userByTelephone(c.p("telephone"));
		}
		if (u != null && u.password.equals(c.p("psw"))) {
			// unbind the push client from the account
			u.clientId = "";
		}
		c.ok("退出登录成功", Json.obj());
	}

	private static boolean validPhone(Call c) {
		if (!c.p("telephone").matches("1[0-9]{10}")) {
			c.fail(-1, "请输入正确的手机号码");
			return false;
		}
		return true;
	}

	private static String sendCode(Call c, String purpose) {
		Store.SmsCode s = new Store.SmsCode();
		s.telephone = c.p("telephone");
		s.purpose = purpose;
		s.code = String.format("%06d", RANDOM.nextInt(1000000));
		s.createdAt = System.currentTimeMillis();
		c.store.smsCodes.add(s);
		System.out.println("[SMS] to " + s.telephone + " (" + purpose + "): 您的验证码是 " + s.code + "，10分钟内有效。");
		return s.code;
	}

	static void registerCode(Call c) {
		if (!validPhone(c)) {
			return;
		}
		if (c.store.userByTelephone(c.p("telephone")) != null) {
			c.fail(-1, "该手机号已注册");
			return;
		}
		c.ok("验证码已发送", Json.obj("verifycode", sendCode(c, "register")));
	}

	static void forgetCode(Call c) {
		if (!validPhone(c)) {
			return;
		}
		if (c.store.userByTelephone(c.p("telephone")) == null) {
			c.fail(-1, "该手机号未注册");
			return;
		}
		c.ok("验证码已发送", Json.obj("forgetPswCode", sendCode(c, "forget")));
	}

	private static void check(Call c, String purpose) {
		Store.SmsCode s = c.store.latestSms(c.p("telephone"), purpose);
		if (s == null || System.currentTimeMillis() - s.createdAt > CODE_LIFETIME_MS
				|| !s.code.equals(c.p("verifyCode"))) {
			c.fail(-1, "验证码错误或已过期");
			return;
		}
		s.verified = true;
		c.ok("验证通过", Json.obj());
	}

	static void checkRegisterCode(Call c) {
		check(c, "register");
	}

	static void checkForgetCode(Call c) {
		check(c, "forget");
	}

	/** the verified, unexpired code of this purpose, or null */
	private static Store.SmsCode verified(Call c, String purpose) {
		Store.SmsCode s = c.store.latestSms(c.p("telephone"), purpose);
		if (s == null || !s.verified || System.currentTimeMillis() - s.createdAt > CODE_LIFETIME_MS) {
			return null;
		}
		return s;
	}

	static void register(Call c) {
		String tel = c.p("telephone");
		if (c.store.userByTelephone(tel) != null) {
			c.fail(-1, "该手机号已注册");
			return;
		}
		Store.SmsCode s = verified(c, "register");
		if (s == null) {
			c.fail(-1, "请先验证手机号");
			return;
		}
		if (c.p("psw").isEmpty()) {
			c.fail(-1, "请输入密码");
			return;
		}
		s.verified = false;
		Store.User u = new Store.User();
		u.id = c.store.seq++;
		u.telephone = tel;
		u.password = c.p("psw");
		u.deviceId = c.p("deviceId");
		u.clientId = c.p("clientId");
		c.store.users.add(u);
		c.ok("注册成功", userJson(u));
	}

	static void resetPsw(Call c) {
		Store.User u = c.store.userByTelephone(c.p("telephone"));
		Store.SmsCode s = verified(c, "forget");
		if (u == null || s == null) {
			c.fail(-1, "请先验证手机号");
			return;
		}
		if (c.p("psw").isEmpty()) {
			c.fail(-1, "请输入新密码");
			return;
		}
		s.verified = false;
		u.password = c.p("psw");
		c.ok("密码重置成功", Json.obj());
	}

	static void editPsw(Call c) {
		Store.User u = c.store.user(c.i("userId", 0));
		if (u == null || !u.password.equals(c.p("psw"))) {
			c.fail(-9, "原密码错误");
			return;
		}
		if (c.p("newPsw").isEmpty()) {
			c.fail(-1, "请输入新密码");
			return;
		}
		u.password = c.p("newPsw");
		c.ok("密码修改成功", Json.obj("userPsw", u.password));
	}
}
