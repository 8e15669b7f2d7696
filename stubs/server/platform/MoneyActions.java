package platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform backend stand-in: the money actions (account log and balance, rankings)
 * and the repair requests (filing one with its captcha, the user's own list). send_phone_code,
 * which ChoiceTimeActivity also calls, is the login screen's action in LoginActions.
 */
class MoneyActions {
	static final int PAGE_SIZE = 10;
	private static final Random random = new Random();
	/** Digits 0-9 of the captcha, 3x5 dots each, top row first, in the low 15 bits. */
	private static final int[] DIGITS = { 0b111101101101111, 0b010110010010111, 0b111001111100111, 0b111001111001111,
			0b101101111001001, 0b111100111001111, 0b111100111101111, 0b111001001001001, 0b111101111101111,
			0b111101111001111 };

	static void register(PlatformServer s) {
		// getUserAccount/p/N: the user's balance and one page of the account log (account.json),
		// newest first; a page with no rows has an empty "list"
		s.on("getUserAccount", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			JSONArray log = Data.get("account").optJSONArray(u.name());
			JSONArray page = new JSONArray();
			int p = Integer.parseInt(r.param("p", "1"));
			for (int i = (p - 1) * PAGE_SIZE; log != null && i < log.length() && i < p * PAGE_SIZE; i++) {
				page.put(log.getJSONObject(i));
			}
			JSONObject info = new JSONObject().put("sum", u.get("balance"));
			return PlatformServer.ok(info.put("list", page));
		});

		// rankings of the companies by the orders they did (rankings.json) in the last 7 or 30 days or ever
		ranking(s, "getRankingListByWeekCount", 7, true);
		ranking(s, "getRankingListByMonthCount", 30, true);
		ranking(s, "getRankingListByAllCount", 0, true);
		ranking(s, "getRankingListByWeekprice", 7, false);
		ranking(s, "getRankingListByMonthprice", 30, false);
		ranking(s, "getRankingListByAllprice", 0, false);
		self(s, "getWeekRankingListSelf", 7);
		self(s, "getMonthRankingListSelf", 30);
		self(s, "getRankingListSelf", 0);

		// is_agents_order/p/N: the repair requests this user filed (repairs.json), newest first
		s.on("is_agents_order", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			JSONArray all = Data.list("repairs", "repairs"), page = new JSONArray();
			int p = Integer.parseInt(r.param("p", "1")), n = 0;
			for (int i = all.length() - 1; i >= 0; i--) {
				if (all.getJSONObject(i).optString("user_name").equals(u.name()) && n++ >= (p - 1) * PAGE_SIZE && page.length() < PAGE_SIZE) {
					page.put(all.getJSONObject(i));
				}
			}
			return page.length() == 0 ? PlatformServer.fail("没有数据了") : PlatformServer.ok(page);
		});

		// create_repair: stores the request when verify is the captcha kept for its random or the phone's SMS code
		s.on("create_repair", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			String verify = r.param("verify", "");
			JSONObject captcha = Data.get("captcha");
			String shown = captcha == null ? null : captcha.optString(r.param("random", ""), null);
			if (verify.isEmpty() || !(verify.equals(shown) || verify.equals(Sms.get(r.param("phone"))))) {
				return PlatformServer.fail("验证码错误");
			}
			JSONArray all = Data.list("repairs", "repairs");
			int id = 1;
			for (int i = 0; i < all.length(); i++) {
				id = Math.max(id, all.getJSONObject(i).optInt("id") + 1);
			}
			all.put(new JSONObject().put("id", String.valueOf(id)).put("user_name", u.name())
					.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("product_name", r.param("product_name", "")).put("fault_detail", r.param("fault_detail", ""))
					.put("address", r.param("address", "")).put("special_requests", JSONObject.NULL).put("reserve", r.param("reserve", ""))
					.put("real_name", r.param("real_name", "")).put("phone", r.param("phone", "")).put("total_fee", "0.00")
					.put("checktype", r.param("checktype", "")).put("agents_number", r.param("agents_number", "")));
			return PlatformServer.ok(new JSONObject().put("id", String.valueOf(id)));
		});

		// get_verify/random/R: a new 4-digit captcha as a PNG; its code is kept for R in Data "captcha".
		// A wrong sign gets no image (403).
		s.on("get_verify", r -> {
			if (PlatformServer.checkSign(r) == null) return Response.text(403, "签名错误");
			String code = String.format("%04d", random.nextInt(10000));
			JSONObject captcha = Data.get("captcha");
			if (captcha == null) Data.put("captcha", captcha = new JSONObject());
			captcha.put(r.param("random", ""), code);
			return new Response(200, "image/png", png(code));
		});

		// get_phone/phone/P: info "1" when a user has this phone, else "0"
		s.on("get_phone", r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			return PlatformServer.ok(Data.userByPhone(r.param("phone")) != null ? "1" : "0");
		});

		// get_agents_number: the user's agent number (repairs.json "agents")
		s.on("get_agents_number", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			String number = Data.get("repairs").getJSONObject("agents").optString(u.name());
			return number.isEmpty() ? PlatformServer.fail("没有代理商编号") : PlatformServer.ok(new JSONObject().put("number", number));
		});
	}

	private static void ranking(PlatformServer s, String action, int days, boolean byCount) {
		s.on(action, r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			List<JSONObject> rows = rank(days, byCount);
			return rows.isEmpty() ? PlatformServer.fail("暂无排名") : PlatformServer.ok(new JSONArray(rows));
		});
	}

	/** The user's place among the companies by order count, with the company's numbers; num 0 when it did no order. */
	private static void self(PlatformServer s, String action, int days) {
		s.on(action, r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			JSONArray companies = Data.get("rankings").getJSONArray("companies");
			String mine = null;
			for (int c = 0; c < companies.length(); c++) {
				JSONArray users = companies.getJSONObject(c).getJSONArray("users");
				for (int i = 0; i < users.length(); i++) {
					if (users.getString(i).equals(u.name())) mine = companies.getJSONObject(c).getString("company_number");
				}
			}
			List<JSONObject> rows = rank(days, true);
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getString("company_number").equals(mine)) return PlatformServer.ok(rows.get(i).put("num", i + 1));
			}
			return PlatformServer.ok(new JSONObject().put("num", 0).put("company_number", "").put("company_name", "").put("lianxiren", "")
					.put("count_ro", 0).put("sum_ro", "0.00"));
		});
	}

	/**
	 * The companies with done orders less than days ago (0: ever), best first: by count, then
	 * amount (byCount), or by amount, then count; each {company_number, lianxiren, count_ro, sum_ro}.
	 */
	private static List<JSONObject> rank(int days, boolean byCount) throws Exception {
		JSONObject data = Data.get("rankings");
		JSONArray companies = data.getJSONArray("companies"), done = data.getJSONArray("done");
		List<JSONObject> rows = new ArrayList<>();
		for (int c = 0; c < companies.length(); c++) {
			String number = companies.getJSONObject(c).getString("company_number");
			int count = 0;
			BigDecimal sum = BigDecimal.ZERO;
			for (int i = 0; i < done.length(); i++) {
				JSONObject d = done.getJSONObject(i);
				if (d.getString("company_number").equals(number) && (days == 0 || d.getDouble("days_ago") < days)) {
					count++;
					sum = sum.add(new BigDecimal(d.getString("amount")));
				}
			}
			if (count > 0) {
				rows.add(new JSONObject().put("company_number", number).put("company_name", companies.getJSONObject(c).getString("company_name"))
						.put("lianxiren", companies.getJSONObject(c).getString("lianxiren"))
						.put("count_ro", count).put("sum_ro", sum.setScale(2).toPlainString()));
			}
		}
		Comparator<JSONObject> counts = Comparator.comparingInt(o -> o.optInt("count_ro"));
		Comparator<JSONObject> amounts = Comparator.comparing(o -> new BigDecimal(o.optString("sum_ro")));
		rows.sort((byCount ? counts.thenComparing(amounts) : amounts.thenComparing(counts)).reversed()
				.thenComparing(o -> o.optString("company_number")));
		return rows;
	}

	/** A PNG of the code's digits (4 px a dot) on a light ground with some stray dots. */
	private static byte[] png(String code) throws Exception {
		int scale = 4, w = (code.length() * 4 + 1) * scale, h = 7 * scale;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, random.nextInt(12) == 0 ? 0x9090A0 : 0xF0F0E0);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			int bits = DIGITS[code.charAt(i) - '0'];
			for (int dot = 0; dot < 15; dot++) {
				if ((bits >> (14 - dot) & 1) == 0) continue;
				for (int x = 0; x < scale; x++) {
					for (int y = 0; y < scale; y++) {
						img.setRGB((1 + i * 4 + dot % 3) * scale + x, (1 + dot / 3) * scale + y, 0x203080);
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
