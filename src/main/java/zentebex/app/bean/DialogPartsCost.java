/*
 * One parts-list row kept as public string fields, filled by the constructor in the order id,
 * name, price, unit, count.
 */
package zentebex.app.bean;

/**
 * 配件清单的一行(价格计算的配件对话框和配件列表用)：配件id、名称、单价、单位、数量。
 * 单价和数量是整数的字符串。
 */
public class DialogPartsCost {
	public String id;
	public String name;
	public String price;
	public String unit;
	public String num;

	public DialogPartsCost(String id, String name, String price, String unit,
			String num) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.unit = unit;
		this.num = num;
	}
}
