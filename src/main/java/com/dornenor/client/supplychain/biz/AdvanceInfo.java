/*
 * Stores one advance record: the amount arrives as a string and is read back as an int, and the
 * status code can be read raw or as a display label.
 */
package com.dornenor.client.supplychain.biz;

import com.dornenor.client.supplychain.util.StringUtil;

public class AdvanceInfo {
	
	private String date;
	private String id;
	private String money;
	private int status;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * An empty amount gives 0; otherwise Integer.valueOf parses it, so a non-numeric string throws
	 * NumberFormatException.
	 */
	public int getMoney() {
		return StringUtil.isEmpty(money)?0:Integer.valueOf(money);
	}
	public void setMoney(String money) {
		this.money = money;
	}
	/**
	 * Codes 1 to 4 each map to their own label; any other code, including the default 0, gets the
	 * same label as 2.
	 */
	public String getStatus() {
		return status == 1?"审核中":status == 2?"审核成功":status == 3?"审核失败":status == 4?"已取消": "审核成功";
	}
	public int getState() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
