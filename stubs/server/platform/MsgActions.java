package platform;

import org.json.JSONArray;

/** Part of the platform backend stand-in: the message actions (news articles). The chat, feedback and settings frames arrive on the socket. */
class MsgActions {
	static final int PAGE_SIZE = 10;

	static void register(PlatformServer s) {
		// articleList/p/N: one page of the platform's news (articles.json), newest first: add_time (unix s), title, HTML content
		s.on("articleList", r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			JSONArray all = Data.list("articles", "articles");
			JSONArray page = new JSONArray();
			int p = Integer.parseInt(r.param("p", "1"));
			for (int i = (p - 1) * PAGE_SIZE; i >= 0 && i < all.length() && i < p * PAGE_SIZE; i++) {
				page.put(all.getJSONObject(i));
			}
			return page.length() == 0 ? PlatformServer.fail("没有数据") : PlatformServer.ok(page);
		});
	}
}
