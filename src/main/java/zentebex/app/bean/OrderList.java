/*
 * Builds an OrderList from a JSON response whose info holds an array of orders. parse(JSONObject,
 * int) pulls out that array and passes it to one of two static readers. parse(JSONArray) reads id,
 * product name, add time, material, second payment, rate and keti. wait_order_parse reads id,
 * product name, add time, address and fault detail. Any failure is swallowed and yields an empty
 * list.
 */
package zentebex.app.bean;

import zentebex.app.AppException;
import zentebex.app.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends Base {
	private int catalog;
	private int pageSize;
	private int listCount;
	private List<Order> orderlist = new ArrayList<Order>();

	public OrderList() {
	}

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getListCount() {
		return listCount;
	}

	public List<Order> getOrderlist() {
		return orderlist;
	}

	/**
	 * A missing key in any element throws JSONException partway through, and the entries read so
	 * far are lost with it.
	 */
	public static OrderList wait_order_parse(JSONArray obj) throws IOException,
			AppException, JSONException {
		OrderList orderlist = new OrderList();
		if (obj != null) {
			orderlist.listCount = obj.length();
			for (int i = 0; i < obj.length(); i++) {
				JSONObject jsonObj = obj.getJSONObject(i);
				Order order = new Order();
				// The JSON key id is stored in repair_id.
				order.repair_id = jsonObj.getString("id");
				order.product_name = jsonObj.getString("product_name");
				order.add_time = jsonObj.getString("add_time");
				order.address = jsonObj.getString("address");
				order.fault_detail = jsonObj.getString("fault_detail");
				orderlist.orderlist.add(order);
			}
			return orderlist;
		} else {
			return orderlist;
		}
	}

	public static OrderList parse(JSONArray obj) throws IOException,
			AppException, JSONException {
		OrderList orderlist = new OrderList();
		if (obj != null) {
			orderlist.listCount = obj.length();
			for (int i = 0; i < obj.length(); i++) {
				JSONObject jsonObj = obj.getJSONObject(i);
				Order order = new Order();
				order.repair_id = jsonObj.getString("id");
				order.product_name = jsonObj.getString("product_name");
				order.add_time = jsonObj.getString("add_time");
				order.cailiao_name = jsonObj.getString("cailiao_name");
				order.cailiao = jsonObj.getString("cailiao");
				order.second_payment = jsonObj.getString("second_payment");
				order.rate = jsonObj.getString("rate");
				order.keti = jsonObj.getString("keti");
				orderlist.orderlist.add(order);
			}
			return orderlist;
		} else {
			return orderlist;
		}
	}

	/**
	 * type 1 parses finished orders, any other type parses waiting orders.
	 */
	public static OrderList parse(JSONObject jsonObj, int type) {
		OrderList orderlist = new OrderList();
		try {
			// A null object skips parsing and returns the empty list.
			if (jsonObj != null) {
				JSONArray ja = StringUtils.toJSONArray(jsonObj
						.getString("info"));
				if (type == 1) {
					orderlist = OrderList.parse(ja);
				} else {
					orderlist = OrderList.wait_order_parse(ja);
				}
			}
		} catch (JSONException e) {
		} catch (IOException e) {
		} catch (AppException e) {
		}
		// If any step threw, orderlist is still the empty one from the start, so a failed parse
		// looks the same as a response with no orders.
		return orderlist;
	}
}
