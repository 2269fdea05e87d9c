package com.dornenor.client.supplychain.biz;

/**
 * A return reason the user can pick.
 */
public class Reason {

	private int id;

	private String content;

	public Reason(int id, String content) {
		this.id = id;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

}
