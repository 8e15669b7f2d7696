/*
 * Holds one account log record, with each field kept as the raw string from the JSON.
 */
package zentebex.app.bean;

public class AccountLog extends Base {
	public String id;
	/**
	 * AccountLogList.parse fills only this field and the next three; the other fields stay null.
	 */
	public String user_money;
	public String change_time;
	public String change_desc;
	public String change_type;
	public String status;
	public String add_time;
	public String admin_note;
	public String admin_user;
	public String amount;
	public String is_paid;
	public String orderno;
	public String paid_time;
	public String payment;
	public String payment_id;
	public String process_type;
	public String tk_account;
	public String user_note;
}
