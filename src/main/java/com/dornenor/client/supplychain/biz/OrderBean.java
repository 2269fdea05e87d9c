/*
 * Holds one order for Java serialization: the delivery address, a TotalBean with the price
 * breakdown, the ordered items, and flags and text for payment and delivery. Every member is a
 * plain accessor, and nothing here checks or derives a value. toString prints most fields but
 * leaves out sendTimeInfo and remainOrder.
 */
package com.dornenor.client.supplychain.biz;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable {

	/**
	 * Serializing an OrderBean also writes address, total and each item, so those classes must be
	 * Serializable too; TotalBean is.
	 */
	private static final long serialVersionUID = 1L;

    // 收货地址对象
    private UserDefaultAddress address;

    // 总价信息
    private TotalBean total;
    // 订单id
    private long orderId;

    // 订单code
    private String orderCode;

    // 商品
    private List<FruitItemBean> items;

    // 备注
    private String note;

    /**
     * Stored and returned unchanged; no code here gives the id values a meaning.
     */
    private int payWayId;

    // 是否有配送员
    private boolean isDelive;

    // 配送时间信息
    private String sendTimeInfo;

    // 是否组装订单
    private boolean remainOrder;

    public boolean isRemainOrder() {
		return remainOrder;
	}

	public void setRemainOrder(boolean remainOrder) {
		this.remainOrder = remainOrder;
	}

	public UserDefaultAddress getAddress() {
		return address;
	}

    public void setAddress(UserDefaultAddress address) {
		this.address = address;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

    public TotalBean getTotal() {
		return total;
	}

	public void setTotal(TotalBean total) {
		this.total = total;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public List<FruitItemBean> getItems() {
		return items;
	}

	public void setItems(List<FruitItemBean> items) {
		this.items = items;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getPayWayId() {
		return payWayId;
	}

	public void setPayWayId(int payWayId) {
		this.payWayId = payWayId;
	}

    public boolean isDelive() {
		return isDelive;
	}

	/**
	 * The boolean field isDelive is exposed as the bean property "delive" through isDelive and
	 * setDelive.
	 */
	public void setDelive(boolean isDelive) {
		this.isDelive = isDelive;
	}

	public String getSendTimeInfo() {
		return sendTimeInfo;
	}

	public void setSendTimeInfo(String sendTimeInfo) {
		this.sendTimeInfo = sendTimeInfo;
	}


	/**
	 * Logs address and total through their own toString methods.
	 */
	@Override public String toString() {
		return "OrderBean [address=" + address + ", total=" + total
				+ ", orderId=" + orderId + ", orderCode=" + orderCode
				+ ", items=" + items + ", note=" + note + ", payWayId="
				+ payWayId + ", isDelive=" + isDelive
				+ "]";
	}

}
