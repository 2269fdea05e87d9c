/*
 * Runs ChenApplication under Robolectric to check the cart it keeps in the shared preferences as
 * id:count entries joined by ☼. addItem sets an item's count rather than adding to it, drops the
 * item at count 0, and clears the stored cart once nothing is left. addAllShopCartData replaces
 * the whole local cart with the server's list. ShopCartBean.parse rejects a stored string outright
 * if any entry is bad.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.util.PreferenceUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local cart kept in the preferences, as the list and detail screens change it.
 */
@RunWith(RobolectricTestRunner.class)
public class CartPersistenceTest {

	private static FruitItemBean item(int id, int count) {
		FruitItemBean item = new FruitItemBean();
		item.setProductId(id);
		item.setCarCount(count);
		return item;
	}

	@Test
	public void addItemReplacesCountsAndDropsZero() {
		ChenApplication app = (ChenApplication) RuntimeEnvironment.getApplication();
		// The first add of item 7 with count 2 gives a total of 2.
		assertEquals(2, app.addItem(item(7, 2), null).getAllNums());
		app.addItem(item(12, 1), null);
		// Item 7 goes from 2 to 5, replacing rather than adding, so the total is 5 + 1 = 6. The
		// updated entry moves behind item 12 in the stored string.
		ShopCartBean cart = app.addItem(item(7, 5), null);
		assertEquals(6, cart.getAllNums());
		assertEquals("12:1☼7:5", ChenApplication.mPref.getString(PreferenceUtil.KEYS.SHOPPINGLIST_PREFIX, null));

		// A count of 0 removes item 12 entirely, leaving 5 units and only id 7.
		assertEquals(5, app.addItem(item(12, 0), null).getAllNums());
		assertEquals("7", PreferenceUtil.getCacheCart().itemIdsStr());
		// Removing the last item removes the stored cart itself, so the cache reads null rather
		// than an empty cart.
		assertEquals(0, app.addItem(item(7, 0), null).getAllNums());
		assertNull(PreferenceUtil.getCacheCart());
	}

	@Test
	public void serverCartReplacesLocalCart() {
		ChenApplication app = (ChenApplication) RuntimeEnvironment.getApplication();
		app.addItem(item(7, 2), null);
		// The server list overwrites the local item 7 and keeps the server's order: ids 3,4 with
		// counts 1,2, for a total of 3.
		app.addAllShopCartData(Arrays.asList(item(3, 1), item(4, 2)));
		ShopCartBean cart = PreferenceUtil.getCacheCart();
		assertEquals("3,4", cart.itemIdsStr());
		assertEquals("1,2", cart.numsStr());
		assertEquals(3, cart.getAllNums());

		PreferenceUtil.clearShopCart();
		assertNull(PreferenceUtil.getCacheCart());
		// After clearing, adding starts a fresh cart with just the new item.
		assertEquals(1, app.addItem(item(9, 1), null).getAllNums());
	}

	@Test
	public void parseRejectsTheWholeCartOnOneBadEntry() {
		// A non-numeric id, a missing count, a count of 0 and a blank string each give null
		// instead of a partial cart.
		assertEquals(3, ShopCartBean.parse("7:2☼12:1").getAllNums());
		assertNull(ShopCartBean.parse("7:2☼x:1"));
		assertNull(ShopCartBean.parse("7:2☼12"));
		assertNull(ShopCartBean.parse("7:0"));
		assertNull(ShopCartBean.parse(" "));
	}
}
