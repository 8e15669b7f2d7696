/*
 * Holds one message row; the constructor fills all four public fields, and only content also has a
 * getter.
 */
package zentebex.weixiushang;

/**
 * 一条消息（聊天气泡或系统消息，MsgAdapter / SysAdapter 的一行）。
 * content：文字，或图片/录音的文件路径；type：1文字 2图片 3录音 4系统消息；
 * left_right：1右边（自己发的） 0左边（管理员/系统）；time：毫秒时间戳字符串
 */
public class ModMsg {
	public String content;
	public int type;
	public int left_right;
	public String time;

	public ModMsg(String content, int type, int left_right, String time) {
		this.content = content;
		this.type = type;
		this.left_right = left_right;
		this.time = time;
	}

	public String getContent() {
		return content;
	}
}
