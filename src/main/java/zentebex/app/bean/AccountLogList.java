/*
 * Turns an account log response into a balance plus a list of AccountLog entries. parse reads the
 * info object, copies its sum into balance, and builds one entry for each element of its list. The
 * getters then expose the result. catalog and pageSize are never assigned here, so they stay zero.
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

/**
 * 消费记录 记录
 */
public class AccountLogList extends Base {
	public String balance;
	private int catalog;
	private int pageSize;
	private int listCount;
	private List<AccountLog> list = new ArrayList<AccountLog>();

	public AccountLogList() {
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

	public List<AccountLog> getlist() {
		return list;
	}

	/**
	 * {"status":1,"info":{"sum":"0.00","list"
	 * :[{"id":"35","user_id"
	 * :"1","user_money":"100.00","change_time":"1456886400"
	 * ,"change_desc":"充值","change_type":"99","status":"0"
	 * ,"operator_id":"0","deleted_status":"0"}]},"msg":{}}
	 */
	public AccountLogList parse(JSONObject obj) throws IOException,
			AppException, JSONException {
		// Results go into a new object, so the instance parse is called on stays unchanged.
		AccountLogList arr_list = new AccountLogList();
		// info is read as a string and parsed again through StringUtils. A missing info, sum or
		// list key makes getString throw JSONException.
		JSONObject jo_info = StringUtils.toJSONObject(obj.getString("info"));
		arr_list.balance = jo_info.getString("sum");
		JSONArray ja_list = StringUtils.toJSONArray(jo_info.getString("list"));
		// When toJSONArray yields null, the result keeps its empty list and a listCount of zero.
		if (ja_list != null) {
			// listCount equals the element count: a list of 3 entries gives 3 and adds 3
			// AccountLog objects.
			arr_list.listCount = ja_list.length();
			for (int i = 0; i < ja_list.length(); i++) {
				JSONObject jsonObj = ja_list.getJSONObject(i);
				AccountLog accountLog = new AccountLog();
				accountLog.user_money = jsonObj.getString("user_money");
				accountLog.change_time = jsonObj.getString("change_time");// 充值时间
				accountLog.change_desc = jsonObj.getString("change_desc");// 说明
				accountLog.change_type = jsonObj.getString("change_type");
				arr_list.list.add(accountLog);
			}
			return arr_list;
		} else {
			return arr_list;
		}
	}
}
