package platform;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the platform backend stand-in: the money actions (account log and balance, rankings). */
class MoneyActions {
	static final int PAGE_SIZE = 10;

	static void register(PlatformServer s) {
		// getUserAccount/p/N: the user's balance and one page of the account log (account.json), newest first
		s.on("getUserAccount", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			JSONArray log = Data.get("account").optJSONArray(u.name());
			JSONArray page = new JSONArray();
			int p = Integer.parseInt(r.param("p", "1"));
			for (int i = (p - 1) * PAGE_SIZE; log != null && i < log.length() && i < p * PAGE_SIZE; i++) {
				page.put(log.getJSONObject(i));
			}
			return PlatformServer.ok(new JSONObject().put("sum", u.get("balance")).put("list", page));
		});
	}
}
