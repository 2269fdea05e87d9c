package com.dornenor.client.supplychain.remote;

import com.dornenor.client.supplychain.common.MessageCodes;

/**
 * The server's answer: its code (0 is success), its message and the parsed body.
 */
public class Response {
	private int code;
	private String message;
	private Object model;

	public Response(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * A body without a code: the raw text is the model.
	 */
	public Response(String body) {
		this(MessageCodes.SUCCESS, null);
		this.model = body;
	}

	public boolean isSuccess() {
		return code == MessageCodes.SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		this.model = model;
	}
}
