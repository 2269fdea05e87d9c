/*
 * Plain JUnit checks, with no Android runtime, of PriceUtil's formatting and the derived getters
 * of AdvanceInfo and OrderDetailBean. Amounts are whole cents and are shown in yuan.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornenor.client.supplychain.biz.AdvanceInfo;
import com.dornenor.client.supplychain.biz.OrderDetailBean;
import com.dornenor.client.supplychain.util.PriceUtil;

import org.junit.Test;

/**
 * Money in cents shown as yuan, withdrawal states, and an order line's unit price.
 */
public class BeanRulesTest {

	@Test
	public void pricesAreCentsShownAsYuan() {
		// 1250 cents / 100 = 12.5; the double overload turns 99 into 0.99.
		assertEquals("12.5元", PriceUtil.showPrice(1250));
		assertEquals("¥12.0", PriceUtil.showPriceYang(1200));
		assertEquals("¥0.99", PriceUtil.showPriceYang(99d));
		assertEquals("3.5", PriceUtil.showPriceNonUnit(350));
	}

	@Test
	public void withdrawalStatusAndMoney() {
		AdvanceInfo info = new AdvanceInfo();
		String[] labels = {"审核成功", "审核中", "审核成功", "审核失败", "已取消", "审核成功"};
		// Status codes 0 to 5 map to their labels in order, and codes 0, 2 and 5 share the success
		// label.
		for (int status = 0; status < labels.length; status++) {
			info.setStatus(status);
			assertEquals(labels[status], info.getStatus());
		}
		// Unset money reads as 0. The string is parsed on each read, so a bad value throws from
		// getMoney, not from setMoney.
		assertEquals(0, info.getMoney());
		info.setMoney("1500");
		assertEquals(1500, info.getMoney());
		info.setMoney("15元");
		try {
			info.getMoney();
			throw new AssertionError("non-numeric money must not pass");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void unitPriceIsTotalPerItemInYuan() {
		OrderDetailBean line = new OrderDetailBean();
		line.setItemTotalMoney(1500);
		line.setItemNum(3);
		// 1500 cents / 3 items = 500 cents = 5.0 yuan. With both values 0 the double division
		// 0.0/0 gives NaN, not an exception.
		assertEquals(5.0, line.getPrice(), 0);
		line.setItemTotalMoney(0);
		assertEquals(0.0, line.getPrice(), 0);
		line.setItemNum(0);
		assertTrue(Double.isNaN(line.getPrice()));
	}
}
