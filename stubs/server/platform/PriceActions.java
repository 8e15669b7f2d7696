package platform;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform backend stand-in: pricing (PriceSumActivity) and the inspection result with
 * subsidies (PriceSubActivity), from prices.json: "faults" (fault categories), "parts" (the default
 * parts of each fault id), "orders" (per repair_id: checktype and the saved price, if any) and
 * "check_results" (the submitted inspection results).
 */
class PriceActions {
	static void register(PlatformServer s) {
		// get_fault_cat: the fault categories
		s.on("get_fault_cat", r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			return PlatformServer.ok(prices().getJSONArray("faults"));
		});
		// show_parts/fault_id/N: the default parts of the fault
		s.on("show_parts", r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			JSONArray parts = prices().getJSONObject("parts").optJSONArray(r.param("fault_id", ""));
			if (parts == null || parts.length() == 0) return PlatformServer.fail("该故障暂无默认配件");
			return PlatformServer.ok(parts);
		});
		// show_user_parts/repair_id/N: the parts, fees and hours saved for the order
		s.on("show_user_parts", r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			JSONObject o = savedPrice(r.param("repair_id"));
			if (o == null) return PlatformServer.fail("该订单还没有报价");
			JSONObject info = new JSONObject().put("parts_info", o.getJSONArray("parts").toString())
					.put("checktype", o.optString("checktype", "1"));
			for (String k : new String[] { "fault_detail", "door_price", "work_subsidy", "sky_price", "time_price" })
				info.put(k, o.optString(k, "null"));
			return PlatformServer.ok(info);
		});
		// count_price: stores the fees, hours, fault and parts of the order and answers with its total
		s.on("count_price", r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			String id = r.param("repair_id");
			if (id == null || id.isEmpty()) return PlatformServer.fail("缺少订单号");
			JSONObject o = prices().getJSONObject("orders").optJSONObject(id);
			if (o == null) prices().getJSONObject("orders").put(id, o = new JSONObject());
			JSONArray parts = new JSONArray();
			List<String> pid = all(r, "parts_id[]"), name = all(r, "name[]"), price = all(r, "price[]"), num = all(r, "num[]"), unit = all(r, "unit[]");
			try {
				for (String k : new String[] { "door_price", "work_subsidy", "sky_price", "time_price" })
					Integer.parseInt(r.param(k, ""));
				for (int i = 0; i < pid.size(); i++)
					parts.put(new JSONObject().put("id", pid.get(i)).put("name", name.get(i)).put("price", "" + Integer.parseInt(price.get(i)))
							.put("unit", unit.get(i)).put("num", "" + Integer.parseInt(num.get(i))));
			} catch (RuntimeException e) {
				return PlatformServer.fail("报价格式错误");
			}
			for (String k : new String[] { "fault_id", "fault_detail", "door_price", "work_subsidy", "sky_price", "time_price" })
				o.put(k, r.param(k, "null"));
			o.put("parts", parts);
			return PlatformServer.ok("报价已保存，总计 " + total(o) + " 元");
		});
		// order_detail/repair_id/N: the saved price breakdown of the order
		s.on("order_detail", r -> {
			if (PlatformServer.checkSign(r) == null) return PlatformServer.fail("签名错误");
			JSONObject o = savedPrice(r.param("repair_id"));
			if (o == null) return PlatformServer.fail("该订单还没有报价");
			return PlatformServer.ok(new JSONObject().put("total", "" + total(o)).put("fault_detail", o.getString("fault_detail"))
					.put("door_price", o.getString("door_price")).put("work_subsidy", o.getString("work_subsidy"))
					.put("parts_price", "" + partsPrice(o)));
		});
		// set_check_result: stores the work and material subsidies, the description and the uploaded photos
		s.on("set_check_result", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			JSONArray files = new JSONArray();
			for (Request.Upload f : r.files)
				files.put(new JSONObject().put("name", f.name).put("filename", f.filename).put("size", f.data.length));
			prices().getJSONArray("check_results").put(new JSONObject().put("user_name", u.name())
					.put("work_subsidy", r.param("work_subsidy", "")).put("material_subsidy", r.param("material_subsidy", ""))
					.put("detail_description", r.param("detail_description", "")).put("file_type", r.param("file_type", ""))
					.put("files", files));
			return PlatformServer.ok("提交成功，检测照片" + files.length() + "张");
		});
	}

	static JSONObject prices() {
		return Data.get("prices");
	}

	/** The order's saved price, or null when it has none. */
	private static JSONObject savedPrice(String repairId) throws Exception {
		JSONObject o = repairId == null ? null : prices().getJSONObject("orders").optJSONObject(repairId);
		return o != null && o.has("parts") ? o : null;
	}

	/** Σ price × num of the saved parts. */
	private static int partsPrice(JSONObject o) throws Exception {
		int sum = 0;
		JSONArray parts = o.getJSONArray("parts");
		for (int i = 0; i < parts.length(); i++)
			sum += parts.getJSONObject(i).getInt("price") * parts.getJSONObject(i).getInt("num");
		return sum;
	}

	/** As the app's total: door + parts + height + time of day + hours × 50. */
	private static int total(JSONObject o) throws Exception {
		return o.getInt("door_price") + partsPrice(o) + o.getInt("sky_price") + o.getInt("time_price") + o.getInt("work_subsidy");
	}

	/** Every value of a repeated field of a form body ("name[]"); Request.params keeps only the last. */
	private static List<String> all(Request r, String name) {
		List<String> v = new ArrayList<>();
		for (String kv : new String(r.body, StandardCharsets.UTF_8).split("&")) {
			int e = kv.indexOf('=');
			if (e > 0 && HttpSide.decode(kv.substring(0, e), true).equals(name)) v.add(HttpSide.decode(kv.substring(e + 1), true));
		}
		return v;
	}
}
