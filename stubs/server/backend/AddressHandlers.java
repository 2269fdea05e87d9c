// Stands in for the shop's backend server: delivery addresses (list, add or edit, delete).
package backend;

import java.util.ArrayList;
import java.util.List;

public class AddressHandlers {

	/** data is the array of the caller's addresses, the default one (defaultValue 0) first */
	static void list(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		List<Object> list = new ArrayList<>();
		for (Store.Address a : c.store.addressesOf(u.id)) {
			list.add(Json.obj("id", a.id, "address", a.address, "cellphone", a.cellphone, "userName", a.userName,
					"telephone", a.telephone, "defaultValue", a.defaultValue));
		}
		c.ok("", list);
	}

	/** addressId 0 creates; defaultValue 0 makes it the default. A user's first address becomes the default. */
	static void save(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		if (c.p("consignee").isEmpty() || c.p("cellphone").isEmpty() || c.p("address").isEmpty()) {
			c.fail(-1, "请填写完整的收货信息");
			return;
		}
		int id = c.i("addressId", 0);
		Store.Address a;
		if (id == 0) {
			a = new Store.Address();
			a.id = c.store.seq++;
			a.userId = u.id;
			if (c.store.addressesOf(u.id).isEmpty()) {
				a.defaultValue = 0;
			}
			c.store.addresses.add(a);
		} else {
			a = c.store.address(id);
			if (a == null || a.userId != u.id) {
				c.fail(-1, "地址不存在");
				return;
			}
		}
		a.userName = c.p("consignee");
		a.cellphone = c.p("cellphone");
		a.address = c.p("address");
		if (c.i("defaultValue", 1) == 0) {
			for (Store.Address other : c.store.addressesOf(u.id)) {
				other.defaultValue = 1;
			}
			a.defaultValue = 0;
		} else if (id != 0) {
			a.defaultValue = 1;
		}
		c.ok(id == 0 ? "新增地址成功" : "修改地址成功", Json.obj("id", a.id));
	}

	/** deletes the caller's address; when it was the default, the next one becomes the default */
	static void delete(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		Store.Address a = c.store.address(c.i("addressId", 0));
		if (a == null || a.userId != u.id) {
			c.fail(-1, "地址不存在");
			return;
		}
		c.store.addresses.remove(a);
		List<Store.Address> rest = c.store.addressesOf(u.id);
		if (a.defaultValue == 0 && !rest.isEmpty()) {
			rest.get(0).defaultValue = 0;
		}
		c.ok("删除地址成功", Json.obj());
	}
}
