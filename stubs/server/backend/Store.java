// Stands in for the shop's backend server: the in-memory state it keeps (accounts, catalogue, carts,
// addresses, orders, points, referrers and commission, messages, feedback, help pages, app version).
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all server state as public fields with no locking of its own, so callers lock on it.
 * clear() replaces every collection, resets the scalars and restarts seq at 1000. Finders scan
 * linearly and give null when nothing matches. ordersOf sorts by descending id, while scoresOf and
 * withdrawalsOf reverse insertion order. price charges freight only when 0 < goods <
 * freeFreightFrom and takes the reduction from reduceFrom on; seed order 1 (17100) pays no
 * freight, gets no reduction and reaches promotion 1. createOrder then appends that gift as a
 * zero-money line.
 */
public class Store {

	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static class User {
		public int id;
		public String telephone;
		public String password;
		public String userFace = "";
		public int score;
		public long walletAmount;
		/** id of the bound recommender (a user who is an approved referrer), 0 = none */
		public int recommenderId;
		/** own referrer application: 0 never applied, 1 pending, 2 approved, 3 rejected, 4 exception */
		public int refferedState;
		/** own 5-character referral code, "" until approved */
		public String referCode = "";
		public String referName = "";
		public int radiateCenterId = 1;
		public String deviceId = "";
		public String clientId = "";
		/** favourite item ids (favourite type 1) */
		public final Set<Integer> favourites = new LinkedHashSet<>();
		/** newest line first */
		public final List<CartLine> cart = new ArrayList<>();

		public CartLine cartLine(int itemId) {
			for (CartLine l : cart) {
				if (l.itemId == itemId) {
					return l;
				}
			}
			return null;
		}

		public int buyNum(int itemId) {
			CartLine l = cartLine(itemId);
			return l == null ? 0 : l.buyNum;
		}
	}

	public static class CartLine {
		public int itemId;
		public int buyNum;

		public CartLine(int itemId, int buyNum) {
			this.itemId = itemId;
			this.buyNum = buyNum;
		}
	}

	public static class Category {
		public int id;
		public String name;
		/** 0 for a top category */
		public int parentId;
		public String img;
		public int shopId = 1;
	}

	public static class Item {
		public int id;
		public String name;
		/** image paths on this server, main image first */
		public final List<String> imgs = new ArrayList<>();
		public int price;
		public int marketPrice;
		/** cents per jin, 0 = not shown */
		public int unitPrice;
		public String weightDes = "";
		public String unit = "";
		public String producingPlace = "";
		public String specification = "";
		public String grade = "";
		public String detailHtml = "";
		/** {shortTitle, intro} */
		public final List<String[]> guarantees = new ArrayList<>();
		/** sub-category id, 0 = not in the catalogue (a gift) */
		public int catId;
		public int shopId = 1;
		public int stockNum;
		public int volume;
		public int viewCount;
		public int sortValue;
		/** 1 = not purchasable (sold out) */
		public int isShow;
		/** {date yyyy-MM-dd, price in cents}, oldest first */
		public final List<Object[]> priceHistory = new ArrayList<>();
	}

	public static class Banner {
		public int id;
		public String img;
		public String linkUrl = "";
	}

	/** spend satisfyMoney, get the present item */
	public static class Promotion {
		public int id;
		public long satisfyMoney;
		public int presentItemId;
		public String presentItemDescription;
		public String promotionInfo;
	}

	public static class Address {
		public int id;
		public int userId;
		public String userName;
		public String cellphone;
		public String telephone = "";
		public String address;
		/** 0 = the default address, 1 = not */
		public int defaultValue = 1;
	}

	public static class OrderLine {
		public int itemId;
		public String itemName;
		public int itemNum;
		/** 0 for a gift line */
		public long itemTotalMoney;
	}

	public static class Order {
		public int id;
		public String code;
		public int userId;
		public int shopId = 1;
		public String shopName;
		public String gmtCreate;
		/** 1 cancelled, 2 unpaid, 3 paid, 4 cash on delivery, 5 to ship, 6 shipped, 7 completed, 8 refused, 9 closed */
		public int status;
		/** 1 cash on delivery, 2 online */
		public int payway;
		public int postwayId = 2;
		public String note = "";
		public String sendTimeInfo = "";
		public String userName;
		public String cellphone;
		public String address;
		public int addressId;
		public final List<OrderLine> lines = new ArrayList<>();
		public long itemMoney;
		public long deliverFee;
		public long reductionPrice;
		public long totalMoney;
		/** 0 none, 1 applied, 2 under review, 3 returned, 4 refused */
		public int refundGoodsStatus;
		public int refundReasonType;
		/** {itemId, num} */
		public final List<int[]> returnLines = new ArrayList<>();
		public long applyRefundMoney;
		public long completedRefundMoney;

		public OrderLine line(int itemId) {
			for (OrderLine l : lines) {
				if (l.itemId == itemId && l.itemTotalMoney > 0) {
					return l;
				}
			}
			return null;
		}

		public boolean canCancel() {
			return status == 2 || status == 4 || status == 5;
		}

		public boolean canReturn() {
			return (status == 6 || status == 7) && refundGoodsStatus == 0;
		}
	}

	public static class ScoreRecord {
		public int id;
		public int userId;
		/** signed */
		public int score;
		/** 1 order reward, 2 exchanged, 3 return deduction, 4 bonus */
		public int type;
		public long outerId;
		public String gmtCreate;
	}

	/** commission a referrer earned on an order of a user bound to them */
	public static class Commission {
		public int id;
		public int userId;
		public int fromUserId;
		public int orderId;
		public long amount;
		public String date;
	}

	public static class Withdrawal {
		public int id;
		public int userId;
		public long applyMoney;
		public String applyDate;
		/** 1 pending, 2 approved, 3 rejected, 4 cancelled */
		public int status;
	}

	public static class Message {
		public int id;
		/** 0 = for every user */
		public int userId;
		public String date;
		public String title;
		public String describe;
		public String detailHtml;
		public int type = 1;
		public int normalId = 1;
	}

	public static class Feedback {
		public int userId;
		public String deviceId;
		public String content;
		public String date;
	}

	public static class SmsCode {
		public String telephone;
		/** "register" or "forget" */
		public String purpose;
		public String code;
		public long createdAt;
		public boolean verified;
	}

	/** totals of a list of {itemId, num} at current prices */
	public static class Pricing {
		public long itemMoney;
		public long freight;
		public long reduction;
		public long orderPrice;
		public int totalNum;
		/** the promotion the goods amount reaches, or null */
		public Promotion promotion;
	}

	public List<User> users;
	public List<Category> categories;
	public Map<Integer, Item> items;
	public List<Banner> banners;
	public List<Promotion> promotions;
	public List<Address> addresses;
	public List<Order> orders;
	public List<ScoreRecord> scores;
	public List<Commission> commissions;
	public List<Withdrawal> withdrawals;
	public List<Message> messages;
	public List<Feedback> feedback;
	public List<SmsCode> smsCodes;
	/** help page type → HTML (1 points rules, 2 promotion help, 3 software introduction, 4 user agreement) */
	public Map<Integer, String> helpPages;

	public String shopName;
	/** delivery fee, waived from freeFreightFrom on */
	public long freight;
	public long freeFreightFrom;
	/** reduceBy off from reduceFrom on */
	public long reduceFrom;
	public long reduceBy;
	/** 1 self-pickup only, 2 delivery only, 3 both */
	public int postway;

	/** the latest app versionCode; raise it above 1 to offer an update */
	public int lastAndroidVersion;
	public String downAndroidPath;
	/** how many times the update package was downloaded */
	public int updateDownloads;

	/** next id for anything created at run time */
	public int seq;

	public Store() {
		clear();
	}

	public void clear() {
		users = new ArrayList<>();
		categories = new ArrayList<>();
		items = new LinkedHashMap<>();
		banners = new ArrayList<>();
		promotions = new ArrayList<>();
		addresses = new ArrayList<>();
		orders = new ArrayList<>();
		scores = new ArrayList<>();
		commissions = new ArrayList<>();
		withdrawals = new ArrayList<>();
		messages = new ArrayList<>();
		feedback = new ArrayList<>();
		smsCodes = new ArrayList<>();
		helpPages = new LinkedHashMap<>();
		shopName = "";
		freight = 0;
		freeFreightFrom = 0;
		reduceFrom = 0;
		reduceBy = 0;
		postway = 3;
		lastAndroidVersion = 1;
		downAndroidPath = "";
		updateDownloads = 0;
		seq = 1000;
	}

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	// ---- finders ----

	public User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User userByTelephone(String telephone) {
		for (User u : users) {
			if (u.telephone.equals(telephone)) {
				return u;
			}
		}
		return null;
	}

	/** an approved referrer with this code (letter case ignored) */
	public User referrerByCode(String code) {
		for (User u : users) {
			if (u.refferedState == 2 && u.referCode.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	public Category category(int id) {
		for (Category c : categories) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	public List<Category> children(int parentId) {
		List<Category> list = new ArrayList<>();
		for (Category c : categories) {
			if (c.parentId == parentId && c.id != parentId) {
				list.add(c);
			}
		}
		return list;
	}

	public Item item(int id) {
		return items.get(id);
	}

	public Address address(int id) {
		for (Address a : addresses) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** the user's addresses, the default one first */
	public List<Address> addressesOf(int userId) {
		List<Address> list = new ArrayList<>();
		for (Address a : addresses) {
			if (a.userId == userId && a.defaultValue == 0) {
				list.add(a);
			}
		}
		for (Address a : addresses) {
			if (a.userId == userId && a.defaultValue != 0) {
				list.add(a);
			}
		}
		return list;
	}

	public Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	/** the user's orders, newest first */
	public List<Order> ordersOf(int userId) {
		List<Order> list = new ArrayList<>();
		for (Order o : orders) {
			if (o.userId == userId) {
				list.add(o);
			}
		}
		list.sort((a, b) -> b.id - a.id);
		return list;
	}

	/** the user's points records, newest first */
	public List<ScoreRecord> scoresOf(int userId) {
		List<ScoreRecord> list = new ArrayList<>();
		for (ScoreRecord s : scores) {
			if (s.userId == userId) {
				list.add(0, s);
			}
		}
		return list;
	}

	/** the user's withdrawal records, newest first */
	public List<Withdrawal> withdrawalsOf(int userId) {
		List<Withdrawal> list = new ArrayList<>();
		for (Withdrawal w : withdrawals) {
			if (w.userId == userId) {
				list.add(0, w);
			}
		}
		return list;
	}

	public long commissionTotal(int userId) {
		long sum = 0;
		for (Commission c : commissions) {
			if (c.userId == userId) {
				sum += c.amount;
			}
		}
		return sum;
	}

	/** accumulated commission less the withdrawals pending or paid out */
	public long commissionAvailable(int userId) {
		long sum = commissionTotal(userId);
		for (Withdrawal w : withdrawals) {
			if (w.userId == userId && (w.status == 1 || w.status == 2)) {
				sum -= w.applyMoney;
			}
		}
		return sum;
	}

	/** the latest SMS code sent to this telephone (either purpose), or null */
	public String lastSmsCode(String telephone) {
		SmsCode s = latestSms(telephone, null);
		return s == null ? null : s.code;
	}

	public SmsCode latestSms(String telephone, String purpose) {
		for (int i = smsCodes.size() - 1; i >= 0; i--) {
			SmsCode s = smsCodes.get(i);
			if (s.telephone.equals(telephone) && (purpose == null || s.purpose.equals(purpose))) {
				return s;
			}
		}
		return null;
	}

	// ---- rules ----

	/** prices the lines {itemId, num} at current prices: freight, reduction and the reached promotion */
	public Pricing price(List<int[]> lines) {
		Pricing p = new Pricing();
		for (int[] l : lines) {
			p.itemMoney += (long) item(l[0]).price * l[1];
			p.totalNum += l[1];
		}
		p.freight = p.itemMoney > 0 && p.itemMoney < freeFreightFrom ? freight : 0;
		p.reduction = reduceFrom > 0 && p.itemMoney >= reduceFrom ? reduceBy : 0;
		p.orderPrice = p.itemMoney + p.freight - p.reduction;
		p.promotion = reachedPromotion(p.itemMoney);
		return p;
	}

	/** the highest promotion the amount reaches, or null */
	public Promotion reachedPromotion(long amount) {
		Promotion best = null;
		for (Promotion pr : promotions) {
			if (amount >= pr.satisfyMoney && (best == null || pr.satisfyMoney > best.satisfyMoney)) {
				best = pr;
			}
		}
		return best;
	}

	/** the lowest promotion the amount does not reach yet, or null */
	public Promotion nextPromotion(long amount) {
		Promotion next = null;
		for (Promotion pr : promotions) {
			if (amount < pr.satisfyMoney && (next == null || pr.satisfyMoney < next.satisfyMoney)) {
				next = pr;
			}
		}
		return next;
	}

	/**
	 * Creates an order of the lines {itemId, num} priced now, with the address snapshot and a gift
	 * line when a promotion is reached. Status: 2 (unpaid) for online payment, 4 for cash on delivery.
	 */
	public Order createOrder(int id, User u, Address a, List<int[]> lines, int payway, String note, String sendTimeInfo) {
		Order o = new Order();
		o.id = id;
		o.code = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%06d", id);
		o.userId = u.id;
		o.shopName = shopName;
		o.gmtCreate = now();
		o.payway = payway == 2 ? 2 : 1;
		o.status = payway == 2 ? 2 : 4;
		o.note = note;
		o.sendTimeInfo = sendTimeInfo;
		o.addressId = a.id;
		o.userName = a.userName;
		o.cellphone = a.telephone.length() > 0 ? a.telephone : a.cellphone;
		o.address = a.address;
		for (int[] l : lines) {
			Item it = item(l[0]);
			OrderLine ol = new OrderLine();
			ol.itemId = it.id;
			ol.itemName = it.name;
			ol.itemNum = l[1];
			ol.itemTotalMoney = (long) it.price * l[1];
			o.lines.add(ol);
		}
		Pricing p = price(lines);
		if (p.promotion != null) {
			OrderLine gift = new OrderLine();
			gift.itemId = p.promotion.presentItemId;
			gift.itemName = item(gift.itemId).name;
			gift.itemNum = 1;
			o.lines.add(gift);
		}
		o.itemMoney = p.itemMoney;
		o.deliverFee = p.freight;
		o.reductionPrice = p.reduction;
		o.totalMoney = p.orderPrice;
		orders.add(o);
		return o;
	}

	/** approves a referrer application: state 2 and the 5-character code "R" + 4-digit user id */
	public String approveReferrer(User u) {
		u.refferedState = 2;
		u.referCode = String.format("R%04d", u.id);
		if (u.referName.length() == 0) {
			u.referName = u.telephone;
		}
		return u.referCode;
	}
}
