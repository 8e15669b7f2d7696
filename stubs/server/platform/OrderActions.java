package platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform backend stand-in: the order actions on orders.json (accepting an order, the
 * merchant's accepted orders by filter or by day, the open-order pool, orders per day of a month)
 * and the order images named in wx_img.
 */
class OrderActions {
	static final int PAGE_SIZE = 5;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final List<String> DONE = Arrays.asList("已完成", "已评价", "已发货", "已收货");

	static void register(PlatformServer s) {
		// get_jiedan/repair_id/N: one order with company_id (the id of the merchant it is assigned to, "0" while open)
		// and reserve as the screens show it, "yyyy-MM-dd HH:mm" ("0": none)
		s.on("get_jiedan", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			JSONObject o = order(r.param("repair_id"));
			if (o == null) return PlatformServer.fail("订单不存在");
			if (takenByOther(o, u)) return PlatformServer.fail("该订单已被其他维修商接走");
			String reserve = o.getString("reserve");
			return PlatformServer.ok(row(o).put("reserve", reserve.equals("0") ? "0" : Instant.ofEpochSecond(Long.parseLong(reserve))
					.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
		});
		// set_jiedan, body repair_id: assigns an open order to the user
		s.on("set_jiedan", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			JSONObject o = order(r.param("repair_id"));
			if (o == null) return PlatformServer.fail("订单不存在");
			if (takenByOther(o, u)) return PlatformServer.fail("该订单已被其他维修商接走");
			if (o.getString("user_name").isEmpty()) o.put("user_name", u.name()).put("status", "已接单");
			return PlatformServer.ok("接单成功");
		});
		// getOrderList/type/all|success|failed|processing: the user's orders, newest first; p: one page; addtime (Y-M-D): one day
		s.on("getOrderList", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			String type = r.param("type", "all"), day = r.param("addtime");
			List<JSONObject> list = select(o -> mine(o, u) && (type.equals("all") || type.equals(kind(o))));
			if (day != null) list.removeIf(o -> !date(o).equals(parseDay(day)));
			return page(list, r.param("p"), false);
		});
		// repairRoom/p/N/type/all|my|not_my: the pool, my = open orders ("新订单", "抢单中"), not_my = assigned ones ("已选标")
		s.on("repairRoom", r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			String type = r.param("type", "all");
			return page(select(o -> type.equals("all") || type.equals("my") == o.optString("user_name").isEmpty()), r.param("p", "1"), true);
		});
		// get_master_month_order, body addtime (Y-M): the number of the user's orders on each day of the month, {"1": "0", ...}
		s.on("get_master_month_order", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			String[] ym = r.param("addtime", "").split("-");
			YearMonth month = YearMonth.of(Integer.parseInt(ym[0].trim()), Integer.parseInt(ym[1].trim()));
			JSONObject days = new JSONObject();
			for (int d = 1; d <= month.lengthOfMonth(); d++) {
				LocalDate day = month.atDay(d);
				days.put(String.valueOf(d), String.valueOf(select(o -> mine(o, u) && date(o).equals(day)).size()));
			}
			return PlatformServer.ok(days);
		});
		// the order images: a small PNG for every path that an order names in wx_img
		s.onPrefix("Uploads/repair", r -> {
			String path = r.path.replaceAll("^/+", "").replaceAll("/+", "/");
			for (JSONObject o : select(o -> o.optJSONArray("wx_img") != null)) {
				for (int i = 0; i < o.getJSONArray("wx_img").length(); i++)
					if (o.getJSONArray("wx_img").getString(i).equals(path)) return new Response(200, "image/png", png(path));
			}
			return Response.text(404, "no image " + path);
		});
	}

	/** orders.json "orders", with the times relative to today (see its "about") made absolute. */
	static JSONArray orders() throws Exception {
		JSONArray a = Data.list("orders", "orders");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			String add = o.getString("add_time"), reserve = o.getString("reserve");
			if (add.matches("-?\\d+ [\\d:]+")) o.put("add_time", relative(add).format(TIME));
			if (reserve.matches("-?\\d+ [\\d:]+"))
				o.put("reserve", String.valueOf(relative(reserve).atZone(ZoneId.systemDefault()).toEpochSecond()));
		}
		return a;
	}

	private static LocalDateTime relative(String daysAndTime) {
		String[] p = daysAndTime.split(" ");
		return LocalDate.now().plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1]));
	}

	static JSONObject order(String id) throws Exception {
		for (JSONObject o : select(o -> true))
			if (o.optString("id").equals(id)) return o;
		return null;
	}

	private static boolean mine(JSONObject o, User u) {
		return o.optString("user_name").equals(u.name());
	}

	/** The orders that pass, newest first. */
	private static List<JSONObject> select(Predicate<JSONObject> p) throws Exception {
		JSONArray a = orders();
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			if (p.test(a.getJSONObject(i))) l.add(a.getJSONObject(i));
		l.sort((x, y) -> y.optString("add_time").compareTo(x.optString("add_time")));
		return l;
	}

	private static boolean takenByOther(JSONObject o, User u) {
		String owner = o.optString("user_name");
		return !owner.isEmpty() && !owner.equals(u.name());
	}

	/** success, failed (流标 or 已取消) or processing. */
	static String kind(JSONObject o) {
		if (!o.optString("is_liubiao").matches("0|null|") || o.optString("status").equals("已取消")) return "failed";
		return DONE.contains(o.optString("status")) ? "success" : "processing";
	}

	private static LocalDate date(JSONObject o) {
		return LocalDate.parse(o.optString("add_time").substring(0, 10));
	}

	private static LocalDate parseDay(String ymd) {
		String[] p = ymd.trim().split("-");
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/** An order as the screens read it, with company_id (the assigned merchant's user_id, "0" while open) and rostatus. */
	private static JSONObject row(JSONObject o) throws Exception {
		JSONObject r = new JSONObject(o.toString());
		User owner = Data.user(o.getString("user_name"));
		r.put("company_id", owner == null ? "0" : owner.get("user_id")).put("rostatus", o.getString("status"));
		if (o.optJSONArray("wx_img") == null) r.put("wx_img", "");
		return r;
	}

	/** One page (p absent: all) of rows, or status 0 when there is none. In the pool a row also has addtime, total_count and the status 已选标 once assigned. */
	private static JSONObject page(List<JSONObject> list, String p, boolean pool) throws Exception {
		int from = p == null ? 0 : (Integer.parseInt(p) - 1) * PAGE_SIZE, to = p == null ? list.size() : from + PAGE_SIZE;
		JSONArray rows = new JSONArray();
		for (int i = Math.max(from, 0); i < list.size() && i < to; i++) {
			JSONObject r = row(list.get(i));
			if (pool) {
				if (!list.get(i).getString("user_name").isEmpty()) r.put("status", "已选标");
				r.put("addtime", r.getString("add_time")).put("total_count", String.valueOf(list.size()));
			}
			rows.put(r);
		}
		if (rows.length() == 0) return PlatformServer.fail(from > 0 ? "没有更多订单了" : "暂无订单");
		return PlatformServer.ok(rows);
	}

	/** A 40x30 PNG in a colour of its own. */
	private static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xffffff;
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
