package com.dornenor.client.supplychain.biz;

import java.io.Serializable;

/**
 * A service guarantee of a product; serialized with the FruitItemBean that holds it.
 */
public class Guarantee implements Serializable {

	/**
	 * Kept at 1L; changing a field's type breaks reading objects written before.
	 */
	private static final long serialVersionUID = 1L;

	private String title;

	private String intro;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

}
