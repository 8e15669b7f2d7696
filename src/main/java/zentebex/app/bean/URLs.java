/*
 * Holds a single public Context field and nothing else.
 */
package zentebex.app.bean;

import android.content.Context;

/**
 * 接口地址配置
 */
public class URLs {

	public Context context;
}
