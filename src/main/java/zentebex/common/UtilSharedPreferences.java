/*
 * Returns the app-private SharedPreferences file with the given name for a context.
 */
package zentebex.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilSharedPreferences {

	public static SharedPreferences getSharedPreferences(Context context,String sp_name) {
		return context.getSharedPreferences(sp_name,Context.MODE_PRIVATE);
	}

}
