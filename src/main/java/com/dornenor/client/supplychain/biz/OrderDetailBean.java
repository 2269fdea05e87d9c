/*
 * Holds one line of an order: item name and id, quantity bought, total money, return eligibility
 * and a status code. The unit price is not stored as given; getPrice derives it from the total
 * money and the quantity.
 */
package com.dornenor.client.supplychain.biz;

import java.io.Serializable;

public class OrderDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemName;
	/**
	 * The amount is in units 100 times smaller than the ones getPrice returns, since getPrice
	 * divides by 100.
	 */
	private double itemTotalMoney;
	private int itemId;
	private int itemNum;// 购买的数量

	private int returnNum;// 可退货数量
	private boolean isReturn;// 是否可退货

	private double price;

	public int getItemNum() {
		return itemNum;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public double getItemTotalMoney() {
		return itemTotalMoney;
	}

	public void setItemTotalMoney(double itemTotalMoney) {
		this.itemTotalMoney = itemTotalMoney;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public boolean isReturn() {
		return isReturn;
	}

	public void setIsReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}

	public int getReturnNum() {
		return returnNum;
	}

	public void setReturnNum(int returnNum) {
		this.returnNum = returnNum;
	}

	/**
	 * 此订单的单价
	 */
	public double getPrice() {
		// Overwrites the price field on every call, so a value passed to setPrice lasts only until
		// the next getPrice. For example, itemTotalMoney 1500 and itemNum 3 give price 500 and a
		// return value of 5.0. With itemNum 0, the double division yields Infinity or NaN instead
		// of throwing.
		price = itemTotalMoney / itemNum;
		return price / 100d;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Prints the raw price field, which holds the last value from getPrice or setPrice before
		// the division by 100.
		return "OrderDetailBean{" + "itemName='" + itemName + '\''
				+ ", itemTotalMoney=" + itemTotalMoney + ", itemId=" + itemId
				+ ", itemNum=" + itemNum + ", returnNum=" + returnNum
				+ ", isReturn=" + isReturn + ", price=" + price + '}';
	}
}
