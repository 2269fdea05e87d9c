package com.dornenor.client.supplychain.biz;

public class BannerBean {

	private int id;

	private String imageUrl;

	private String linkUrl;

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

}
