// Stands in for the shop's backend server: one request (its parameters from the query string and a
// form body) and its reply (the {"code","msg","data"} envelope, an HTML page or bytes).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {

	public final HttpExchange exchange;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Store store;
	/** the data sent with a failure: {} or, for endpoints whose data is an array, [] */
	Object failData = new LinkedHashMap<String, Object>();
	/** set once the reply is written */
	public boolean done;

	Call(HttpExchange exchange, Store store) throws IOException {
		this.exchange = exchange;
		this.store = store;
		parse(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (body.length > 0 && (type == null || !type.toLowerCase().startsWith("multipart/"))) {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parse(String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** the parameter, "" when absent */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** the parameter as an int, def when absent or not a number */
	public int i(String name, int def) {
		try {
			return Integer.parseInt(p(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** a comma-joined list of ints, null if any entry is not a number */
	public List<Integer> ints(String name) {
		List<Integer> list = new ArrayList<>();
		if (p(name).isEmpty()) {
			return list;
		}
		for (String s : p(name).split(",")) {
			try {
				list.add(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return list;
	}

	// ---- identity ----

	/** the user of userId + psw; replies -30 when anonymous and -9 when they do not match */
	public Store.User user() {
		if (p("userId").isEmpty()) {
			fail(-30, "请先登录");
			return null;
		}
		return optionalUser();
	}

	/** like user(), but an anonymous caller (userId "") gives null without a reply */
	public Store.User optionalUser() {
		if (p("userId").isEmpty()) {
			return null;
		}
		Store.User u = store.user(i("userId", 0));
		if (u == null || !u.password.equals(p("psw"))) {
			fail(-9, "登录信息已失效，请重新登录");
			return null;
		}
		return u;
	}

	/** the user of telephone + psw; replies -9 when they do not match */
	public Store.User userByPhone() {
		Store.User u = store.userByTelephone(p("telephone"));
		if (u == null || !u.password.equals(p("psw"))) {
			fail(-9, "手机号或密码错误");
			return null;
		}
		return u;
	}

	// ---- replies ----

	public void ok(String msg, Object data) {
		envelope(0, msg, data);
	}

	public void fail(int code, String msg) {
		envelope(code, msg, failData);
	}

	public void envelope(int code, String msg, Object data) {
		send(200, "application/json; charset=utf-8",
				Json.write(Json.obj("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8));
	}

	public void html(int status, String page) {
		send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	public void send(int status, String contentType, byte[] body) {
		if (done) {
			return;
		}
		done = true;
		try {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
