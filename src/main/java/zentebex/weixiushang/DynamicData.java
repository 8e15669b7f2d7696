/*
 * Holds one system message's formatted time, title and content. DynamicActivity builds instances
 * from server JSON and reads the content through its getter, while DynamicAdapter reads the public
 * fields directly.
 */
package zentebex.weixiushang;

public class DynamicData {

	public String dy_time;
	public String dy_title;
	public String dy_content;

	public DynamicData(String dy_time, String dy_title, String dy_content) {

		this.dy_time = dy_time;
		this.dy_title = dy_title;
		this.dy_content = dy_content;
	}

	public String getDy_time() {
		return dy_time;
	}

	public void setDy_time(String dy_time) {
		this.dy_time = dy_time;
	}

	public String getDy_title() {
		return dy_title;
	}

	public void setDy_title(String dy_title) {
		this.dy_title = dy_title;
	}

	public String getDy_content() {
		return dy_content;
	}

	public void setDy_content(String dy_content) {
		this.dy_content = dy_content;
	}

}
