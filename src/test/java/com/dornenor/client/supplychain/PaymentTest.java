/*
 * Checks the three screens reached once an order is made. open starts each one with an OrderBean
 * built from the server's unpaid order 11 in the "orderBean" extra. Online pay goes through
 * PayTask twice, first reported unpaid and then paid. Every way off these screens, by its button
 * or the back key, must finish the screen, start MainActivity and set the static flag that sends
 * the home screen to order history. assertLeftToOrderHistory clears that flag after checking it,
 * so a test can check a second exit afresh.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dornenor.client.supplychain.activities.BanlancePayActivity;
import com.dornenor.client.supplychain.activities.CashonDeliveryActivity;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.activities.OrderPayActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.OrderBean;
import com.dornenor.client.supplychain.biz.TotalBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ShopServer;
import backend.Store;

/**
 * The screens after an order is made: pay online, cash on delivery, balance pay.
 */
public class PaymentTest extends ShopTestCase {

	@After
	public void resetPayment() {
		PayTask.setPaidForTest(false);
	}

	/** starts the screen with the unpaid order 11, as SubOrderActivity hands on a made order */
	private <T extends Activity> T open(Class<T> screen) {
		Store.Order o = ShopServer.store().order(11);
		List<FruitItemBean> items = new ArrayList<>();
		for (Store.OrderLine l : o.lines) {
			if (l.itemTotalMoney == 0) {
				continue; // the gift: the order screen's lines are the settlement's, without it
			}
			// Only product id, name and count are set on each item; the payment subject checked
			// below is built from these items.
			FruitItemBean item = new FruitItemBean();
			item.setProductId(l.itemId);
			item.setName(l.itemName);
			item.setCarCount(l.itemNum);
			items.add(item);
		}
		TotalBean total = new TotalBean();
		// The total stays in cents and the screens show it in yuan, so 10400 appears as "¥104.0".
		total.setTotalPrice(o.totalMoney);
		OrderBean order = new OrderBean();
		order.setOrderId(o.id);
		order.setOrderCode(o.code);
		order.setItems(items);
		order.setTotal(total);
		order.setPayWayId(o.payway);
		return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("orderBean", order)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void back(Activity a) {
		// Only a key-down event is sent, so the screens must act on the back key without a key-up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void assertLeftToOrderHistory(Activity a) {
		assertTrue(a.isFinishing());
		// getNextStartedActivity consumes the recorded intent, so a second exit check in the same
		// test sees only the next start.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ChenApplication.is2TabOrderHistory);
		// The flag is static and setUp clears it only before each test, while the cash-on-delivery
		// and balance tests exit twice in one test.
		ChenApplication.is2TabOrderHistory = false;
	}

	@Test
	public void payOnlineTellsUnpaidThenSucceedsAndGoesToOrderHistory() {
		OrderPayActivity pay = open(OrderPayActivity.class);
		assertEquals("¥104.0", text(pay, R.id.order_gen_money_items1));
		pay.findViewById(R.id.alipay).performClick();
		idleUntilToast("用户取消支付");
		String info = PayTask.getLastOrderInfo();
		assertTrue(info, info.contains("out_trade_no=\"" + ShopServer.store().order(11).code + "\""));
		assertTrue(info, info.contains("subject=\"冰糖心苹果等2件商品\""));
		assertTrue(info, info.contains("total_fee=\"104.00\""));
		assertFalse(pay.isFinishing());

		// From here PayTask reports the payment as made; resetPayment clears this after the test.
		PayTask.setPaidForTest(true);
		// The second attempt goes through img_pay_alipay, which starts the same payment as the
		// alipay view.
		pay.findViewById(R.id.img_pay_alipay).performClick();
		idleUntilToast("支付成功，数据加载中....");
		idleUntil(pay::isFinishing);
		assertLeftToOrderHistory(pay);
	}

	@Test
	public void backFromPayOnlineGoesToOrderHistory() {
		OrderPayActivity pay = open(OrderPayActivity.class);
		back(pay);
		assertLeftToOrderHistory(pay);
	}

	@Test
	public void cashOnDeliveryConfirmOrBackGoesToOrderHistory() {
		CashonDeliveryActivity cod = open(CashonDeliveryActivity.class);
		assertEquals("¥104.0", text(cod, R.id.order_gen_money_items));
		cod.findViewById(R.id.subOrder).performClick();
		assertLeftToOrderHistory(cod);
		cod = open(CashonDeliveryActivity.class);
		back(cod);
		assertLeftToOrderHistory(cod);
	}

	@Test
	public void balancePayShowsTheTotalAndItsButtonOrBackLeaves() {
		BanlancePayActivity balance = open(BanlancePayActivity.class);
		assertEquals("¥104.0", text(balance, R.id.orderMoney));
		balance.findViewById(R.id.subOrderByBalance).performClick();
		assertLeftToOrderHistory(balance);
		balance = open(BanlancePayActivity.class);
		back(balance);
		assertLeftToOrderHistory(balance);
	}
}
