package com.dornenor.client.supplychain.remote;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to the server: its URL, whether it is sent as a POST body, and its parameters. Every
 * value is kept as a String (null as ""), because APIHelper signs them as Strings.
 */
public class Request {
	private final String url;
	private final boolean post;
	private final Map<String, Object> maps = new HashMap<String, Object>();

	Request(String url, boolean post) {
		this.url = url;
		this.post = post;
	}

	public void addParameter(String name, Object value) {
		maps.put(name, value == null ? "" : String.valueOf(value));
	}

	public Map<String, Object> getMaps() {
		return maps;
	}

	public String getUrl() {
		return url;
	}

	public boolean isPost() {
		return post;
	}
}
