// Stands in for the shop's backend server: an in-memory HTTP server on 127.0.0.1 that answers every
// URL the client's config names (res/raw/realm_properties). Tests start it in-process with
// ShopServer.start(); run as a program it listens until stopped: java backend.ShopServer [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ShopServer {

	public static final int DEFAULT_PORT = 18080;

	interface Endpoint {
		void handle(Call c) throws Exception;
	}

	private static final Store STORE = new Store();
	private static ShopServer instance;

	static {
		Seed.fill(STORE);
	}

	private final HttpServer http;
	private final int port;
	private final Map<String, Endpoint> routes = new LinkedHashMap<>();
	/** paths whose data is an array, so a failure sends data [] */
	private final Map<String, Boolean> arrayData = new LinkedHashMap<>();

	private ShopServer(int port) throws IOException {
		this.port = port;
		// config key → path (see res/raw/realm_properties)
		route("/user/login", AccountHandlers::login);                   // weidu.login.url
		route("/user/logout", AccountHandlers::logout);                 // weidu.loginoff.url
		route("/sms/register", AccountHandlers::registerCode);          // weidu.getveryfy.url
		route("/sms/forget", AccountHandlers::forgetCode);              // weidu.forgetpsw.url
		route("/sms/register/check", AccountHandlers::checkRegisterCode); // weidu.checkveryfy.url
		route("/sms/forget/check", AccountHandlers::checkForgetCode);   // weidu.verifyforget.url
		route("/user/register", AccountHandlers::register);             // weidu.register.url
		route("/user/resetPsw", AccountHandlers::resetPsw);             // weidu.resetpsw.url
		route("/user/editPsw", AccountHandlers::editPsw);               // weidu.editpsw.url
		route("/cate/list", CatalogueHandlers::cateList);               // weidu.cate.list.url
		route("/item/list", CatalogueHandlers::itemList);               // weidu.item.list.url
		route("/item/oftenBuy", CatalogueHandlers::oftenBuy);           // weidu.oftenBuyList.url
		route("/item/search", CatalogueHandlers::search);               // weidu.item.search.url
		route("/item/detail", CatalogueHandlers::detail);               // weidu.goodsdetails.url
		route("/item/collect", CatalogueHandlers::collect);             // weidu.item.collect.url
		route("/item/priceChart", MiscHandlers::priceChart);            // weidu.itemPriceChart.url
		route("/cart/sync", OrderHandlers::cartSync);                   // weidu.syunCartData.url
		route("/cart/update", OrderHandlers::cartUpdate);               // weidu.updateUserCart.url
		route("/cart/list", OrderHandlers::cartList);                   // weidu.shoppingcart.url
		route("/order/settlement", OrderHandlers::settlement);          // weidu.settlement.url
		route("/order/make", OrderHandlers::makeOrder);                 // weidu.makeOrder.url
		arrayRoute("/order/list", OrderHandlers::orderList);            // weidu.order.list.url
		route("/order/info", OrderHandlers::orderInfo);                 // weidu.order.info.url
		route("/order/cancel", OrderHandlers::cancel);                  // weidu.orderCancel.url
		route("/order/return", OrderHandlers::commitReturn);            // weidu.commitReturn.url
		arrayRoute("/address/list", AddressHandlers::list);             // weidu.address.list.url
		route("/address/save", AddressHandlers::save);                  // weidu.updateOrAdd.address.url
		route("/address/delete", AddressHandlers::delete);              // weidu.delete.address.url
		route("/score/detail", ReferralHandlers::scoreDetail);          // weidu.scoredetail.url
		route("/reffer/bind", ReferralHandlers::bind);                  // weidu.bindRecommend.url
		route("/reffer/mine", ReferralHandlers::myRecommender);         // weidu.getReffer.url
		route("/reffer/self", ReferralHandlers::myReferrerInfo);        // weidu.myRefferInfo.url
		route("/reffer/apply", ReferralHandlers::apply);                // weidu.applyRefferInfo.url
		route("/commission/records", ReferralHandlers::records);        // weidu.drawCommissionRecord.url
		route("/commission/draw", ReferralHandlers::draw);              // weidu.drawCommission.url
		route("/commission/cancel", ReferralHandlers::cancelDraw);      // weidu.cancelDrawCommissionApply.url
		route("/help", MiscHandlers::help);                             // weidu.help.url
		route("/app/checkUpdate", MiscHandlers::checkUpdate);           // weidu.checkupdate.url
		route("/feedback", MiscHandlers::feedback);                     // weidu.feedback.url
		route("/msg/list", MiscHandlers::messages);                     // weidu.msg.list.url
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	private void route(String path, Endpoint e) {
		routes.put(path, e);
	}

	private void arrayRoute(String path, Endpoint e) {
		routes.put(path, e);
		arrayData.put(path, true);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		synchronized (STORE) {
			Call c = new Call(ex, STORE);
			String path = ex.getRequestURI().getPath();
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			if (arrayData.containsKey(path)) {
				c.failData = new java.util.ArrayList<Object>();
			}
			try {
				Endpoint e = routes.get(path);
				if (e != null) {
					e.handle(c);
				} else if (path.startsWith("/img/")) {
					MiscHandlers.image(c, path);
				} else if (path.equals(STORE.downAndroidPath)) {
					MiscHandlers.download(c);
				} else {
					c.send(404, "application/json; charset=utf-8",
							Json.write(Json.obj("code", -1, "msg", "no such endpoint: " + path, "data", Json.obj()))
									.getBytes("UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				c.fail(-1, "服务器内部错误");
			}
			ex.close();
		}
	}

	/** starts the server once (port 18080, or the system property shop.port) and returns it */
	public static synchronized ShopServer start() {
		return start(Integer.getInteger("shop.port", DEFAULT_PORT));
	}

	/** starts the server once on this port and returns it; later calls return the running server */
	public static synchronized ShopServer start(int port) {
		if (instance == null) {
			try {
				instance = new ShopServer(port);
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
			}
		}
		return instance;
	}

	/** restores the seed state */
	public static void reset() {
		synchronized (STORE) {
			STORE.clear();
			Seed.fill(STORE);
		}
	}

	/** the server's state, for tests to read and change (lock on it while the app may be calling) */
	public static Store store() {
		return STORE;
	}

	public int port() {
		return port;
	}

	/** the absolute URL of a path on the running server (images, the update package) */
	public static String url(String path) {
		int p = instance == null ? Integer.getInteger("shop.port", DEFAULT_PORT) : instance.port;
		return "http://127.0.0.1:" + p + path;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("shop.port", DEFAULT_PORT);
		start(port);
		System.out.println("Shop backend stand-in listening on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}
}
