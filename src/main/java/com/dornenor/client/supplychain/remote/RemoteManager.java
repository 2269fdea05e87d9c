package com.dornenor.client.supplychain.remote;

import android.util.Log;

import com.dornenor.client.supplychain.common.MessageCodes;
import com.dornenor.client.supplychain.remote.parser.JsonResponseParser;
import com.dornenor.client.supplychain.remote.parser.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends signed requests to the server and parses its JSON answers.
 */
public class RemoteManager {
	private static final RemoteManager remoteManager = new RemoteManager();
	private final ResponseParser parser = new JsonResponseParser();

	public static RemoteManager getFullFeatureRemoteManager() {
		return remoteManager;
	}

	public static RemoteManager getPostOnceRemoteManager() {
		return remoteManager;
	}

	public Request createQueryRequest(String url) {
		return new Request(url, false);
	}

	public Request createPostRequest(String url) {
		return new Request(url, true);
	}

	public Response execute(Request request) {
		Map<String, Object> params = request.getMaps();
		// genRequestParams adds the timestamp and returns the sign of all parameters.
		params.put("sign", APIHelper.genRequestParams(params));
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode((String) entry.getValue(), "utf-8"));
			}
			String url = request.isPost() ? request.getUrl() : request.getUrl() + "?" + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (request.isPost()) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("utf-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return parser.parse(body.toByteArray(), null, null);
		} catch (IOException e) {
			Log.e("RemoteManager", request.getUrl(), e);
			return new Response(MessageCodes.CONNECT_FAILED, "无法连接服务器");
		}
	}
}
