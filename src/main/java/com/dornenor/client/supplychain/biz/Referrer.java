package com.dornenor.client.supplychain.biz;

/**
 * A referrer: the display name and the 5-character referral code.
 */
public class Referrer {

	private int id;

	private String name;

	private String code;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
