/*
 * Holds one repair order as public string fields. OrderList fills only a subset of them, depending
 * on which parse method reads the order.
 */
package zentebex.app.bean;

public class Order extends Base {
	public String second_payment;
	public String repair_id;
	public String phone;
	public String product_name;
	public String add_time;
	public String cailiao_name;
	public String fault_detail;
	public String rate;
	public String keti;
	public String address;
	public String cailiao;
	public String user_name;
	public String repair_name;
	public String msg;

}
