package com.dornenor.client.supplychain.biz;

/**
 * One row of the order list.
 */
public class MyOrderBean {

	private int id;

	private String code;

	private String gmtCreate;

	private String itemName;

	private int itemNum;

	private int payWay;

	private String shopName;

	// 1 已取消, 2 待付款, 3 已付款, 4 货到付款, 5 待发货, 6 待签收, 7 交易成功, 8 已拒签, 9 已关闭
	private int status;

	private int shopId;

	// already formatted as "¥..."
	private String totalMoney;

	private int payStatus;

	private int sendStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

}
