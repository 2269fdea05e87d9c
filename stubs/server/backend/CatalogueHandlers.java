// Stands in for the shop's backend server: the catalogue (categories and banners, item lists,
// "often bought", search, item details, favourites).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalogueHandlers {

	static final int PAGE_SIZE = 10;
	/** the "often bought" top category; its child 900 + n lists what the user bought from top category n */
	static final int OFTEN_BOUGHT = -1;

	/** an item as the list screens read it; u may be null (anonymous); imgs is the main image only unless allImages */
	static Map<String, Object> itemJson(Store.Item it, Store.User u, boolean allImages) {
		List<String> urls = new ArrayList<>();
		for (String path : it.imgs) {
			urls.add(ShopServer.url(path));
			if (!allImages) {
				break;
			}
		}
		return Json.obj(
				"id", it.id,
				"name", it.name,
				"imgs", String.join(",", urls),
				"price", it.price,
				"marketPrice", (double) it.marketPrice,
				"unitPrice", String.valueOf(it.unitPrice),
				"weightDes", it.weightDes,
				"unit", it.unit,
				"isShow", it.isShow,
				"buyNum", u == null ? 0 : u.buyNum(it.id),
				"stockNum", (double) it.stockNum,
				"catId", it.catId,
				"shopId", it.shopId,
				"detail", Json.hex(it.detailHtml),
				"viewCount", it.viewCount,
				"volume", it.volume,
				"sortValue", it.sortValue);
	}

	static List<Object> itemList(List<Store.Item> items, Store.User u) {
		List<Object> list = new ArrayList<>();
		for (Store.Item it : items) {
			list.add(itemJson(it, u, false));
		}
		return list;
	}

	static void cateList(Call c) {
		Store.User u = c.optionalUser();
		if (c.done) {
			return;
		}
		List<Object> cats = new ArrayList<>();
		for (Store.Category top : c.store.children(0)) {
			if (top.id == OFTEN_BOUGHT && u == null) {
				continue;
			}
			List<Object> subs = new ArrayList<>();
			for (Store.Category sub : c.store.children(top.id)) {
				subs.add(Json.obj("id", sub.id, "name", sub.name, "img", ShopServer.url(sub.img), "shopId", sub.shopId));
			}
			cats.add(Json.obj("id", top.id, "name", top.name, "shopId", top.shopId, "subList", subs));
		}
		List<Object> banners = new ArrayList<>();
		for (Store.Banner b : c.store.banners) {
			banners.add(Json.obj("id", b.id, "imageUrl", ShopServer.url(b.img), "linkUrl", b.linkUrl));
		}
		c.ok("", Json.obj("catList", cats, "bannerList", banners));
	}

	/** sort: 0 default order, -1 price ascending, -2 price descending, 1 sales volume */
	static void itemList(Call c) {
		Store.User u = c.optionalUser();
		if (c.done) {
			return;
		}
		int catId = c.i("catId", 0);
		int sort = c.i("sort", 0);
		int page = Math.max(1, c.i("page", 1));
		List<Store.Item> items = new ArrayList<>();
		for (Store.Item it : c.store.items.values()) {
			if (it.catId > 0 && it.catId == catId) {
				items.add(it);
			}
		}
		Comparator<Store.Item> order = Comparator.comparingInt((Store.Item it) -> it.sortValue).thenComparingInt(it -> it.id);
		if (sort == -1) {
			order = Comparator.comparingInt((Store.Item it) -> it.price).thenComparingInt(it -> it.id);
		} else if (sort == -2) {
			order = Comparator.comparingInt((Store.Item it) -> -it.price).thenComparingInt(it -> it.id);
		} else if (sort == 1) {
			order = Comparator.comparingInt((Store.Item it) -> -it.volume).thenComparingInt(it -> it.id);
		}
		items.sort(order);
		int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(items.size(), from + PAGE_SIZE);
		c.ok("", Json.obj("itemList", itemList(items.subList(from, to), u)));
	}

	/** the items this user ordered before, most bought first, restricted to the top category the child stands for */
	static void oftenBuy(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		Store.Category cat = c.store.category(c.i("catId", 0));
		int top = cat != null && cat.parentId == OFTEN_BOUGHT ? cat.id - 900 : 0;
		Map<Integer, Integer> counts = new LinkedHashMap<>();
		for (Store.Order o : c.store.ordersOf(u.id)) {
			for (Store.OrderLine l : o.lines) {
				Store.Item it = c.store.item(l.itemId);
				if (l.itemTotalMoney <= 0 || it == null || it.catId <= 0) {
					continue;
				}
				Store.Category sub = c.store.category(it.catId);
				if (top == 0 || (sub != null && sub.parentId == top)) {
					counts.merge(it.id, l.itemNum, Integer::sum);
				}
			}
		}
		List<Integer> ids = new ArrayList<>(counts.keySet());
		ids.sort((a, b) -> counts.get(b) - counts.get(a));
		List<Store.Item> items = new ArrayList<>();
		for (int id : ids) {
			items.add(c.store.item(id));
		}
		c.ok("", Json.obj("itemList", itemList(items, u)));
	}

	static void search(Call c) {
		Store.User u = c.optionalUser();
		if (c.done) {
			return;
		}
		String q = c.p("itemName").toLowerCase();
		List<Store.Item> items = new ArrayList<>();
		if (!q.isEmpty()) {
			for (Store.Item it : c.store.items.values()) {
				if (it.catId > 0 && it.name.toLowerCase().contains(q)) {
					items.add(it);
				}
			}
		}
		c.ok("", Json.obj("itemList", itemList(items, u)));
	}

	static void detail(Call c) {
		Store.Item it = c.store.item(c.i("itemId", 0));
		if (it == null) {
			c.fail(-1, "商品不存在");
			return;
		}
		it.viewCount++;
		// the favourite flag is per user when the credentials match
		Store.User u = c.store.user(c.i("userId", 0));
		if (u != null && !u.password.equals(c.p("psw"))) {
			u = null;
		}
		Map<String, Object> data = itemJson(it, u, true);
		data.put("producingPlace", it.producingPlace);
		data.put("specification", it.specification);
		data.put("grade", it.grade);
		data.put("isCollect", u != null && u.favourites.contains(it.id) ? 1 : 2);
		List<Object> guarantees = new ArrayList<>();
		for (String[] g : it.guarantees) {
			guarantees.add(Json.obj("shortTitle", g[0], "intro", g[1]));
		}
		data.put("serviceGuaranteeList", guarantees);
		c.ok("", data);
	}

	/** isCollection 1 adds the favourite, 2 removes it; type 1 = item */
	static void collect(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		Store.Item it = c.store.item(c.i("operationId", 0));
		if (it == null || c.i("type", 1) != 1) {
			c.fail(-1, "商品不存在");
			return;
		}
		int op = c.i("isCollection", 0);
		if (op == 1) {
			u.favourites.add(it.id);
			c.ok("收藏成功", Json.obj());
		} else if (op == 2) {
			u.favourites.remove(it.id);
			c.ok("已取消收藏", Json.obj());
		} else {
			c.fail(-1, "参数错误");
		}
	}
}
