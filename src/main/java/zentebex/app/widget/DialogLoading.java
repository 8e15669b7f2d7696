/*
 * Loading dialog using the dialog_loading style, with the view_dialogloading layout set as its
 * content when it is constructed.
 */
package zentebex.app.widget;

import android.app.Dialog;
import android.content.Context;

import zentebex.weixiushang.R;

public class DialogLoading extends Dialog
{
	public DialogLoading(Context context) {
		super(context, R.style.dialog_loading);

		setContentView(R.layout.view_dialogloading);
	}
	
	public void show(String msg) {
		super.show();
	}
	
	public void dismiss() {
		super.dismiss();
	}

}
