package com.dornenor.client.supplychain.biz;

import java.io.Serializable;

/**
 * The user's default delivery address; serialized inside OrderBean.
 */
public class UserDefaultAddress implements Serializable {

	/**
	 * Kept at 1L; changing a field's type breaks reading objects written before.
	 */
	private static final long serialVersionUID = 1L;

	private int cityId;

	private String areaStr;

	private String cityStr;

	private String postcode;

	private int areaId;

	private int id;

	private int proviceId;

	private String address;

	private String cellphone;

	private int userId;

	private String proviceStr;

	private String userName;

	private String defaultValue;

	private String telephone;

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setAreaStr(String areaStr) {
		this.areaStr = areaStr;
	}

	public void setCityStr(String cityStr) {
		this.cityStr = cityStr;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProviceId(int proviceId) {
		this.proviceId = proviceId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setProviceStr(String proviceStr) {
		this.proviceStr = proviceStr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}
