package com.dornenor.client.supplychain.biz;

import java.io.Serializable;
import java.util.List;

/**
 * One product, as listed, in the cart or in an order. Carried in Bundles through Java
 * serialization, so every field, the guarantee list included, must be Serializable.
 */
public class FruitItemBean implements Serializable {

	/**
	 * Kept at 1L; changing a field's type breaks reading objects written before.
	 */
	private static final long serialVersionUID = 1L;

	private int productId;

	private String name;

	// 图片地址, several separated by ","
	private String imgs;

	// 购物车中的数量
	private int carCount;

	// 价格 (分)
	private int price;

	private double marketPrice;

	// 单价, a number as text; "0" (none) for the gift a promotion adds, which carries no unit price
	private String unitPrice = "0";

	private String weight;

	private String unit;

	private boolean isShow;

	// 1 = 已收藏
	private int isCollect;

	// 产地
	private String goodsAddr;

	private String goodsUnit;

	// 图文详情
	private String graphicDetails;

	private String specification;

	private String grade;

	private List<Guarantee> guaranteeList;

	// 简介: no response carries it, so it stays null and shows as empty
	private String infos;

	private double stockNum;

	private int catId;

	private int shopId;

	private String detail;

	private int viewCount;

	private int volume;

	private int sortValue;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * All the image URLs as stored, separated by ",".
	 */
	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	/**
	 * The first URL of imgs; the same as getFirstImg.
	 */
	public String getImg() {
		return getFirstImg();
	}

	/**
	 * The first URL of imgs, or imgs itself when it holds no ",". Null stays null.
	 */
	public String getFirstImg() {
		if (imgs == null) {
			return null;
		}
		int end = imgs.indexOf(',');
		return end < 0 ? imgs : imgs.substring(0, end);
	}

	public int getCarCount() {
		return carCount;
	}

	public void setCarCount(int carCount) {
		this.carCount = carCount;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public String getGoodsAddr() {
		return goodsAddr;
	}

	public void setGoodsAddr(String goodsAddr) {
		this.goodsAddr = goodsAddr;
	}

	public String getGoodsUnit() {
		return goodsUnit;
	}

	public void setGoodsUnit(String goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

	public String getGraphicDetails() {
		return graphicDetails;
	}

	public void setGraphicDetails(String graphicDetails) {
		this.graphicDetails = graphicDetails;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * Returns the stored list, not a copy.
	 */
	public List<Guarantee> getGuaranteeList() {
		return guaranteeList;
	}

	public void setGuaranteeList(List<Guarantee> guaranteeList) {
		this.guaranteeList = guaranteeList;
	}

	public String getInfos() {
		return infos;
	}

	public void setStockNum(double stockNum) {
		this.stockNum = stockNum;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setSortValue(int sortValue) {
		this.sortValue = sortValue;
	}

}
