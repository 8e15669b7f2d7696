/*
 * Plain holder of string fields for a user's counts, sums and balance, with no methods or parsing
 * of its own.
 */
package zentebex.app.bean;

public class MyState {

	public String unOrderByCount;
	public String unOrderByMaxCount;
	public String userBalance;// 用户余额
	public String reserve;
	public String balanceway;
	public String all_sum;
	public String month_sum;
	public String week_sum;
	public String year_sum;
	public String all_count;
	public String month_count;
	public String week_count;
	public String year_count;
	
	public String work_subsidy;
	
	public String material_subsidy;
	
}
