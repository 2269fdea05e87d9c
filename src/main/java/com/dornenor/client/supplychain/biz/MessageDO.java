package com.dornenor.client.supplychain.biz;

/**
 * A message of the message centre. The setter names are spelled as MsgHelper calls them
 * (describle for the JSON "describe", nomalId for "normalId").
 */
public class MessageDO {

	private String date;

	private String title;

	private String describle;

	// hex-encoded HTML
	private String detail;

	private int type;

	private int nomalId;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescrible() {
		return describle;
	}

	public void setDescrible(String describle) {
		this.describle = describle;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNomalId() {
		return nomalId;
	}

	public void setNomalId(int nomalId) {
		this.nomalId = nomalId;
	}

}
