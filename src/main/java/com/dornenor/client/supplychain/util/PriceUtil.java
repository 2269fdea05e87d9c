/*
 * Formats an amount in cents as yuan by dividing by 100 as a double. The result gets "元" appended,
 * "¥" prefixed, or no unit. Double's text keeps at least one decimal: 1250 gives "12.5元", 100
 * gives "1.0", and 5 gives "¥0.05".
 */
package com.dornenor.client.supplychain.util;

public class PriceUtil {
	
		// price is given in cents (分)
		public static String showPrice(int price) {
			final double dprice = Double.valueOf(price);
			return dprice / 100 + "元";
		}

		public static String showPriceNonUnit(int price) {
			final double dprice = Double.valueOf(price);
			return dprice / 100 + "";
		}

		/**
		 * The double overloads also treat their input as cents.
		 */
		public static String showPriceNonUnit(double price) {
			return price / 100 + "";
		}

		public static String showPriceYang(int price) {
			final double dprice = Double.valueOf(price);
			return "¥" + dprice / 100;
		}

		public static String showPriceYang(double price) {
			return "¥" + price / 100;
		}

}
