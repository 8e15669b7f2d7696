/*
 * One schedule-list order held as public string fields. The constructor takes them in declaration
 * order, and since every parameter is a String, swapped arguments are not caught by the compiler.
 */
package zentebex.app.bean;

/**
 * 日程列表的一条订单
 */
public class GroupStatusEntity {
	public String groupName;	// 报修产品
	public String guzhang;		// 产品故障
	public String address;		// 报修地址
	public String completeTime;	// HH:mm
	public String status;		// 订单状态(rostatus)
	public String number;		// 报修单号(repair_id)
	public String order_id;
	public String is_liubiao;	// 是否流标

	public GroupStatusEntity(String groupName, String guzhang, String address, String completeTime,
			String status, String number, String order_id, String is_liubiao) {
		this.groupName = groupName;
		this.guzhang = guzhang;
		this.address = address;
		this.completeTime = completeTime;
		this.status = status;
		this.number = number;
		this.order_id = order_id;
		this.is_liubiao = is_liubiao;
	}
}
