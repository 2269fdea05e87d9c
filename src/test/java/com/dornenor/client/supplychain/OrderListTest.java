/*
 * Exercises the order history tab, the third tab of MainActivity's mTabHost, for user 1's orders
 * on the server. openOrders builds the home screen once per test and re-enters the tab by
 * switching to tab 0 and back to 2; this recreates the list and reloads it from page one. row
 * scrolls the ListView so a position is drawn before its views are read. Tests cover row contents
 * and paging by ten, the empty view when not logged in, and opening a detail then returning to a
 * reloaded list. They also cover paying the unpaid row, page requests that answer late or fail,
 * and a payment result arriving after the screen is gone.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.activities.OrderDetailActivity;
import com.dornenor.client.supplychain.biz.MyOrderBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.ShopServer;
import backend.Store;

/**
 * The order history tab: the orders, paging, the empty view, opening and paying an order.
 */
public class OrderListTest extends ShopTestCase {

	/**
	 * Status texts indexed by an order's status number; index 0 is unused. "付款" at index 2 is what
	 * an unpaid row shows as its pay action.
	 */
	private static final String[] STATUS = { "", "已取消", "付款", "已付款", "货到付款", "待发货", "待签收", "交易成功", "已拒签", "已关闭" };

	/**
	 * Reused by every openOrders call in one test. JUnit makes a new test instance for each test,
	 * so it starts null each time.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void resetPayment() {
		// The paid switch is static, so a test that turns it on would otherwise make later tests'
		// payments succeed.
		PayTask.setPaidForTest(false);
	}

	/** the home screen (built once) opened anew on the order tab, once its first page is shown */
	private ListView openOrders(int rows) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup();
		}
		// Switching away first forces the tab to be entered again even when it is already current,
		// so a new list is created and loads page one.
		main.get().mTabHost.setCurrentTab(0);
		main.get().mTabHost.setCurrentTab(2);
		idleUntil(() -> main.get().findViewById(R.id.my_fruits_list_order) != null);
		ListView list = main.get().findViewById(R.id.my_fruits_list_order);
		// The first page counts as bound once the adapter holds exactly `rows` orders and at least
		// one row has been drawn.
		idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0);
		return list;
	}

	/** scrolls to the row at position and returns it once drawn */
	private static View row(ListView list, int position) {
		// setSelection only requests the scroll, and the layout runs on the looper. The row is
		// read only once the position falls inside the visible range. The child index is relative
		// to the first visible row: position 9 with row 4 first visible is child 5.
		list.setSelection(position);
		idleUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheOrdersAndLoadsTheNextPageAtTheEnd() {
		login("13800000001");
		ListView list = openOrders(10);
		List<Store.Order> orders = ShopServer.store().ordersOf(1);
		for (int i = 0; i < orders.size(); i++) {
			Store.Order o = orders.get(i);
			View row = row(list, i);
			// Drawing row 9, the last of page one, starts the load of page two. That brings the
			// adapter to all 12 orders, so the loop can reach rows 10 and 11.
			if (i == 9) {
				idleUntil(() -> list.getAdapter().getCount() == 12);
			}
			List<String> names = new ArrayList<>();
			for (Store.OrderLine l : o.lines) {
				names.add(l.itemName);
			}
			assertEquals("下单时间   " + o.gmtCreate, text(row, R.id.text_time));
			assertEquals("由 " + o.shopName + " 提供服务", text(row, R.id.fruit_shop_name));
			assertEquals(String.join(",", names), text(row, R.id.fruit_details));
			assertEquals("¥" + o.totalMoney / 100.0, text(row, R.id.fruit_price));
			// The store's status number picks the expected text; for example, status 1 expects
			// "已取消".
			assertEquals(STATUS[o.status], text(row, R.id.text_status));
		}
		// back on the tab after another one, the orders are loaded again from the first page
		main.get().mTabHost.setCurrentTab(0);
		main.get().mTabHost.setCurrentTab(2);
		idleUntil(() -> main.get().findViewById(R.id.my_fruits_list_order) != null);
		ListView again = main.get().findViewById(R.id.my_fruits_list_order);
		idleUntil(() -> again.getAdapter().getCount() == 10);
	}

	@Test
	public void notLoggedInShowsTheEmptyViewWhichOpensTheGoodsTab() {
		// There is no login here, so the tab's load shows "请登录", hides the list and shows the
		// empty view. Tapping the empty view switches to tab 0.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().mTabHost.setCurrentTab(2);
		idleUntilToast("请登录");
		View empty = main.get().findViewById(R.id.layout_empty_order);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.my_fruits_list_order).getVisibility());
		empty.performClick();
		assertEquals(0, main.get().mTabHost.getCurrentTab());
	}

	@Test
	public void aRowOpensItsDetailAndACancelThereReloadsTheList() {
		login("13800000001");
		ListView list = openOrders(10);
		// Page two is loaded first, so the later reload back to 10 rows can be told apart. Row 0
		// holds order 12.
		row(list, 9);
		idleUntil(() -> list.getAdapter().getCount() == 12);
		row(list, 0).findViewById(R.id.my_fuirt_item).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra("orderId", 0));

		// The home screen is paused while the detail is in front and resumed after the cancel.
		// Resuming makes the list reload its first page of 10, where order 12 now shows status 1.
		main.pause();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		View cancel = detail.findViewById(R.id.btn_cancel);
		idleUntil(() -> cancel.getVisibility() == View.VISIBLE);
		cancel.performClick();
		idleUntilToast("订单取消成功");
		assertTrue(detail.isFinishing());
		assertEquals(1, ShopServer.store().order(12).status);

		main.resume();
		idleUntil(() -> list.getAdapter().getCount() == 10 && "已取消".equals(text(row(list, 0), R.id.text_status)));
	}

	@Test
	public void payingAPendingOrderShowsTheUnpaidMessage() {
		login("13800000001");
		ListView list = openOrders(10);
		// Row 1 is order 11, the only row with status 2, so its status text is the pay action.
		TextView pay = row(list, 1).findViewById(R.id.text_status);
		assertEquals("付款", pay.getText().toString());
		pay.performClick();
		idleUntilToast("用户取消支付");
		Store.Order o = ShopServer.store().order(11);
		assertTrue(PayTask.getLastOrderInfo().startsWith("out_trade_no=\"" + o.code + "\""));
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"" + String.format("%.2f", o.totalMoney / 100.0) + "\""));
		// The payment was not made, so the order stays at status 2 on the server.
		assertEquals(2, o.status);
	}

	@Test
	public void onlyAnUnpaidRowsStatusStartsPaying() {
		login("13800000001");
		ListView list = openOrders(10);
		for (int i = 0; i < 10; i++) {
			// performClick returns true only when a click listener ran. Only row 1's status text
			// has one.
			assertEquals(i == 1, row(list, i).findViewById(R.id.text_status).performClick());
		}
	}

	@Test
	public void theLastRowShownAgainWhileTheNextPageLoadsSkipsNoPage() {
		// Thirteen more orders for user 1 make 25, that is pages of 10, 10 and 5. Each takes a
		// fresh id from s.seq.
		Store s = ShopServer.store();
		synchronized (s) {
			for (int i = 0; i < 13; i++) {
				s.createOrder(s.seq++, s.user(1), s.address(1), List.of(new int[] { 16, 1 }), 1, "", "");
			}
		}
		login("13800000001");
		ListView list = openOrders(10);
		synchronized (s) { // page 2 is answered only after this
			// While the lock is held, row 9 is shown, left and shown again before page two can be
			// answered. The counts of 20 and then 25 show that the repeated end of the list
			// neither asked for a page twice nor skipped one.
			row(list, 9);
			row(list, 0);
			row(list, 9);
		}
		idleUntil(() -> list.getAdapter().getCount() == 20);
		row(list, 19);
		idleUntil(() -> list.getAdapter().getCount() == 25);
	}

	@Test
	public void aFailedFirstOrNextPageLetsLaterLoadsRun() {
		login("13800000001");
		Store.User u = ShopServer.store().user(1);
		ListView first = openOrders(10);
		synchronized (ShopServer.store()) { // the tabs opened anew are answered after the password changed
			main.get().mTabHost.setCurrentTab(0);
			main.get().mTabHost.setCurrentTab(2);
			idleUntil(() -> main.get().findViewById(R.id.my_fruits_list_order) != null
					&& main.get().findViewById(R.id.my_fruits_list_order) != first);
			// The password changes before the new tab's first-page request is answered, so that
			// load fails and the list is hidden. Logging in again with the restored password is
			// needed before the next load can succeed.
			u.password = "changed";
		}
		idleUntil(() -> main.get().findViewById(R.id.my_fruits_list_order).getVisibility() == View.GONE);
		u.password = "123456";
		login("13800000001");
		ListView list = openOrders(10);
		// This time the failure hits the next-page request started by showing row 9. The final
		// openOrders shows that neither failure left later loads blocked.
		u.password = "changed";
		row(list, 9);
		idleUntil(() -> list.getVisibility() == View.GONE);
		u.password = "123456";
		login("13800000001");
		openOrders(10);
	}

	@Test
	public void aPaidOrderIsReloadedAsPaidAlsoWhenTheScreenIsLeft() {
		login("13800000001");
		ListView list = openOrders(10);
		synchronized (ShopServer.store()) {
			ShopServer.store().order(11).status = 3; // as the payment service tells the server
		}
		TextView badge = main.get().findViewById(R.id.shopping_cart_num);
		idleUntil(() -> "3".equals(badge.getText().toString())); // the goods tab is done: its cart is synced
		// With payment reported as made, the pay click starts a payment whose answer arrives after
		// the home screen is destroyed. The toast still shows, and the list, still held here, is
		// reloaded with row 1 at status 3.
		PayTask.setPaidForTest(true);
		row(list, 1).findViewById(R.id.text_status).performClick();
		main.pause().stop().destroy();
		idleUntilToast("支付成功");
		idleUntil(() -> list.getAdapter().getCount() == 10 && ((MyOrderBean) list.getAdapter().getItem(1)).getStatus() == 3);
	}
}
