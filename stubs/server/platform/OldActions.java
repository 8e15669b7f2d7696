package platform;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the platform backend stand-in: the calls of the older screens (order history of HistoryOrderActivity). */
class OldActions {
	static final int PAGE_SIZE = 10;

	static void register(PlatformServer s) {
		// GetWaitOrderList/p/N and GetCompletedOrderList/p/N: one page of the signer's waiting or completed orders (old_orders.json)
		s.on("GetWaitOrderList", r -> orders(r, "wait"));
		s.on("GetCompletedOrderList", r -> orders(r, "completed"));
	}

	/** The signer's waiting or completed order of old_orders.json with this id, or null. */
	static JSONObject order(User u, String id) {
		for (String kind : new String[] { "wait", "completed" }) {
			JSONArray a = Data.list("old_orders", u.name() + "_" + kind);
			for (int i = 0; i < a.length(); i++)
				if (a.optJSONObject(i).optString("id").equals(id)) return a.optJSONObject(i);
		}
		return null;
	}

	private static Object orders(Request r, String kind) throws Exception {
		User u = PlatformServer.checkSign(r);
		if (u == null) return PlatformServer.fail("签名错误");
		JSONArray all = Data.list("old_orders", u.name() + "_" + kind), page = new JSONArray();
		int p = Integer.parseInt(r.param("p", "1"));
		for (int i = (p - 1) * PAGE_SIZE; i < all.length() && i < p * PAGE_SIZE; i++) {
			page.put(all.getJSONObject(i));
		}
		return PlatformServer.ok(page);
	}
}
