package com.dornenor.client.supplychain.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.OrderBean;

import java.util.List;
import java.util.Locale;

/**
 * Pays one order with Alipay. pay() builds the payment string from the order, runs the PayTask off the
 * UI thread and hands the outcome to handleResult on the UI thread.
 *
 * The screens subclass this with inner classes that call their own screen's methods unqualified
 * (toastLong, toastShort, runOnUiThread, handleSubmit, loadDataList, getActivity, mActivity), so this
 * class declares none of those names and keeps its own members private.
 */
public abstract class AlipayInfo {

	private static final String STATUS_SUCCESS = "9000";

	private final Activity payActivity;
	private final OrderBean payOrder;

	public AlipayInfo(Activity context, OrderBean order) {
		this.payActivity = context;
		this.payOrder = order;
	}

	public void pay() {
		final String orderInfo = buildOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(payActivity).pay(orderInfo);
				String status = resultValue(result, "resultStatus");
				final boolean isSuccess = STATUS_SUCCESS.equals(status);
				String memo = resultValue(result, "memo");
				final String msg = memo.length() > 0 ? memo : (isSuccess ? "支付成功" : "支付失败");
				payActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleResult(isSuccess, msg);
					}
				});
			}
		}).start();
	}

	/**
	 * Called on the UI thread when the payment has ended; msg is the payment service's message.
	 */
	public abstract void handleResult(boolean isSuccess, String msg);

	/** The order string: the order code as out_trade_no, the goods as subject and body, the total in yuan. */
	private String buildOrderInfo() {
		String subject;
		String body;
		List<FruitItemBean> goods = payOrder.getItems();
		if (goods != null && !goods.isEmpty()) {
			StringBuilder names = new StringBuilder();
			for (FruitItemBean fruit : goods) {
				if (names.length() > 0) {
					names.append(',');
				}
				names.append(fruit.getName());
			}
			subject = goods.size() > 1 ? goods.get(0).getName() + "等" + goods.size() + "件商品" : goods.get(0).getName();
			body = names.toString();
		} else {
			subject = "订单" + payOrder.getOrderCode();
			body = subject;
		}
		String totalFee = String.format(Locale.US, "%.2f", payOrder.getTotal().getTotalPrice() / 100.0);
		return "out_trade_no=\"" + payOrder.getOrderCode() + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + totalFee + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	/** The value inside "key={...}" of a PayTask result, or "" when it is absent. */
	private static String resultValue(String result, String key) {
		String start = key + "={";
		int from = result.indexOf(start);
		if (from < 0) {
			return "";
		}
		from += start.length();
		int to = result.indexOf('}', from);
		return to < 0 ? "" : result.substring(from, to);
	}
}
