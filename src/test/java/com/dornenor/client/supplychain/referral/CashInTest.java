/*
 * Opens the commission screen, waits until the record heading is set, then checks the balances and
 * the withdrawal list. The list loads pages of 10 as the last row is selected. The tests cover
 * applying for a withdrawal, which moves the whole available amount into a pending record, and
 * cancelling that record. Expected values are read back from ShopServer.store(), where money is
 * kept in hundredths.
 */
package com.dornenor.client.supplychain.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.ShopTestCase;
import com.dornenor.client.supplychain.activities.goods.CashInActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;
import backend.Store;

/**
 * Commission: the balances and withdrawal records, applying for a withdrawal and cancelling it.
 */
public class CashInTest extends ShopTestCase {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Activity open() {
		Activity activity = Robolectric.buildActivity(CashInActivity.class).setup().get();
		// The heading is set once the server's reply is handled, so its text shows that the screen
		// has loaded.
		idleUntil(() -> text(activity.getWindow().getDecorView(), R.id.txt_apply_info).length() > 0);
		return activity;
	}

	@Test
	public void balancesAndRecordsWithStatusPageByPage() {
		login("13800000001");
		Activity activity = open();
		View root = activity.getWindow().getDecorView();
		Store store = ShopServer.store();
		// Money is stored in hundredths and shown divided by 100.0, so 300 would show as ¥3.0.
		assertEquals("¥" + store.commissionAvailable(1) / 100.0, text(root, R.id.txt_adv_money));
		assertEquals("¥" + store.commissionTotal(1) / 100.0, text(root, R.id.txt_total_money));
		assertEquals("提现记录", text(root, R.id.txt_apply_info));

		ListView list = activity.findViewById(R.id.list_adv_record);
		idleUntil(() -> list.getChildCount() > 1);
		// The first page holds 10 of user 1's records.
		assertEquals(10, list.getCount());
		View newest = list.getChildAt(0);
		assertEquals("¥3.0", text(newest, R.id.txt_advance_money));
		assertEquals("审核成功", text(newest, R.id.txt_advance_statu));
		assertEquals(activity.getColor(R.color.green_light), ((TextView) newest.findViewById(R.id.txt_advance_statu)).getCurrentTextColor());
		assertEquals(store.withdrawalsOf(1).get(0).applyDate, text(newest, R.id.txt_advance_time));
		assertEquals("已取消", text(list.getChildAt(1), R.id.txt_advance_statu));
		assertEquals("审核失败", text(list.getChildAt(2), R.id.txt_advance_statu));

		list.setSelection(9);
		// Selecting the tenth row loads the next page; with the seeded data, the count reaches 12.
		idleUntil(() -> list.getCount() == 12);
	}

	@Test
	public void pagesLoadInTurnThroughAnOverlapOrAFailure() {
		login("13800000001");
		Store store = ShopServer.store();
		// The 12 seeded records plus these 10 make 22.
		for (int i = 0; i < 10; i++) { // 22 records: pages of 10, 10 and 2
			Store.Withdrawal w = new Store.Withdrawal();
			w.userId = 1;
			w.status = 3;
			w.applyDate = "2020-01-01 00:00:00";
			store.withdrawals.add(0, w);
		}
		ListView list = open().findViewById(R.id.list_adv_record);
		idleUntil(() -> list.getChildCount() > 1);
		// Holding the store's lock keeps the server from answering page 2 while the last row is
		// shown a second time. The count of 20, not 30, shows that page was added only once.
		synchronized (store) { // the server holds page 2 while its last row is shown once more
			scrollToEnd(list);
			scrollToEnd(list);
		}
		idleUntil(() -> list.getCount() == 20);
		// Page 3 is refused while the password differs. Restoring it and scrolling again must
		// still load the last 2 records.
		store.user(1).password = "999999"; // changed elsewhere: page 3 is refused
		scrollToEnd(list);
		idleUntilToast("登录信息已失效，请重新登录");
		store.user(1).password = "123456";
		scrollToEnd(list);
		idleUntil(() -> list.getCount() == 22);
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the first row and then the last makes the last row newly shown on every call,
		// even if it was already selected. The idles let each selection reach the list's scroll
		// handling.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void applyingCreatesPendingRecordWhichCanBeCancelled() {
		login("13800000001");
		long available = ShopServer.store().commissionAvailable(1);
		Activity activity = open();
		EditText amount = activity.findViewById(R.id.edt_apply_money);
		View button = activity.findViewById(R.id.addcart_btn);
		button.performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// One more than the available amount is refused on the device, before any request.
		amount.setText(String.valueOf(available + 1));
		button.performClick();
		assertEquals("提现金额不能大于可提现佣金", ShadowToast.getTextOfLatestToast());
		amount.setText(String.valueOf(available));
		button.performClick();
		idleUntilToast("提现申请已提交，请等待审核");
		assertTrue(activity.isFinishing());
		List<Store.Withdrawal> records = ShopServer.store().withdrawalsOf(1);
		// The 12 seeded records plus the new application make 13.
		assertEquals(13, records.size());
		assertEquals(available, records.get(0).applyMoney);
		assertEquals(1, records.get(0).status);
		// The pending record takes the whole available amount, so nothing is left to withdraw.
		assertEquals(0, ShopServer.store().commissionAvailable(1));

		Activity again = open();
		ListView list = again.findViewById(R.id.list_adv_record);
		idleUntil(() -> list.getChildCount() > 0);
		assertEquals("审核中", text(list.getChildAt(0), R.id.txt_advance_statu));
		// While a record is pending, the amount field is hidden and the button cancels that record
		// instead.
		assertEquals(View.GONE, again.findViewById(R.id.edt_apply_money).getVisibility());
		assertEquals("取消提现申请", text(again.getWindow().getDecorView(), R.id.addcart_btn));
		again.findViewById(R.id.addcart_btn).performClick();
		idleUntilToast("已取消提现申请");
		// Cancelling gives status 4 and returns the amount to the available commission.
		assertEquals(4, records.get(0).status);
		assertEquals(available, ShopServer.store().commissionAvailable(1));
	}
}
