// Stands in for the shop's backend server: carts, settlement, orders (list, detail, cancel) and
// return requests.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderHandlers {

	static final int PAGE_SIZE = 10;

	static void cartSync(Call c) {
		Store.User u = c.optionalUser();
		if (c.done) {
			return;
		}
		c.ok("", Json.obj("itemList", cartItems(c, u)));
	}

	private static List<Object> cartItems(Call c, Store.User u) {
		List<Object> list = new ArrayList<>();
		if (u != null) {
			for (Store.CartLine l : u.cart) {
				list.add(CatalogueHandlers.itemJson(c.store.item(l.itemId), u, false));
			}
		}
		return list;
	}

	/** buyNum is the new absolute quantity; 0 or less deletes the line */
	static void cartUpdate(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		Store.Item it = c.store.item(c.i("itemId", 0));
		if (it == null) {
			c.fail(-1, "商品不存在");
			return;
		}
		// a gift comes with its promotion, never from the cart: "buy again" sends the gift line of an order too
		if (it.catId <= 0) {
			c.ok("赠品满额即送，无需加入购物车", Json.obj());
			return;
		}
		int num = c.i("buyNum", 0);
		Store.CartLine line = u.cartLine(it.id);
		if (num <= 0) {
			u.cart.remove(line);
			c.ok("已从购物车删除", Json.obj());
			return;
		}
		if (it.isShow == 1) {
			c.fail(-1, "该商品已售罄");
			return;
		}
		if (line == null) {
			u.cart.add(0, new Store.CartLine(it.id, num));
		} else {
			line.buyNum = num;
		}
		c.ok("购物车已更新", Json.obj());
	}

	static Map<String, Object> promotionJson(Call c, Store.Promotion p, String info) {
		Store.Item gift = c.store.item(p.presentItemId);
		return Json.obj(
				"promotionInfo", info,
				"satisfyMoney", (double) p.satisfyMoney,
				"presentItemId", p.presentItemId,
				"presentItemDescription", p.presentItemDescription,
				"presentItemImgs", gift == null || gift.imgs.isEmpty() ? "" : ShopServer.url(gift.imgs.get(0)));
	}

	static void cartList(Call c) {
		Store.User u = c.optionalUser();
		if (c.done) {
			return;
		}
		int totalNum = 0;
		long price = 0;
		long market = 0;
		if (u != null) {
			for (Store.CartLine l : u.cart) {
				Store.Item it = c.store.item(l.itemId);
				totalNum += l.buyNum;
				price += (long) it.price * l.buyNum;
				market += (long) it.marketPrice * l.buyNum;
			}
		}
		Map<String, Object> data = Json.obj(
				"total", Json.obj("totalNum", totalNum, "totalItemPrice", (double) price, "totalMarketPrice", (double) market),
				"itemList", cartItems(c, u));
		if (totalNum > 0) {
			Store.Promotion reached = c.store.reachedPromotion(price);
			if (reached != null) {
				data.put("satisfyMoneyPresentPromotion", promotionJson(c, reached, reached.promotionInfo));
			}
			Store.Promotion next = c.store.nextPromotion(price);
			if (next != null) {
				data.put("closeSatisfyMoneyPresentPromotion", promotionJson(c, next,
						"再买¥" + (next.satisfyMoney - price) / 100.0 + "即可获赠" + next.presentItemDescription));
			}
		}
		c.ok("", data);
	}

	/** the lines {itemId, num} of itemIds/nums with num > 0; replies and returns null when they do not make sense */
	private static List<int[]> lines(Call c) {
		List<Integer> ids = c.ints("itemIds");
		List<Integer> nums = c.ints("nums");
		if (ids == null || nums == null || ids.size() != nums.size()) {
			c.fail(-1, "商品参数错误");
			return null;
		}
		List<int[]> lines = new ArrayList<>();
		for (int i = 0; i < ids.size(); i++) {
			Store.Item it = c.store.item(ids.get(i));
			if (it == null || it.catId <= 0) {
				c.fail(-1, "商品不存在");
				return null;
			}
			if (nums.get(i) > 0) {
				lines.add(new int[] { it.id, nums.get(i) });
			}
		}
		if (lines.isEmpty()) {
			c.fail(-1, "请选择商品");
			return null;
		}
		return lines;
	}

	/** the caller's address addressId, or the default (else first) one when addressId is 0 */
	private static Store.Address address(Call c, Store.User u) {
		int id = c.i("addressId", 0);
		if (id == 0) {
			List<Store.Address> list = c.store.addressesOf(u.id);
			return list.isEmpty() ? null : list.get(0);
		}
		Store.Address a = c.store.address(id);
		return a != null && a.userId == u.id ? a : null;
	}

	static void settlement(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		List<int[]> lines = lines(c);
		if (lines == null) {
			return;
		}
		Store.Pricing p = c.store.price(lines);
		Store.Address a = address(c, u);
		List<Object> items = new ArrayList<>();
		for (int[] l : lines) {
			Store.Item it = c.store.item(l[0]);
			items.add(Json.obj("id", it.id, "name", it.name, "price", it.price, "buyNum", l[1]));
		}
		Map<String, Object> data = Json.obj(
				"total", Json.obj("orderPrice", (double) p.orderPrice, "freight", p.freight, "reductionPrice", p.reduction,
						"totalNum", p.totalNum, "minPrice", 0),
				"userDefaultAddress", Json.obj(
						"id", a == null ? 0 : a.id,
						"address", a == null ? "" : a.address,
						"userName", a == null ? "" : a.userName,
						"telephone", a == null ? "" : a.telephone,
						"cellphone", a == null ? "" : a.cellphone,
						"defaultValue", a == null ? "" : String.valueOf(a.defaultValue),
						"cityId", 0, "areaId", 0, "proviceId", 0, "userId", u.id,
						"cityStr", "", "areaStr", "", "proviceStr", "", "postcode", ""),
				"postway", c.store.postway,
				"item", items);
		if (p.promotion != null) {
			data.put("satisfyMoneyPresentPromotion", promotionJson(c, p.promotion, p.promotion.promotionInfo));
		}
		c.ok("", data);
	}

	static void makeOrder(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		List<int[]> lines = lines(c);
		if (lines == null) {
			return;
		}
		for (int[] l : lines) {
			Store.Item it = c.store.item(l[0]);
			if (it.isShow == 1) {
				c.fail(-1, it.name + "已售罄");
				return;
			}
			if (l[1] > it.stockNum) {
				c.fail(-1, it.name + "库存不足");
				return;
			}
		}
		Store.Address a = c.store.address(c.i("addressId", 0));
		if (a == null || a.userId != u.id) {
			c.fail(-1, "请填写你的收货地址");
			return;
		}
		Store.Order o = c.store.createOrder(c.store.seq++, u, a, lines, c.i("paywayId", 1), c.p("note"), c.p("sendTimeInfo"));
		if (c.i("postwayId", 2) == 1) { // self-pickup: no delivery fee
			o.postwayId = 1;
			o.totalMoney -= o.deliverFee;
			o.deliverFee = 0;
		}
		int itemNum = 0;
		for (int[] l : lines) {
			Store.Item it = c.store.item(l[0]);
			it.stockNum -= l[1];
			it.volume += l[1];
			u.cart.remove(u.cartLine(it.id));
			itemNum += l[1];
		}
		c.ok("下单成功", Json.obj("id", o.id, "code", o.code, "itemNum", String.valueOf(itemNum),
				"totalMoney", (double) o.totalMoney, "payway", o.payway));
	}

	static void orderList(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		int page = Math.max(1, c.i("page", 1));
		List<Store.Order> orders = c.store.ordersOf(u.id);
		int from = Math.min(orders.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(orders.size(), from + PAGE_SIZE);
		List<Object> list = new ArrayList<>();
		for (Store.Order o : orders.subList(from, to)) {
			List<String> names = new ArrayList<>();
			int num = 0;
			for (Store.OrderLine l : o.lines) {
				names.add(l.itemName);
				num += l.itemNum;
			}
			boolean paid = o.status == 3 || (o.payway == 2 && o.status >= 5 && o.status <= 7);
			list.add(Json.obj(
					"orderId", o.id,
					"code", o.code,
					"totalMoney", (double) o.totalMoney,
					"status", o.status,
					"gmtCreate", o.gmtCreate,
					"shopName", o.shopName,
					"itemsName", String.join(",", names),
					"itemNum", num,
					"shopId", o.shopId,
					"payway", o.payway,
					"payStatus", paid ? 2 : 1,
					"sendStatus", o.status >= 6 && o.status <= 8 ? 2 : 1));
		}
		c.ok("", list);
	}

	private static Store.Order ownOrder(Call c, Store.User u) {
		Store.Order o = c.store.order(c.i("orderId", 0));
		if (o == null || o.userId != u.id) {
			c.fail(-1, "订单不存在");
			return null;
		}
		return o;
	}

	/**
	 * cancelable is 1 while the order can be cancelled (2, 4, 5) and also while it is shipped or
	 * completed (6, 7), because the client hides the return button together with the cancel button.
	 */
	static void orderInfo(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		Store.Order o = ownOrder(c, u);
		if (o == null) {
			return;
		}
		List<Object> lines = new ArrayList<>();
		int num = 0;
		for (Store.OrderLine l : o.lines) {
			lines.add(Json.obj("itemId", l.itemId, "itemName", l.itemName, "itemNum", l.itemNum,
					"itemTotalMoney", (double) l.itemTotalMoney));
			num += l.itemNum;
		}
		c.ok("", Json.obj(
				"orderId", o.id,
				"itemNum", String.valueOf(num),
				"payway", o.payway,
				"status", o.status,
				"userName", o.userName,
				"cellphone", o.cellphone,
				"address", o.address,
				"code", o.code,
				"note", o.note,
				"sendTimeInfo", o.sendTimeInfo,
				"gmtCreate", o.gmtCreate,
				"totalMoney", o.totalMoney,
				"itemMoney", o.itemMoney,
				"deliverFee", o.deliverFee,
				"refundGoodsStatus", o.refundGoodsStatus,
				"applyRefundMoney", (double) o.applyRefundMoney,
				"completedRefundMoney", (double) o.completedRefundMoney,
				"cancelable", o.canCancel() || o.status == 6 || o.status == 7 ? 1 : 0,
				"orderDetailList", lines));
	}

	static void cancel(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		Store.Order o = ownOrder(c, u);
		if (o == null) {
			return;
		}
		if (!o.canCancel()) {
			c.fail(-1, "该订单不能取消");
			return;
		}
		o.status = 1;
		for (Store.OrderLine l : o.lines) {
			Store.Item it = c.store.item(l.itemId);
			if (l.itemTotalMoney > 0 && it != null) {
				it.stockNum += l.itemNum;
				it.volume = Math.max(0, it.volume - l.itemNum);
			}
		}
		c.ok("订单已取消", Json.obj());
	}

	/** a return of nums of itemIds for reason refundReasonType 1..4; the amount is priced from the order lines */
	static void commitReturn(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		Store.Order o = ownOrder(c, u);
		if (o == null) {
			return;
		}
		if (!o.canReturn()) {
			c.fail(-1, o.refundGoodsStatus != 0 ? "该订单已申请过退货" : "该订单不能退货");
			return;
		}
		int reason = c.i("refundReasonType", 0);
		if (reason < 1 || reason > 4) {
			c.fail(-1, "请选择退货原因");
			return;
		}
		List<Integer> ids = c.ints("itemIds");
		List<Integer> nums = c.ints("nums");
		if (ids == null || nums == null || ids.isEmpty() || ids.size() != nums.size()) {
			c.fail(-1, "请选择退货商品");
			return;
		}
		long money = 0;
		List<int[]> lines = new ArrayList<>();
		for (int i = 0; i < ids.size(); i++) {
			Store.OrderLine l = o.line(ids.get(i));
			int n = nums.get(i);
			if (l == null || n < 1 || n > l.itemNum) {
				c.fail(-1, "退货数量有误");
				return;
			}
			money += l.itemTotalMoney * n / l.itemNum;
			lines.add(new int[] { l.itemId, n });
		}
		o.returnLines.clear();
		o.returnLines.addAll(lines);
		o.refundReasonType = reason;
		o.refundGoodsStatus = 1;
		o.applyRefundMoney = money;
		c.ok("申请提交成功请等待审核", Json.obj());
	}
}
