/*
 * Lists nearby sellers, each row showing a contact name and a distance from a MapSeller. For new
 * rows the row layout is inflated into a fresh LinearLayout wrapper, and a recycled convertView is
 * reused by casting it back to that wrapper. The count and the items come from the list given to
 * the constructor, not from ArrayAdapter's own storage, which starts empty here.
 */
package zentebex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentebex.app.bean.MapSeller;
import zentebex.weixiushang.R;

import java.util.List;

public class MapSellerListAdapter extends ArrayAdapter<MapSeller> {
	private int resourceId;
	private List<MapSeller> ndList;

	public MapSellerListAdapter(Context context, int textViewResourceId,
			List<MapSeller> ndList) {
		// super receives no list, so getCount and getItem must read ndList; ArrayAdapter's add or
		// clear would not change what is counted.
		super(context, textViewResourceId);
		this.resourceId = textViewResourceId;
		this.ndList = ndList;
	}

	@Override
	public int getCount() {

		return ndList.size();
	}

	@Override
	public MapSeller getItem(int position) {

		return ndList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MapSeller data = getItem(position);
		LinearLayout llView;
		if (convertView == null) {
			llView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resourceId, llView, true);
		} else {
			// Relies on every recycled view being a LinearLayout made by this method; the view
			// lookups below then run on every call.
			llView = (LinearLayout) convertView;
		}
		TextView tv_whose_shifu = (TextView) llView
				.findViewById(R.id.tv_whose_shifu);
		TextView tv_judan_gongli = (TextView) llView
				.findViewById(R.id.tv_judan_gongli);

		// Appending "" turns any value into text, so a null contact shows as "null" and a numeric
		// distance shows as its digits.
		tv_whose_shifu.setText(data.lianxiren + "");
		tv_judan_gongli.setText(data.distance + "");

		return llView;
	}

}
