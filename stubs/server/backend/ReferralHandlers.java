// Stands in for the shop's backend server: points history, recommenders and referrers, commission
// and its withdrawal.
package backend;

import java.util.ArrayList;
import java.util.List;

public class ReferralHandlers {

	static final int PAGE_SIZE = 10;

	static void scoreDetail(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		List<Object> list = new ArrayList<>();
		for (Store.ScoreRecord s : c.store.scoresOf(u.id)) {
			list.add(Json.obj("id", s.id, "score", s.score, "type", s.type, "outerId", s.outerId, "gmtCreate", s.gmtCreate));
		}
		c.ok("", Json.obj("scoreDetailList", list));
	}

	/** binds the approved referrer whose code is recommendCode as the caller's recommender */
	static void bind(Call c) {
		Store.User u = c.userByPhone();
		if (u == null) {
			return;
		}
		if (u.recommenderId > 0) {
			c.fail(-1, "您已绑定推荐人");
			return;
		}
		Store.User r = c.store.referrerByCode(c.p("recommendCode"));
		if (r == null) {
			c.fail(-1, "推荐码不存在");
			return;
		}
		if (r == u) {
			c.fail(-1, "不能绑定自己的推荐码");
			return;
		}
		u.recommenderId = r.id;
		c.ok("绑定成功", Json.obj());
	}

	/** the caller's bound recommender */
	static void myRecommender(Call c) {
		Store.User u = c.userByPhone();
		if (u == null) {
			return;
		}
		Store.User r = c.store.user(u.recommenderId);
		if (r == null) {
			c.fail(-1, "您还没有绑定推荐人");
			return;
		}
		c.ok("", Json.obj("id", r.id, "name", r.referName, "code", r.referCode));
	}

	/** the caller's own referrer profile (approved referrers only) */
	static void myReferrerInfo(Call c) {
		Store.User u = c.userByPhone();
		if (u == null) {
			return;
		}
		if (u.refferedState != 2) {
			c.fail(-1, "您还不是推荐人");
			return;
		}
		c.ok("", Json.obj("id", u.id, "name", u.referName, "code", u.referCode));
	}

	/** applies to become a referrer: state 0 (or 3, rejected before) → 1 pending */
	static void apply(Call c) {
		Store.User u = c.userByPhone();
		if (u == null) {
			return;
		}
		if (u.refferedState != 0 && u.refferedState != 3) {
			c.fail(-1, u.refferedState == 2 ? "您已是推荐人" : "您已提交过申请");
			return;
		}
		u.refferedState = 1;
		if (u.referName.isEmpty()) {
			u.referName = u.telephone;
		}
		c.ok("申请已提交，请等待审核", Json.obj());
	}

	/** withdrawal records newest first, 10 a page, with the accumulated and the available commission */
	static void records(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		int page = Math.max(1, c.i("page", 1));
		List<Store.Withdrawal> all = c.store.withdrawalsOf(u.id);
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(all.size(), from + PAGE_SIZE);
		List<Object> list = new ArrayList<>();
		for (Store.Withdrawal w : all.subList(from, to)) {
			list.add(Json.obj("id", String.valueOf(w.id), "applyDate", w.applyDate,
					"applyMoney", String.valueOf(w.applyMoney), "status", w.status));
		}
		c.ok("", Json.obj(
				"recordList", list,
				"availableCommissionMoney", (double) c.store.commissionAvailable(u.id),
				"accumulativeTotalCommissionMoney", (double) c.store.commissionTotal(u.id)));
	}

	/** a withdrawal of applyMoney cents; one pending request at a time, up to the available commission */
	static void draw(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		if (u.refferedState != 2) {
			c.fail(-1, "您还不是推荐人");
			return;
		}
		for (Store.Withdrawal w : c.store.withdrawalsOf(u.id)) {
			if (w.status == 1) {
				c.fail(-1, "您有一笔提现正在审核中");
				return;
			}
		}
		long money;
		try {
			money = Long.parseLong(c.p("applyMoney"));
		} catch (NumberFormatException e) {
			c.fail(-1, "请输入正确的提现金额");
			return;
		}
		if (money <= 0) {
			c.fail(-1, "请输入正确的提现金额");
			return;
		}
		if (money > c.store.commissionAvailable(u.id)) {
			c.fail(-1, "可提现金额不足");
			return;
		}
		Store.Withdrawal w = new Store.Withdrawal();
		w.id = c.store.seq++;
		w.userId = u.id;
		w.applyMoney = money;
		w.applyDate = Store.now();
		w.status = 1;
		c.store.withdrawals.add(w);
		c.ok("提现申请已提交，请等待审核", Json.obj());
	}

	/** cancels the caller's pending withdrawal (status 1 → 4) */
	static void cancelDraw(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		for (Store.Withdrawal w : c.store.withdrawalsOf(u.id)) {
			if (w.status == 1) {
				w.status = 4;
				c.ok("已取消提现申请", Json.obj());
				return;
			}
		}
		c.fail(-1, "没有待审核的提现申请");
	}
}
