/*
 * Plain data holder for one day in the schedule date strip: display text, day of month and weekday
 * text, set and read through accessors.
 */
package zentebex.app.bean;

/**
 * 日程横条的一天：显示的日期文字、几号、星期几
 */
public class DaysEntity {
	private String name;
	private int day;
	private String week;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
