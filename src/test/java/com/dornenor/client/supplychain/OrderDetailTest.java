/*
 * Drives OrderDetailActivity for seeded orders of user 1 and compares its views with the orders
 * held in ShopServer's store. Every test goes through open, which logs in, starts the screen with
 * an orderId extra and idles until the order code is filled, the sign that the load has answered.
 * The tests cover labels for cash on delivery and online pay, the return state, paying through
 * PayTask, and buying again into the cart. They also cover the full return flow: choosing lines on
 * the detail, the CommitReturnActivity form with its reason dialog, and the result that makes the
 * detail reload.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dornenor.client.supplychain.activities.CommitReturnActivity;
import com.dornenor.client.supplychain.activities.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.ShopServer;
import backend.Store;

/**
 * The order detail: what it shows, paying, buying again and returning goods.
 */
public class OrderDetailTest extends ShopTestCase {

	/** the detail of an order of user 1, as a row of the order list opens it, once loaded */
	private OrderDetailActivity open(int orderId) {
		login("13800000001");
		Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("orderId", orderId);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// txt_orderCode stays empty until the server answers, so a non-empty code means the order
		// has been bound and callers may read any field.
		idleUntil(() -> text(detail, R.id.txt_orderCode).length() > 0);
		return detail;
	}

	/**
	 * The overloads read a TextView's text from a whole screen or from one list row. Both cast, so
	 * an id that does not name a TextView throws ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheOrderWithItsLinesAndAFreeItemMarked() {
		OrderDetailActivity detail = open(12);
		Store.Order o = ShopServer.store().order(12);
		assertEquals("(3件商品)", text(detail, R.id.txt_count));
		assertEquals("(货到付现金)", text(detail, R.id.txt_deliver));
		assertEquals("货到付现金", text(detail, R.id.txt_payway));
		assertEquals("货到付现金：", text(detail, R.id.txt_payw));
		assertEquals("请放门卫室", text(detail, R.id.txt_remarks));
		assertEquals(o.code, text(detail, R.id.txt_orderCode));
		assertEquals(o.address, text(detail, R.id.txt_address));
		assertEquals(o.cellphone, text(detail, R.id.txt_telephone));
		assertEquals(o.userName, text(detail, R.id.txt_username));
		// Money is kept in cents on the server and shown in yuan through double division, so a
		// value of 6800 prints as "¥68.0", the same string this concatenation builds.
		assertEquals("¥" + o.itemMoney / 100.0, text(detail, R.id.txt_money));
		assertEquals("¥" + o.totalMoney / 100.0, text(detail, R.id.txt_paymoney));
		assertEquals("¥" + o.deliverFee / 100.0, text(detail, R.id.post_money));
		assertEquals("退货", text(detail, R.id.btn_return));
		assertEquals(View.VISIBLE, visibility(detail, R.id.btn_cancel));
		assertEquals(View.GONE, visibility(detail, R.id.view_returndetail));

		ListView lines = detail.findViewById(R.id.order_list);
		// Three pieces on two lines: the bought line counts 2 and the gift counts 1, which matches
		// "(3件商品)" above.
		assertEquals(2, lines.getChildCount());
		View bought = lines.getChildAt(0);
		assertEquals("泰国山竹（进口）", text(bought, R.id.itemName));
		assertEquals("¥256.0", text(bought, R.id.itemPrice));
		assertEquals("2份", text(bought, R.id.itemCount));
		View gift = lines.getChildAt(1);
		// A gift line is shown with the "（赠）" prefix and with its price view hidden.
		assertEquals("（赠）小番茄（赠品）", text(gift, R.id.itemName));
		assertEquals(View.GONE, gift.findViewById(R.id.itemPrice).getVisibility());
		assertEquals("1份", text(gift, R.id.itemCount));
	}

	@Test
	public void showsTheReturnStateAndHidesWhatTheOrderDoesNotAllow() {
		// Order 1 is seeded as returned: the button shows the outcome and is no longer clickable,
		// and both money fields show 68.0. Order 7 is cancelled, so it offers neither cancelling
		// nor returning.
		OrderDetailActivity returned = open(1);
		assertEquals("退货成功", text(returned, R.id.btn_return));
		assertFalse(returned.findViewById(R.id.btn_return).isClickable());
		assertEquals("68.0", text(returned, R.id.supply_money));
		assertEquals("68.0", text(returned, R.id.done_money));
		assertEquals(View.VISIBLE, visibility(returned, R.id.view_returndetail));
		assertEquals(View.VISIBLE, visibility(returned, R.id.view_donemoney));

		OrderDetailActivity cancelled = open(7);
		assertEquals(View.GONE, visibility(cancelled, R.id.btn_cancel));
		assertEquals(View.GONE, visibility(cancelled, R.id.btn_return));
	}

	@Test
	public void payingGoesThroughAlipayAndShowsTheUnpaidMessage() {
		OrderDetailActivity detail = open(11);
		Store.Order o = ShopServer.store().order(11);
		assertEquals("(在线支付)", text(detail, R.id.txt_deliver));
		assertEquals("在线支付：", text(detail, R.id.txt_payw));
		// PayTask's paid switch is not set here, so the payment comes back unpaid: the "用户取消支付"
		// toast appears and the screen stays open.
		detail.findViewById(R.id.but_pay).performClick();
		idleUntilToast("用户取消支付");
		assertTrue(PayTask.getLastOrderInfo().startsWith("out_trade_no=\"" + o.code + "\""));
		// total_fee is the order's cents as yuan with two decimals; for example, 10400 gives
		// "104.00".
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"" + String.format("%.2f", o.totalMoney / 100.0) + "\""));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void buyingAgainPutsEveryLineInTheCartAndClosesToTheCartTab() {
		OrderDetailActivity detail = open(12);
		// After buying again, item 18 holds a count of 2, item 24 has no cart line and the cart
		// has three lines in all. is2TabShopoing tells the home screen to show the cart tab once
		// the detail finishes.
		detail.findViewById(R.id.btn_alert).performClick();
		idleUntil(detail::isFinishing);
		assertTrue(app.is2TabShopoing);
		Store.User u = ShopServer.store().user(1);
		assertEquals(2, u.cartLine(18).buyNum);
		assertEquals(null, u.cartLine(24));
		assertEquals(3, u.cart.size());
	}

	@Test
	public void returningChosenItemsSubmitsARequestTheDetailThenShows() {
		OrderDetailActivity detail = open(3);
		TextView returnButton = detail.findViewById(R.id.btn_return);
		// The return button toggles a choosing mode: its text becomes "取消退货" and each line shows a
		// check box. Confirming with nothing chosen only shows a toast.
		returnButton.performClick();
		assertEquals("取消退货", returnButton.getText().toString());
		ListView lines = detail.findViewById(R.id.order_list);
		idleUntil(() -> lines.getChildAt(1).findViewById(R.id.checkBtn).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_confirm).performClick();
		idleUntilToast("请选择退货商品");

		View potatoes = lines.getChildAt(1);
		potatoes.findViewById(R.id.checkBtn).performClick();
		idleUntil(() -> potatoes.findViewById(R.id.view_return).getVisibility() == View.VISIBLE);
		// After three presses on add the count reads 2, so add stops at an upper bound. One press
		// on btn_deef lowers it to 1.
		for (int i = 0; i < 3; i++) {
			potatoes.findViewById(R.id.btn_add).performClick();
		}
		assertEquals("2", text(potatoes, R.id.btn_count));
		potatoes.findViewById(R.id.btn_deef).performClick();
		assertEquals("1", text(potatoes, R.id.btn_count));
		Intent sent = confirmReturn(detail);
		assertEquals(CommitReturnActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("退货", returnButton.getText().toString());

		CommitReturnActivity form = Robolectric.buildActivity(CommitReturnActivity.class, sent).setup().get();
		// The form shows the refund for the one chosen piece as 15.0 yuan. After submitting, the
		// server stores it as 1500 cents.
		assertEquals("15.0", text(form, R.id.edt_price));
		form.findViewById(R.id.btn_commit).performClick();
		idleUntilToast("请选择退换货原因");
		// Commit without a reason only shows a toast. The reason dialog offers four rows, and row
		// 0, "商品质量问题", is stored as refundReasonType 1.
		form.findViewById(R.id.edt_reason).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView reasons = dialog.findViewById(R.id.dialog_cate_list);
		idleUntil(() -> reasons.getChildCount() == 4);
		assertEquals("价格问题", text(reasons.getChildAt(1), R.id.item_title));
		assertEquals("发错货/少发货", text(reasons.getChildAt(2), R.id.item_title));
		assertEquals("其他原因", text(reasons.getChildAt(3), R.id.item_title));
		reasons.getChildAt(0).performClick();
		assertEquals("商品质量问题", text(form, R.id.edt_reason));
		form.findViewById(R.id.btn_commit).performClick();
		idleUntilToast("申请提交成功请等待审核");
		Store.Order o = ShopServer.store().order(3);
		assertEquals(1, o.refundGoodsStatus);
		assertEquals(1, o.refundReasonType);
		assertEquals(1500, o.applyRefundMoney);
		// Each return line is a pair of item id and count: here item 22, one piece.
		assertEquals(22, o.returnLines.get(0)[0]);
		assertEquals(1, o.returnLines.get(0)[1]);
		assertTrue(form.isFinishing());
		// Both activities were built by hand, so the form's result code 101 and its intent are
		// delivered to the detail explicitly in the next step.
		assertEquals(101, shadowOf(form).getResultCode());

		shadowOf(detail).receiveResult(sent, 101, shadowOf(form).getResultIntent());
		assertEquals(lines.getAdapter().getCount(), lines.getCount()); // the list is told its rows went
		idleUntil(() -> "退货申请中".equals(returnButton.getText().toString()));
		assertFalse(returnButton.isClickable());
		assertEquals("15.0", text(detail, R.id.supply_money));
	}

	/** confirms the return and gives the intent as the started screen receives it (on a device it is parcelled then) */
	private static Intent confirmReturn(Activity detail) {
		Intent[] sent = new Intent[1];
		// The monitor sees each intent as it is started and copies it through a Parcel. Extras
		// therefore come back as a receiving screen reads them, and an extra that does not survive
		// parcelling is caught here. Returning null lets the start go ahead.
		Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel p = Parcel.obtain();
				intent.writeToParcel(p, 0);
				// The read position must be rewound to 0 before createFromParcel, or reading would
				// start past the written data.
				p.setDataPosition(0);
				sent[0] = Intent.CREATOR.createFromParcel(p);
				p.recycle();
				return null;
			}
		};
		ShadowInstrumentation.getInstrumentation().addMonitor(monitor);
		detail.findViewById(R.id.btn_confirm).performClick();
		// The monitor is removed right after the click, so later starts in the test are not
		// copied. sent[0] stays null if the click started nothing.
		ShadowInstrumentation.getInstrumentation().removeMonitor(monitor);
		return sent[0];
	}
}
