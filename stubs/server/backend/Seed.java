// Stands in for the shop's backend server: the data it starts with (and returns to on
// ShopServer.reset()): accounts, catalogue, carts, addresses, orders, points, referrers and
// commission, messages, help pages and the app version.
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills an empty Store with the seed data, first the shop-wide pricing and version fields and then
 * the users, catalogue, addresses, orders, points, commission, messages and help pages, in that
 * order because later steps read earlier ones. Orders go through Store.createOrder and then get
 * their status, creation time and code overwritten, with times counted back from now. Points add
 * to the user's score. Commission is a tenth of each of user 4's order totals, in whole cents.
 * Each item gets a week of prices whose last one is today's; item 1 six days ago is 6800 +
 * ((7+18)%5-2)·170 = 6460.
 */
public class Seed {

	private static String ago(int days, int hours) {
		return LocalDateTime.now().minusDays(days).minusHours(hours).withNano(0).format(Store.TIME);
	}

	public static void fill(Store s) {
		s.shopName = "城东鲜果配送站";
		s.freight = 500;
		s.freeFreightFrom = 5000;
		s.reduceFrom = 20000;
		s.reduceBy = 1000;
		s.postway = 3;
		s.lastAndroidVersion = 1;
		s.downAndroidPath = "/download/app-update.apk";

		users(s);
		catalogue(s);
		addresses(s);
		orders(s);
		points(s);
		commission(s);
		messages(s);
		help(s);
	}

	private static Store.User user(Store s, int id, String tel, int recommenderId, int state, String code, String name) {
		Store.User u = new Store.User();
		u.id = id;
		u.telephone = tel;
		u.password = "123456";
		u.recommenderId = recommenderId;
		u.refferedState = state;
		u.referCode = code;
		u.referName = name;
		s.users.add(u);
		return u;
	}

	private static void users(Store s) {
		// the main test user: bound to referrer 3, itself an approved referrer with commission
		Store.User u1 = user(s, 1, "13800000001", 3, 2, "A8K3M", "张三");
		u1.userFace = "/img/face/1.png";
		u1.walletAmount = 12550;
		u1.favourites.add(1);
		u1.cart.add(new Store.CartLine(1, 2));
		u1.cart.add(new Store.CartLine(13, 1));
		// a fresh user: no addresses, no orders, no recommender, never applied as a referrer
		user(s, 2, "13800000002", 0, 0, "", "");
		// the referrer account whose code can be bound
		user(s, 3, "13800000003", 0, 2, "RF8K2", "王推荐");
		// a user bound to user 1, whose orders earned user 1's commission
		user(s, 4, "13800000004", 1, 0, "", "");
	}

	private static void category(Store s, int id, int parentId, String name, String img) {
		Store.Category c = new Store.Category();
		c.id = id;
		c.parentId = parentId;
		c.name = name;
		c.img = img;
		s.categories.add(c);
	}

	private static Store.Item item(Store s, int id, int catId, String name, int price, int marketPrice, int unitPrice,
			String weightDes, String unit, int isShow, int volume, int stock) {
		Store.Item it = new Store.Item();
		it.id = id;
		it.catId = catId;
		it.name = name;
		it.price = price;
		it.marketPrice = marketPrice;
		it.unitPrice = unitPrice;
		it.weightDes = weightDes;
		it.unit = unit;
		it.isShow = isShow;
		it.volume = volume;
		it.stockNum = stock;
		it.sortValue = id;
		it.viewCount = volume * 3;
		it.imgs.add("/img/item/" + id + ".png");
		it.producingPlace = catId / 100 == 2 ? "山东寿光" : "本地基地";
		it.specification = weightDes + "/" + unit;
		it.grade = "一级";
		it.detailHtml = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + name + "</h3>"
				+ "<p>规格：" + weightDes + "/" + unit + "</p><p>每日清晨采摘，冷链配送，当日送达。</p></body></html>";
		// a week of daily prices, the last one today's
		for (int d = 6; d >= 0; d--) {
			int p = d == 0 ? price : price + ((id * 7 + d * 3) % 5 - 2) * Math.max(10, price / 40);
			it.priceHistory.add(new Object[] { LocalDateTime.now().minusDays(d).format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), p });
		}
		s.items.put(id, it);
		return it;
	}

	private static void catalogue(Store s) {
		category(s, 1, 0, "水果", "/img/cate/1.png");
		category(s, 2, 0, "蔬菜", "/img/cate/2.png");
		category(s, 3, 0, "干果", "/img/cate/3.png");
		category(s, -1, 0, "常购清单", "/img/cate/-1.png");
		category(s, 101, 1, "苹果", "/img/cate/101.png");
		category(s, 102, 1, "柑橘", "/img/cate/102.png");
		category(s, 103, 1, "热带水果", "/img/cate/103.png");
		category(s, 104, 1, "瓜类", "/img/cate/104.png");
		category(s, 201, 2, "叶菜", "/img/cate/201.png");
		category(s, 202, 2, "根茎", "/img/cate/202.png");
		// children of the often-bought category: 900 + the top category whose bought items they list
		category(s, 901, -1, "常购水果", "/img/cate/901.png");
		category(s, 902, -1, "常购蔬菜", "/img/cate/902.png");

		String[][] keep = { { "产地直供", "源头基地直采，新鲜到家" }, { "坏果包赔", "签收后24小时内坏果按比例赔付" } };
		Store.Item apple = item(s, 1, 101, "红富士苹果（特级）烟台产", 6800, 7800, 680, "约10斤", "箱", 0, 320, 200);
		apple.imgs.add("/img/item/1b.png");
		apple.producingPlace = "山东烟台";
		apple.specification = "果径80mm以上";
		apple.grade = "特级";
		apple.guarantees.add(keep[0]);
		apple.guarantees.add(keep[1]);
		item(s, 2, 101, "嘎啦苹果（一级）", 4500, 5200, 0, "约8斤", "箱", 0, 210, 150);
		item(s, 3, 101, "黄元帅苹果", 5200, 6000, 650, "约8斤", "箱", 0, 95, 100);
		item(s, 4, 101, "花牛苹果（礼盒）", 8800, 9900, 0, "约9斤", "盒", 0, 60, 80);
		Store.Item sweet = item(s, 5, 101, "冰糖心苹果", 7600, 8600, 760, "约10斤", "箱", 0, 410, 120);
		sweet.guarantees.add(keep[1]);
		item(s, 6, 101, "国光苹果", 3200, 3800, 0, "约10斤", "箱", 0, 150, 200);
		item(s, 7, 101, "秦冠苹果", 2900, 3500, 290, "约10斤", "箱", 0, 75, 200);
		item(s, 8, 101, "蛇果（进口）", 9800, 11000, 0, "约8斤", "箱", 0, 40, 60);
		item(s, 9, 101, "金帅苹果", 4200, 4800, 420, "约10斤", "箱", 0, 130, 90);
		item(s, 10, 101, "红星苹果", 3900, 4500, 0, "约10斤", "箱", 0, 55, 100);
		item(s, 11, 101, "丑苹果（散装）", 560, 650, 280, "约2斤", "袋", 0, 500, 300);
		item(s, 12, 101, "青苹果（进口）", 6600, 7200, 0, "约8斤", "箱", 1, 20, 0);
		Store.Item orange = item(s, 13, 102, "砂糖橘（精品）", 3500, 4000, 350, "约5斤", "箱", 0, 260, 150);
		orange.guarantees.add(keep[0]);
		item(s, 14, 102, "赣南脐橙", 5800, 6500, 0, "约10斤", "箱", 0, 180, 100);
		item(s, 15, 102, "沃柑", 4600, 5000, 460, "约8斤", "箱", 1, 90, 0);
		Store.Item banana = item(s, 16, 103, "海南香蕉", 2800, 3200, 280, "约10斤", "箱", 0, 300, 200);
		banana.guarantees.add(keep[0]);
		banana.guarantees.add(keep[1]);
		item(s, 17, 103, "台农芒果", 4800, 5600, 0, "约5斤", "箱", 0, 120, 80);
		Store.Item mangosteen = item(s, 18, 103, "泰国山竹（进口）", 12800, 14800, 0, "约5斤", "箱", 0, 45, 40);
		mangosteen.guarantees.add(keep[1]);
		mangosteen.guarantees.add(new String[] { "进口检疫", "每批次附入境检验检疫证明" });
		item(s, 19, 201, "上海青", 800, 1000, 160, "约5斤", "袋", 0, 400, 500);
		item(s, 20, 201, "菠菜", 900, 1100, 0, "约5斤", "袋", 0, 220, 300);
		item(s, 21, 201, "生菜", 700, 900, 140, "约5斤", "袋", 0, 180, 300);
		item(s, 22, 202, "土豆", 1500, 1800, 75, "约20斤", "袋", 0, 350, 400);
		item(s, 23, 202, "胡萝卜", 1200, 1500, 0, "约10斤", "袋", 0, 160, 300);
		// gifts: in no category
		item(s, 24, 0, "小番茄（赠品）", 1000, 1200, 0, "约1斤", "盒", 0, 0, 1000);
		item(s, 25, 0, "精品果篮（赠品）", 5000, 6000, 0, "约5斤", "篮", 0, 0, 100);

		Store.Promotion p1 = new Store.Promotion();
		p1.id = 1;
		p1.satisfyMoney = 10000;
		p1.presentItemId = 24;
		p1.presentItemDescription = "小番茄（500克）";
		p1.promotionInfo = "满¥100.0赠小番茄（500克）";
		s.promotions.add(p1);
		Store.Promotion p2 = new Store.Promotion();
		p2.id = 2;
		p2.satisfyMoney = 30000;
		p2.presentItemId = 25;
		p2.presentItemDescription = "精品果篮（小号）";
		p2.promotionInfo = "满¥300.0赠精品果篮（小号）";
		s.promotions.add(p2);

		for (int i = 1; i <= 3; i++) {
			Store.Banner b = new Store.Banner();
			b.id = i;
			b.img = "/img/banner/" + i + ".png";
			s.banners.add(b);
		}
	}

	private static void address(Store s, int id, int userId, String name, String phone, String text, int defaultValue) {
		Store.Address a = new Store.Address();
		a.id = id;
		a.userId = userId;
		a.userName = name;
		a.cellphone = phone;
		a.address = text;
		a.defaultValue = defaultValue;
		s.addresses.add(a);
	}

	private static void addresses(Store s) {
		address(s, 1, 1, "张三", "13800000001", "浙江省杭州市西湖区文三路100号", 0);
		address(s, 2, 1, "李四", "13900000002", "浙江省杭州市滨江区江南大道200号", 1);
		address(s, 3, 4, "赵六", "13800000004", "浙江省杭州市拱墅区莫干山路50号", 0);
	}

	/** an order placed days ago with the lines itemId, num, itemId, num, ... and then moved to status */
	private static Store.Order order(Store s, int id, int userId, int addressId, int status, int payway, int daysAgo, int... lines) {
		List<int[]> list = new ArrayList<>();
		for (int i = 0; i < lines.length; i += 2) {
			list.add(new int[] { lines[i], lines[i + 1] });
		}
		Store.Order o = s.createOrder(id, s.user(userId), s.address(addressId), list, payway, "", "");
		o.status = status;
		o.gmtCreate = ago(daysAgo, id % 5);
		o.code = "SO" + o.gmtCreate.substring(0, 10).replace("-", "") + String.format("%06d", id);
		return o;
	}

	private static void orders(Store s) {
		Store.Order o1 = order(s, 1, 1, 1, 7, 1, 40, 1, 2, 13, 1);
		o1.refundGoodsStatus = 3;
		o1.refundReasonType = 1;
		o1.returnLines.add(new int[] { 1, 1 });
		o1.applyRefundMoney = 6800;
		o1.completedRefundMoney = 6800;
		Store.Order o2 = order(s, 2, 1, 1, 7, 1, 36, 16, 2, 19, 3);
		o2.refundGoodsStatus = 1;
		o2.refundReasonType = 2;
		o2.returnLines.add(new int[] { 16, 1 });
		o2.applyRefundMoney = 2800;
		order(s, 3, 1, 2, 7, 2, 32, 2, 1, 22, 2);
		order(s, 4, 1, 1, 6, 1, 28, 5, 1);
		order(s, 5, 1, 1, 8, 1, 24, 14, 1);
		order(s, 6, 1, 1, 9, 2, 20, 17, 1);
		order(s, 7, 1, 1, 1, 1, 16, 3, 1);
		order(s, 8, 1, 2, 3, 2, 12, 13, 2, 19, 1);
		order(s, 9, 1, 1, 5, 1, 8, 1, 1);
		order(s, 10, 1, 1, 4, 1, 5, 22, 1, 23, 1);
		order(s, 11, 1, 1, 2, 2, 2, 5, 1, 16, 1);
		Store.Order o12 = order(s, 12, 1, 1, 4, 1, 1, 18, 2);
		o12.note = "请放门卫室";
		o12.sendTimeInfo = "10:30";
		order(s, 13, 4, 3, 7, 1, 30, 1, 3);
		order(s, 14, 4, 3, 7, 2, 10, 16, 5);
	}

	private static void score(Store s, int id, int userId, int score, int type, long outerId, int daysAgo) {
		Store.ScoreRecord r = new Store.ScoreRecord();
		r.id = id;
		r.userId = userId;
		r.score = score;
		r.type = type;
		r.outerId = outerId;
		r.gmtCreate = ago(daysAgo, 0);
		s.scores.add(r);
		s.user(userId).score += score;
	}

	private static void points(Store s) {
		score(s, 1, 1, 171, 1, 1, 39);
		score(s, 2, 1, 50, 4, 0, 35);
		score(s, 3, 1, -100, 2, 0, 31);
		score(s, 4, 1, 75, 1, 3, 30);
		score(s, 5, 1, -68, 3, 1, 29);
	}

	private static void commission(Store s) {
		// 10% of the completed orders of user 4, who is bound to user 1
		int id = 1;
		for (Store.Order o : s.ordersOf(4)) {
			Store.Commission c = new Store.Commission();
			c.id = id++;
			c.userId = 1;
			c.fromUserId = 4;
			c.orderId = o.id;
			c.amount = o.totalMoney / 10;
			c.date = o.gmtCreate;
			s.commissions.add(c);
		}
		// user 1's withdrawals, oldest first: 2 approved (300), 3 rejected (200), 4 cancelled (150)
		int[] statuses = { 2, 3, 2, 4, 2, 2, 3, 4, 2, 3, 4, 2 };
		for (int i = 0; i < statuses.length; i++) {
			Store.Withdrawal w = new Store.Withdrawal();
			w.id = i + 1;
			w.userId = 1;
			w.status = statuses[i];
			w.applyMoney = statuses[i] == 2 ? 300 : statuses[i] == 3 ? 200 : 150;
			w.applyDate = ago(60 - i * 4, 0);
			s.withdrawals.add(w);
		}
	}

	private static void message(Store s, int id, int userId, int daysAgo, String title, String describe, String body) {
		Store.Message m = new Store.Message();
		m.id = id;
		m.userId = userId;
		m.date = ago(daysAgo, 0);
		m.title = title;
		m.describe = describe;
		m.detailHtml = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
		s.messages.add(m);
	}

	private static void messages(Store s) {
		message(s, 1, 0, 5, "系统公告", "配送时间调整通知", "自下周一起，每日配送时间调整为早上7点至晚上8点。");
		message(s, 2, 0, 2, "满赠活动", "满100元赠小番茄", "活动期间单笔订单商品金额满100元即赠小番茄一份，满300元赠精品果篮一个。");
		message(s, 3, 1, 1, "订单已发货", "您的订单已发货，请注意查收", "您的订单已由城东鲜果配送站发出，请保持电话畅通。");
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static void help(Store s) {
		s.helpPages.put(1, page("积分规则", "<p>每消费1元积1分，订单交易成功后到账。</p><p>退货时扣除相应积分。</p>"));
		s.helpPages.put(2, page("促销说明", "<p>单笔订单商品金额满100元赠小番茄一份，满300元赠精品果篮一个。</p><p>满200元立减10元；满50元免配送费。</p>"));
		s.helpPages.put(3, page("软件介绍", "<p>本软件为商户提供果蔬批发采购服务：浏览商品、下单、在线支付或货到付款、订单跟踪与退货。</p>"));
		s.helpPages.put(4, page("用户协议", "<p>欢迎使用本软件。注册即表示您同意遵守本协议的各项条款。</p>"));
	}
}
