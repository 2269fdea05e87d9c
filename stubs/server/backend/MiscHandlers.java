// Stands in for the shop's backend server: help pages, app version and update package, messages,
// feedback, the item price chart page and the catalogue images (solid-colour PNGs drawn here).
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class MiscHandlers {

	private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

	/** data.content is the help page of this type, hex-encoded */
	static void help(Call c) {
		String html = c.store.helpPages.get(c.i("type", 0));
		if (html == null) {
			c.fail(-1, "没有该帮助内容");
			return;
		}
		c.ok("", Json.obj("content", Json.hex(html)));
	}

	static void checkUpdate(Call c) {
		c.ok("", Json.obj("lastAndroidVersion", c.store.lastAndroidVersion,
				"downAndroidUrl", ShopServer.url(c.store.downAndroidPath)));
	}

	/** the update package; counted in Store.updateDownloads */
	static void download(Call c) {
		c.store.updateDownloads++;
		c.send(200, "application/vnd.android.package-archive",
				("update package of version " + c.store.lastAndroidVersion + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static void feedback(Call c) {
		Store.User u = c.optionalUser();
		if (c.done) {
			return;
		}
		if (c.p("content").isEmpty()) {
			c.fail(-1, "请输入反馈内容");
			return;
		}
		Store.Feedback f = new Store.Feedback();
		f.userId = u == null ? 0 : u.id;
		f.deviceId = c.p("deviceId");
		f.content = c.p("content");
		f.date = Store.now();
		c.store.feedback.add(f);
		c.ok("感谢您的反馈", Json.obj());
	}

	/** every message for everyone and for the caller, newest first; detail is hex-encoded HTML */
	static void messages(Call c) {
		Store.User u = c.user();
		if (u == null) {
			return;
		}
		List<Store.Message> all = new ArrayList<>();
		for (Store.Message m : c.store.messages) {
			if (m.userId == 0 || m.userId == u.id) {
				all.add(0, m);
			}
		}
		List<Object> list = new ArrayList<>();
		for (Store.Message m : all) {
			list.add(Json.obj("id", m.id, "date", m.date, "title", m.title, "describe", m.describe,
					"detail", Json.hex(m.detailHtml), "type", m.type, "normalId", m.normalId));
		}
		c.ok("", Json.obj("msgList", list));
	}

	/** an HTML page (not JSON) drawing the price history of itemId as a line chart */
	static void priceChart(Call c) {
		Store.Item it = c.store.item(c.i("itemId", 0));
		if (it == null) {
			c.html(404, "<html><head><meta charset=\"utf-8\"></head><body><p>商品不存在</p></body></html>");
			return;
		}
		List<Object[]> h = it.priceHistory;
		int w = 320, ht = 180, pad = 30;
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Object[] p : h) {
			min = Math.min(min, (Integer) p[1]);
			max = Math.max(max, (Integer) p[1]);
		}
		StringBuilder points = new StringBuilder();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < h.size(); i++) {
			int price = (Integer) h.get(i)[1];
			int x = pad + (h.size() == 1 ? 0 : i * (w - 2 * pad) / (h.size() - 1));
			int y = ht - pad - (max == min ? (ht - 2 * pad) / 2 : (price - min) * (ht - 2 * pad) / (max - min));
			points.append(x).append(',').append(y).append(' ');
			rows.append("<tr><td>").append(h.get(i)[0]).append("</td><td>¥").append(price / 100.0).append("</td></tr>");
		}
		c.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + it.name + " 价格走势</title></head><body>"
				+ "<h3 id=\"title\">" + it.name + " 价格走势</h3>"
				+ "<svg id=\"chart\" width=\"" + w + "\" height=\"" + ht + "\">"
				+ "<line x1=\"" + pad + "\" y1=\"" + (ht - pad) + "\" x2=\"" + (w - pad) + "\" y2=\"" + (ht - pad) + "\" stroke=\"#999\"/>"
				+ "<polyline fill=\"none\" stroke=\"#f60\" stroke-width=\"2\" points=\"" + points.toString().trim() + "\"/></svg>"
				+ "<table id=\"prices\"><tr><th>日期</th><th>价格(元/" + it.unit + ")</th></tr>" + rows + "</table>"
				+ "</body></html>");
	}

	/** /img/{item|cate|banner|face}/{name}.png: a solid-colour PNG, one colour per image */
	static void image(Call c, String path) {
		String[] parts = path.split("/");
		if (parts.length != 4 || !parts[3].endsWith(".png")
				|| !(parts[2].equals("item") || parts[2].equals("cate") || parts[2].equals("banner") || parts[2].equals("face"))) {
			c.send(404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] png = IMAGES.computeIfAbsent(path, p -> draw(parts[2], p));
		c.send(200, "image/png", png);
	}

	private static byte[] draw(String kind, String path) {
		int w = kind.equals("banner") ? 480 : 120;
		int h = kind.equals("banner") ? 200 : 120;
		int rgb = Color.HSBtoRGB(Math.floorMod(path.hashCode(), 360) / 360f, 0.55f, 0.9f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
