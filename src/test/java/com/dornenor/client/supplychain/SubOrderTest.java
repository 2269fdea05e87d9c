/*
 * Drives the confirm-order activity the way the cart opens it: a serialized list of items under
 * "list_shop_car", then a wait for the settlement total. The tests check the settlement figures
 * and the default address. They pick an address, time slot and remark, feeding results back by
 * hand with shadowOf(...).receiveResult. After submitting, they read the order straight from
 * ShopServer.store(). Each submit is followed by nextStarted, because the next screen starts only
 * after the server answers. newestOrder tells the test's own order apart from the seeded ones.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.CashonDeliveryActivity;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.activities.MyAddressActivity;
import com.dornenor.client.supplychain.activities.OrderPayActivity;
import com.dornenor.client.supplychain.activities.OrderRemarksActivity;
import com.dornenor.client.supplychain.activities.SubOrderActivity;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.OrderBean;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;
import backend.Store;

/**
 * The confirm-order screen, reached from the cart's settle button, and submitting the order.
 */
public class SubOrderTest extends ShopTestCase {

	/**
	 * Set by open or built directly; text and nextStarted read from it, so one of those must run
	 * first.
	 */
	private SubOrderActivity sub;

	/** opens the screen as the cart does, with the lines itemId, count, ..., and waits for the settlement */
	private void open(int... lines) {
		ArrayList<FruitItemBean> items = new ArrayList<>();
		// lines holds pairs, so an odd length would read past the end. For example, open(1, 2, 13,
		// 1) makes item 1 with count 2 and item 13 with count 1.
		for (int i = 0; i < lines.length; i += 2) {
			FruitItemBean item = new FruitItemBean();
			item.setProductId(lines[i]);
			item.setCarCount(lines[i + 1]);
			items.add(item);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("list_shop_car", items);
		sub = Robolectric.buildActivity(SubOrderActivity.class, new Intent(app, SubOrderActivity.class).putExtras(bundle))
				.setup().get();
		// The total is filled in only after the server's settlement reply; an empty text means it
		// has not arrived yet.
		idleUntil(() -> text(R.id.text_sum_price).length() > 0);
	}

	private String text(int id) {
		return ((TextView) sub.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		Intent[] started = new Intent[1];
		// The one-slot array lets the lambda keep the intent it polled. Polling is needed because
		// the activity is started after an asynchronous reply.
		idleUntil(() -> (started[0] = shadowOf(sub).getNextStartedActivity()) != null);
		return started[0];
	}

	/** the user's order made by the test (the seed's ids are below 1000), or null */
	private Store.Order newestOrder(int userId) {
		List<Store.Order> orders = ShopServer.store().ordersOf(userId);
		// Takes the first order as the newest. Ids below 1000 are seeded data, so seeing one there
		// means the test created no order.
		return orders.isEmpty() || orders.get(0).id < 1000 ? null : orders.get(0);
	}

	@Test
	public void confirmOrderShowsTheSettlement() {
		// Raises the free-freight threshold above this cart's value so the ￥5.0 freight still
		// applies.
		ShopServer.store().freeFreightFrom = 100000;
		login("13800000001");
		open(1, 3);
		assertEquals("￥ 5.0", text(R.id.isDeliver));
		assertEquals("￥ 10.0", text(R.id.isOnsale));
		// Worked total: three of item 1 come to 204.00, minus the 10.0 discount, plus the 5.0
		// freight, gives 199.00.
		assertEquals("共：￥199.00", text(R.id.text_sum_price));
		assertEquals("确认下单", text(R.id.text_sure_price));
		assertEquals("浙江省杭州市西湖区文三路100号", text(R.id.txt_address));
		assertEquals("张三", text(R.id.username));
		assertEquals("13800000001", text(R.id.tel));
		assertEquals("小番茄", text(R.id.promtoionItemName));
		assertEquals(View.VISIBLE, sub.findViewById(R.id.layout_present).getVisibility());
		View row = ((ListView) sub.findViewById(R.id.listview_orders)).getChildAt(0);
		assertEquals("红富士苹果（特级）烟台产", ((TextView) row.findViewById(R.id.text_fruit_order_name)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.btn_fruit_order_count)).getText().toString());
		assertEquals("￥ 204.00", ((TextView) row.findViewById(R.id.text_fruit_order_sum_price)).getText().toString());
	}

	@Test
	public void chosenAddressTimeRemarkAndOnlinePayGoIntoTheOrder() {
		login("13800000001");
		// The cached cart holds the same lines as open, so the test can see submitting clear the
		// cache and the home screen's badge.
		PreferenceUtil.saveShppingList(ShopCartBean.parse("1:2☼13:1"));
		// The home screen is kept alive so the hiding of its cart-count badge can be watched after
		// the order.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		open(1, 2, 13, 1);

		sub.findViewById(R.id.layout_toAdd_address).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(sub).getNextStartedActivityForResult();
		assertEquals(MyAddressActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(1, picker.intent.getIntExtra("type", 0));
		// The address screen is not run; its result is handed back directly with the second seeded
		// address.
		shadowOf(sub).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("addrId", 2)
				.putExtra("addrName", "浙江省杭州市滨江区江南大道200号").putExtra("username", "李四").putExtra("tele", "13900000002"));
		assertEquals("浙江省杭州市滨江区江南大道200号", text(R.id.txt_address));
		assertEquals("李四", text(R.id.username));

		sub.findViewById(R.id.order_choose_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("请选择配送时间", ((TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString());
		ListView times = dialog.findViewById(R.id.dialog_cate_list);
		assertEquals(16, times.getAdapter().getCount());
		// The adapter reports 16 slots at once, but rows exist only after layout, so the test
		// waits before reading the third row.
		idleUntil(() -> times.getChildCount() > 2);
		View slot = times.getChildAt(2);
		String time = ((TextView) slot.findViewById(R.id.item_title)).getText().toString();
		slot.performClick();
		assertEquals(time, text(R.id.txt_post_time));
		assertFalse(dialog.isShowing());

		sub.findViewById(R.id.fruit_order_reamrks).performClick();
		ShadowActivity.IntentForResult remark = shadowOf(sub).getNextStartedActivityForResult();
		assertEquals(122, remark.requestCode);
		OrderRemarksActivity remarks = Robolectric.buildActivity(OrderRemarksActivity.class, remark.intent).setup().get();
		((EditText) remarks.findViewById(R.id.remarks)).setText("请放门卫室");
		remarks.findViewById(R.id.remarks_ok).performClick();
		// The remark activity's own result code and intent are passed back, so the text travels
		// through its ok button.
		shadowOf(sub).receiveResult(remark.intent, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
		assertEquals("请放门卫室", text(R.id.text_reamkes));

		CheckBox online = sub.findViewById(R.id.cb_pay);
		online.performClick();
		assertTrue(online.isChecked());
		assertFalse(((CheckBox) sub.findViewById(R.id.cb_cod)).isChecked());

		// Drops the activities started so far, so nextStarted returns the one started by
		// submitting.
		shadowOf(sub).clearNextStartedActivities();
		sub.findViewById(R.id.layout_sure_order).performClick();
		Intent pay = nextStarted();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		Store.Order order = newestOrder(1);
		assertEquals(2, order.addressId);
		assertEquals("请放门卫室", order.note);
		assertEquals(time, order.sendTimeInfo);
		// In these tests online payment gives status 2 and cash on delivery gives status 4.
		assertEquals(2, order.status);
		assertEquals(17100, order.totalMoney);
		OrderBean bean = (OrderBean) pay.getSerializableExtra("orderBean");
		assertEquals(order.id, bean.getOrderId());
		assertEquals(17100, bean.getTotal().getTotalPrice(), 0);
		assertTrue(ShopServer.store().user(1).cart.isEmpty());
		// Submitting empties both the server cart and the cached cart.
		assertNull(PreferenceUtil.getCacheCart());
		idleUntil(() -> main.findViewById(R.id.shopping_cart_num).getVisibility() == View.GONE);
		assertTrue(sub.isFinishing());
	}

	@Test
	public void cashOnDeliveryOpensItsScreenAndNoAddressRefuses() {
		login("13800000001");
		Robolectric.buildActivity(MainActivity.class).setup();
		open(16, 1);
		sub.findViewById(R.id.layout_sure_order).performClick();
		Intent cod = nextStarted();
		assertEquals(CashonDeliveryActivity.class.getName(), cod.getComponent().getClassName());
		Store.Order order = newestOrder(1);
		assertEquals(4, order.status);
		assertEquals("", order.sendTimeInfo);
		assertEquals("", order.note);
		// 3300 matches the ￥33.00 shown for one of item 16.
		assertEquals(3300, ((OrderBean) cod.getSerializableExtra("orderBean")).getTotal().getTotalPrice(), 0);

		// The second seeded user has no address, so submitting is refused before any request.
		login("13800000002");
		open(16, 1);
		assertEquals("", text(R.id.txt_address));
		sub.findViewById(R.id.layout_sure_order).performClick();
		assertEquals("请填写你的收获地址", ShadowToast.getTextOfLatestToast());
		assertNull(newestOrder(2));
	}

	@Test
	public void selfPickupIsSentWithTheOrderAndLeavesOutTheFreight() {
		login("13800000001");
		Robolectric.buildActivity(MainActivity.class).setup();
		open(16, 1);
		assertEquals("共：￥33.00", text(R.id.text_sum_price));
		sub.findViewById(R.id.get_shop).performClick();
		// Self pickup drops the ￥5.00 freight: 33.00 becomes 28.00, which is sent as 2800 with
		// postwayId 1.
		assertEquals("共：￥28.00", text(R.id.text_sum_price));
		sub.findViewById(R.id.layout_sure_order).performClick();
		nextStarted();
		Store.Order order = newestOrder(1);
		assertEquals(1, order.postwayId);
		assertEquals(2800, order.totalMoney);
	}

	@Test
	public void shopTypeOneOffersTheDeliveryTimes() {
		login("13800000001");
		// Built directly with shopType 1 and an empty list. There is no settlement wait, because
		// only the time dialog is checked.
		sub = Robolectric.buildActivity(SubOrderActivity.class, new Intent(app, SubOrderActivity.class)
				.putExtra("shopType", 1).putExtra("list_shop_car", new ArrayList<FruitItemBean>())).setup().get();
		sub.findViewById(R.id.order_choose_time).performClick();
		ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cate_list);
		assertEquals(16, times.getAdapter().getCount());
	}
}
