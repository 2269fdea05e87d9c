/*
 * Carries the price summary of an order for Java serialization: item count, total weight, freight,
 * minimum order amount, package box price and several promotion amounts. The class only stores
 * values; nothing here derives one field from another.
 */
package com.dornenor.client.supplychain.biz;

import java.io.Serializable;

public class TotalBean implements Serializable{

	/**
	 * Keeping this constant lets serialized TotalBean data still deserialize after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 商品数量
	 */
	private int totalNum;

	/**
	 * 满赠商品的价格
	 */
	private long reductionPrice;

    /**
     * 商品总重量
     */
	private long totalWeight;

    /**
     * 运费
     */
	private int freight;

	/**
	 * 商品总价
	 */
	private double totalPrice;

	/**
	 * 随机满减活动
	 */
	private long selfReductionPrice;

	/**
	 * 折扣商品的价格
	 */
	private long discountPrice;

	/**
	 * 随机折扣活动
	 */
	private long selfDiscountPrice;

	/**
	 * 在线支付立减金额
	 */
	private int onLinePayReductionPrice;

	/**
	 * 多少元起订
	 */
	private int minPrice;
	/**
	 * 包装盒总价
	 */
	private int totalPackageBoxPrice;

	public long getSelfReductionPrice() {
		return selfReductionPrice;
	}

	public void setSelfReductionPrice(long selfReductionPrice) {
		this.selfReductionPrice = selfReductionPrice;
	}

	public long getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(long discountPrice) {
		this.discountPrice = discountPrice;
	}

	public long getSelfDiscountPrice() {
		return selfDiscountPrice;
	}

	public void setSelfDiscountPrice(long selfDiscountPrice) {
		this.selfDiscountPrice = selfDiscountPrice;
	}

	/**
	 * Static accessor that returns the serialization constant, not a per-order value.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public long getReductionPrice() {
		return reductionPrice;
	}

	/**
	 * Freight is an int, unlike the long promotion amounts, so assigning a long result to it needs
	 * an explicit narrowing cast.
	 */
	public int getFreight() {
		return freight;
	}

	public void setFreight(int freight) {
		this.freight = freight;
	}

	public long getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(long totalWeight) {
		this.totalWeight = totalWeight;
	}

	public void setReductionPrice(long reductionPrice) {
		this.reductionPrice = reductionPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public int getOnLinePayReductionPrice() {
		return onLinePayReductionPrice;
	}

	public void setOnLinePayReductionPrice(int onLinePayReductionPrice) {
		this.onLinePayReductionPrice = onLinePayReductionPrice;
	}

	public int getTotalPackageBoxPrice() {
		return totalPackageBoxPrice;
	}

	public void setTotalPackageBoxPrice(int totalPackageBoxPrice) {
		this.totalPackageBoxPrice = totalPackageBoxPrice;
	}




	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	@Override
	public String toString() {
		// Lists every instance field, so new fields must be added here to appear in logs.
		return "TotalBean [totalNum=" + totalNum + ", reductionPrice="
				+ reductionPrice + ", totalWeight=" + totalWeight
				+ ", freight=" + freight + ", totalPrice=" + totalPrice
				+ ", selfReductionPrice=" + selfReductionPrice
				+ ", discountPrice=" + discountPrice + ", selfDiscountPrice="
				+ selfDiscountPrice + ", onLinePayReductionPrice="
				+ onLinePayReductionPrice + ", totalPackageBoxPrice="
				+ totalPackageBoxPrice + ", minPrice=" + minPrice + "]";
	}
}
