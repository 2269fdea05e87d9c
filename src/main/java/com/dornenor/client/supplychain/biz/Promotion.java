package com.dornenor.client.supplychain.biz;

/**
 * A "spend this much, get a present" promotion of the cart.
 */
public class Promotion {

	private String info;

	// 满多少金额
	private double promotionPrice;

	// 赠品
	private FruitItemBean item;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public double getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(double promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public FruitItemBean getItem() {
		return item;
	}

	public void setItem(FruitItemBean item) {
		this.item = item;
	}

}
