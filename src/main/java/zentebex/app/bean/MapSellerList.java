/*
 * Wraps a public list of MapSeller entries that starts empty.
 */
package zentebex.app.bean;

import java.util.ArrayList;
import java.util.List;

public class MapSellerList {
	public List<MapSeller> list = new ArrayList<MapSeller>();

	public MapSellerList() {
	}
}
