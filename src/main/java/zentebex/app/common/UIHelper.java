/*
 * Shows short toast messages.
 */
package zentebex.app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面帮助类
 */
public class UIHelper {

	/** 弹出Toast消息(界面已关闭时不显示) */
	public static void ToastMessage(Context cont, String msg) {
		// A null context skips the toast instead of throwing.
		if (cont != null) {
			Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
