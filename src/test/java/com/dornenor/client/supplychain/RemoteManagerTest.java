/*
 * Checks the request layer against a local HttpServer started anew for each test. The handler
 * records the method, reads the parameters from the query string or, if there is none, from the
 * body, and answers with whatever reply holds. The tests compare what arrived with what the client
 * sent, including a timestamp and a sign equal to APIHelper.genRequestParams over the other
 * parameters. They also map several kinds of answer to Response codes.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornenor.client.supplychain.common.MessageCodes;
import com.dornenor.client.supplychain.remote.APIHelper;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests leave signed, and answers become Responses, as every screen's request does.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteManagerTest {
	private HttpServer server;
	private String url;
	private String reply;
	/**
	 * Filled by the handler on the server's thread and read by the test after execute returns.
	 */
	private final Map<String, Object> received = new HashMap<String, Object>();
	private String method;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and url is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			String query = exchange.getRequestURI().getRawQuery();
			// A GET carries its parameters in the query. A POST has none there, so the body is
			// read in the same key=value form.
			if (query == null) {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				query = body.toString("utf-8");
			}
			for (String pair : query.split("&")) {
				// The pair is split at the first "=" only, so a value that contains "=" stays
				// whole.
				String[] kv = pair.split("=", 2);
				received.put(URLDecoder.decode(kv[0], "utf-8"), URLDecoder.decode(kv[1], "utf-8"));
			}
			byte[] bytes = reply.getBytes("utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void requestCarriesTimestampAndSign() {
		reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"n\":1}}";
		Request request = RemoteManager.getPostOnceRemoteManager().createQueryRequest(url);
		request.addParameter("page", 2);
		// A null parameter arrives as an empty string.
		request.addParameter("clientId", null);
		Response response = RemoteManager.getFullFeatureRemoteManager().execute(request);

		assertEquals("GET", method);
		assertEquals("2", received.get("page"));
		assertEquals("", received.get("clientId"));
		assertTrue(((String) received.get("timestamp")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// sign is removed before recomputing, so it must cover every other parameter, the
		// timestamp included.
		String sign = (String) received.remove("sign");
		assertEquals(APIHelper.genRequestParams(received), sign);

		assertTrue(response.isSuccess());
		assertEquals("ok", response.getMessage());
		assertEquals(1, ((JSONObject) response.getModel()).optJSONObject("data").optInt("n"));
	}

	@Test
	public void postRequestSendsItsParametersInTheBody() {
		reply = "{\"code\":0}";
		Request request = RemoteManager.getPostOnceRemoteManager().createPostRequest(url);
		request.addParameter("addressId", 5);
		RemoteManager.getFullFeatureRemoteManager().execute(request);
		assertEquals("POST", method);
		assertEquals("5", received.get("addressId"));
		assertTrue(received.containsKey("sign"));
	}

	@Test
	public void answersBecomeResponseCodes() {
		// Code -1 is an ordinary failure and keeps the login flag, while -9 clears it. A non-JSON
		// body maps to JSON_PARSE_FAILED. A JSON body without a code counts as success, with the
		// raw text as its model. A stopped server gives CONNECT_FAILED.
		PreferenceUtil.setLoginFlag(true);
		reply = "{\"code\":-1,\"msg\":\"库存不足\"}";
		Response response = execute();
		assertFalse(response.isSuccess());
		assertEquals("库存不足", response.getMessage());
		assertTrue(PreferenceUtil.getLoginFlag());

		reply = "{\"code\":-9,\"msg\":\"请重新登录\"}";
		assertEquals(-9, execute().getCode());
		assertFalse(PreferenceUtil.getLoginFlag());

		reply = "<html>busy</html>";
		assertEquals(MessageCodes.JSON_PARSE_FAILED, execute().getCode());

		reply = "{\"version\":3}";
		response = execute();
		assertTrue(response.isSuccess());
		assertEquals(reply, response.getModel());

		server.stop(0);
		assertEquals(MessageCodes.CONNECT_FAILED, execute().getCode());
	}

	private Response execute() {
		return RemoteManager.getFullFeatureRemoteManager()
				.execute(RemoteManager.getPostOnceRemoteManager().createQueryRequest(url));
	}
}
