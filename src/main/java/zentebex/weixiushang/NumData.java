/*
 * Holds four public fields with getters and setters. The int constructor turns the money value
 * into a string and delegates to the String constructor.
 */
package zentebex.weixiushang;

import java.text.DecimalFormat;

public class NumData {
	public int mingci;
	public int chengjiaoshu;
	public String money;
	public String name;
	
	DecimalFormat df =new DecimalFormat("###.00"); 

	public NumData(int imingci,String sname, int ichengjiaoshu, String imoney) {
		setMingci(imingci);
		setChengjiaoshu(ichengjiaoshu);
		setMoney(imoney);
		setName(sname);
	}

	/**
	 * imoney 1500 is stored as "1500", with no decimal formatting applied.
	 */
	public NumData(int imingci, String sname, int ichengjiaoshu, int imoney) {
		this(imingci, sname, ichengjiaoshu, String.valueOf(imoney));
	}
	
	public int getMingci() {
		return mingci;
	}

	public void setMingci(int mingci) {
		this.mingci = mingci;
	}
	
	public String getName(){
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChengjiaoshu() {
		return chengjiaoshu;
	}

	public void setChengjiaoshu(int chengjiaoshu) {
		this.chengjiaoshu = chengjiaoshu;
	}
	
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
