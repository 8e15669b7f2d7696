package platform;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform backend stand-in: the home screens' side of the socket (chat rows, acks,
 * feedback, settings the client sends; orders and notices pushed to it) and the order detail
 * page. Orders to push are the open orders of orders.json; what clients send is kept per user
 * in the in-memory data object "socket_in" (dropped by reset).
 */
public class HomeActions {
	static void register(PlatformServer s) {
		// 20006 chat rows, 20007 order acks, 20012 notice acks, 20010 feedback, 20005 settings: stored as received
		for (int cmd : new int[] { 20005, 20006, 20007, 20010, 20012 }) {
			s.onSocket(cmd, HomeActions::store);
		}
		// mindex.php/Repair/push_wx_detail/from/android/time/T/username/U/sign/S/id/N: an order of orders.json, or of the
		// signer's old_orders.json, as a page
		s.onPrefix("mindex.php/Repair/push_wx_detail", r -> {
			String u = r.param("username", ""), t = r.param("time", "");
			User user = Data.user(u);
			if (user == null || !PlatformServer.md5(t + user.passwordMd5() + u + "android").equals(r.param("sign"))) {
				return page(403, "签名错误");
			}
			JSONObject o = OrderActions.order(r.param("id", ""));
			if (o == null) o = OldActions.order(user, r.param("id", ""));
			if (o == null) {
				return page(404, "没有这个订单");
			}
			return page(200, "订单号：" + o.optString("id") + "<br>报修人：" + o.optString("real_name")
					+ "<br>报修产品：" + o.optString("product_name") + "<br>故障描述：" + o.optString("fault_detail")
					+ "<br>报修地址：" + o.optString("address") + "<br>特别提醒：" + o.optString("special_requests"));
		});
	}

	private static void store(SocketConn c, Frame f) throws Exception {
		JSONObject body;
		try {
			body = new JSONObject(f.body);
		} catch (Exception e) {
			body = new JSONObject().put("raw", f.body);
		}
		synchronized (Data.class) {
			JSONObject in = Data.get("socket_in");
			if (in == null) Data.put("socket_in", in = new JSONObject());
			JSONObject byUser = in.optJSONObject(String.valueOf(f.cmd));
			if (byUser == null) in.put(String.valueOf(f.cmd), byUser = new JSONObject());
			JSONArray rows = byUser.optJSONArray(String.valueOf(f.user));
			if (rows == null) byUser.put(String.valueOf(f.user), rows = new JSONArray());
			rows.put(body);
		}
	}

	private static Response page(int status, String html) {
		return new Response(status, "text/html; charset=utf-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	// ---- for tests ----

	/** The bodies of the frames with this cmd that the user's connection sent since the last reset, oldest first. */
	public static List<JSONObject> received(int cmd, String user) {
		List<JSONObject> list = new ArrayList<>();
		synchronized (Data.class) {
			JSONObject in = Data.get("socket_in");
			JSONObject byUser = in == null ? null : in.optJSONObject(String.valueOf(cmd));
			JSONArray rows = byUser == null ? null : byUser.optJSONArray(user);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				list.add(rows.optJSONObject(i));
			}
		}
		return list;
	}

	/** Offers the user the open order of orders.json with this id (10001; accepting it assigns it); false when it cannot be sent. */
	public static boolean pushOrder(String user, int repairId) throws Exception {
		JSONObject body = new JSONObject();
		synchronized (Data.class) {
			JSONObject o = OrderActions.order(String.valueOf(repairId));
			if (o == null || !o.optString("user_name").isEmpty())
				throw new IllegalArgumentException("platform stub: no open order " + repairId + " in orders.json");
			for (String k : new String[] { "address", "fault_detail", "product_name", "real_name" }) {
				body.put(k, o.optString(k));
			}
			body.put("remark", o.optString("special_requests"));
		}
		return PlatformServer.push(user, 10001, repairId, body.toString());
	}

	/** Pushes a company notice (cmd 10012 or 10013); false when it cannot be sent. */
	public static boolean pushNotice(String user, int cmd, String msgId, String msg) throws Exception {
		return PlatformServer.push(user, cmd, 0, new JSONObject().put("msg_id", msgId).put("msg", msg).toString());
	}
}
