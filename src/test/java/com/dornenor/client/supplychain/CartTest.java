/*
 * Exercises the cart tab of MainActivity against the ShopServer store. User 1's seeded cart holds
 * item 1 ×2 and item 13 ×1, and the tab adds a gift row; user 2's cart starts empty. Each test
 * opens the tab and waits until the settle button shows the expected count. It then clicks and
 * checks that three things agree: the server's cart line, the ☼-joined cache in the preferences,
 * and the badge and settle text.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.AddAddressActivity;
import com.dornenor.client.supplychain.activities.LoginActivity;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.activities.SubOrderActivity;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.util.PreferenceUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;
import backend.Store;

/**
 * The cart tab (tab 1 of MainActivity) and settling.
 */
public class CartTest extends ShopTestCase {

	/**
	 * Set by openCart; the view helpers below all search this activity.
	 */
	private MainActivity main;

	/** opens the cart tab and waits until it shows the settle button with this count */
	private void openCart(String settle) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is switched directly on the TabHost. A null settle text skips the wait, for
		// tests that expect an empty or failed load.
		main.mTabHost.setCurrentTab(1);
		if (settle != null) {
			idleUntil(() -> settle.equals(text(R.id.btn_setelment)));
		}
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private View row(int id) {
		// The first laid-out row of the cart list, i.e. the first cart item.
		return ((ListView) view(R.id.order_list)).getChildAt(0).findViewById(id);
	}

	private Intent nextStarted() {
		// The one-element array lets the lambda hand the Intent out; polling is needed because
		// settling may start its screen only after a background check.
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		return started[0];
	}

	private int serverCount(int userId, int itemId) {
		Store.CartLine line = ShopServer.store().user(userId).cartLine(itemId);
		// A missing line counts as 0, so a deleted item reads the same as one never bought.
		return line == null ? 0 : line.buyNum;
	}

	@Test
	public void cartShowsItemsTotalsPromotionAndGift() {
		login("13800000001");
		openCart("去结算(3)");
		assertEquals("总计：¥171.0", text(R.id.total_price));
		assertEquals("市场价： ¥196.0", text(R.id.market_price));
		assertEquals("再买¥129.0即可获赠精品果篮（小号）", text(R.id.promotion_adv));
		assertEquals(View.VISIBLE, view(R.id.promotion_adv).getVisibility());
		assertEquals("红富士苹果（特级）烟台产", ((TextView) row(R.id.item_name)).getText().toString());
		assertEquals("2", ((TextView) row(R.id.btn_cart_count)).getText().toString());
		ListView list = (ListView) view(R.id.order_list);
		// The adapter holds three rows, the two cart items plus the gift at position 2. The gift
		// is built through getView, because it need not be laid out.
		assertEquals(3, list.getAdapter().getCount());
		View gift = list.getAdapter().getView(2, null, list);
		assertEquals("小番茄", ((TextView) gift.findViewById(R.id.item_name)).getText().toString());
		assertEquals(View.VISIBLE, gift.findViewById(R.id.sing_present).getVisibility());
		assertEquals(View.GONE, gift.findViewById(R.id.btn_cartadd).getVisibility());
		assertEquals("3", text(R.id.shopping_cart_num));
		// The cached cart lists only the bought items, in server order; the gift is not in it.
		assertEquals("1:2☼13:1", PreferenceUtil.getCacheCart().info());
	}

	@Test
	public void plusAndMinusChangeTheCountOnTheServerAndLocally() {
		login("13800000001");
		openCart("去结算(3)");
		// Plus raises item 1 from 2 to 3 on the server and in the cache, so the settle count goes
		// from 3 to 4. Minus then undoes it.
		row(R.id.btn_cartadd).performClick();
		idleUntil(() -> "去结算(4)".equals(text(R.id.btn_setelment)));
		assertEquals(3, serverCount(1, 1));
		assertEquals("1:3☼13:1", PreferenceUtil.getCacheCart().info());
		assertEquals("4", text(R.id.shopping_cart_num));
		row(R.id.btn_cartdeef).performClick();
		idleUntil(() -> "去结算(3)".equals(text(R.id.btn_setelment)));
		assertEquals(2, serverCount(1, 1));
		assertEquals("1:2☼13:1", PreferenceUtil.getCacheCart().info());
	}

	@Test
	public void editModeDeletesAnItemOnBothSides() {
		login("13800000001");
		openCart("去结算(3)");
		// In edit mode the button reads 完成 and the row details hide. The first tap on the delete
		// area only reveals the confirm button; the second tap deletes.
		view(R.id.btn_edit).performClick();
		assertEquals("完成", text(R.id.btn_edit));
		idleUntil(() -> row(R.id.layout_detail).getVisibility() == View.GONE);
		row(R.id.cart_del_layout).performClick();
		assertEquals(View.VISIBLE, row(R.id.del_btn_layout).getVisibility());
		row(R.id.del_btn_layout).performClick();
		idleUntil(() -> "去结算(1)".equals(text(R.id.btn_setelment)));
		assertEquals(0, serverCount(1, 1));
		assertEquals("13:1", PreferenceUtil.getCacheCart().info());
		assertEquals("砂糖橘（精品）", ((TextView) row(R.id.item_name)).getText().toString());
	}

	@Test
	public void deletingARowShowsTheNextItemWithoutTheDeletedOnesUnitPrice() {
		// Inserts at index 1 a line for item 2 with one unit and no unit price. Once row 0 (item 1
		// ×2) is deleted this line becomes row 0, and 4 − 2 leaves a settle count of 2.
		ShopServer.store().user(1).cart.add(1, new Store.CartLine(2, 1)); // no unit price
		login("13800000001");
		openCart("去结算(4)");
		view(R.id.btn_edit).performClick();
		idleUntil(() -> row(R.id.layout_detail).getVisibility() == View.GONE);
		row(R.id.cart_del_layout).performClick();
		row(R.id.del_btn_layout).performClick();
		ListView list = (ListView) view(R.id.order_list);
		assertEquals(list.getAdapter().getCount(), list.getCount()); // the list is told its row went
		idleUntil(() -> "去结算(2)".equals(text(R.id.btn_setelment)));
		assertEquals("嘎啦苹果（一级）", ((TextView) row(R.id.item_name)).getText().toString());
		// The unit-price field must be empty, not the text of the deleted row whose view it may
		// reuse.
		assertEquals("", ((TextView) row(R.id.fruit_unitprice)).getText().toString());
	}

	@Test
	public void emptyCartShowsItsViewWhoseButtonOpensTheGoodsTab() {
		login("13800000002");
		openCart(null);
		idleUntil(() -> view(R.id.img_empty).getVisibility() == View.VISIBLE);
		// With an empty cart the loading frame and the badge are hidden, and the empty view's
		// button switches to tab 0.
		assertEquals(View.GONE, view(R.id.large_more_process_framelayout).getVisibility());
		assertEquals(View.GONE, view(R.id.shopping_cart_num).getVisibility());
		view(R.id.btn_add).performClick();
		assertEquals(0, main.mTabHost.getCurrentTab());
	}

	@Test
	public void failedLoadShowsTheReloadButton() {
		login("13800000001");
		// Changing the password in the store makes the session's request fail. Restoring it and
		// tapping reload then loads the cart.
		ShopServer.store().user(1).password = "changed";
		openCart(null);
		idleUntil(() -> view(R.id.largeloadref).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.large_more_process_framelayout).getVisibility());
		ShopServer.store().user(1).password = "123456";
		view(R.id.largeloadref).performClick();
		idleUntil(() -> "去结算(3)".equals(text(R.id.btn_setelment)));
	}

	@Test
	public void settlingWithAddressesOpensTheConfirmOrderWithTheCartItems() {
		login("13800000001");
		openCart("去结算(3)");
		view(R.id.btn_setelment).performClick();
		Intent intent = nextStarted();
		assertEquals(SubOrderActivity.class.getName(), intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<FruitItemBean> items = (List<FruitItemBean>) intent.getSerializableExtra("list_shop_car");
		// The Intent carries the bought items, serialised under list_shop_car in cart order and
		// without the gift.
		assertEquals(2, items.size());
		assertEquals(1, items.get(0).getProductId());
		assertEquals(2, items.get(0).getCarCount());
		assertEquals(13, items.get(1).getProductId());
		assertEquals(1, items.get(1).getCarCount());
	}

	@Test
	public void settlingLoggedOutOpensLoginAndWithoutAddressOpensAddAddress() {
		// Gives user 2, who has no address, one item so that settling is possible.
		ShopServer.store().user(2).cart.add(new Store.CartLine(16, 1));
		login("13800000002");
		openCart("去结算(1)");
		view(R.id.btn_setelment).performClick();
		Intent intent = nextStarted();
		assertEquals(AddAddressActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("isDefault", 0));

		// Once logged out, settling shows the login toast and starts only LoginActivity; the final
		// null proves no second screen was started.
		app.changeLogin(false);
		view(R.id.btn_setelment).performClick();
		assertEquals("请登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
