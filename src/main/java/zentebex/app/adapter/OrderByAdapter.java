/*
 * Shows a ranking table, one row per NumData, with rank, name, deal count and amount. The list
 * comes either through the three-argument constructor or later through getData, and getCount stays
 * zero until one is set. Each call inflates a fresh row.
 */
package zentebex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zentebex.weixiushang.NumData;
import zentebex.weixiushang.R;

import java.util.List;

public class OrderByAdapter extends ArrayAdapter<NumData> {
	private int resourceId;
	private List<NumData> ndList;

	public OrderByAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.resourceId = textViewResourceId;
	}

	/**
	 * Delegates to the two-argument constructor for the layout id and then keeps the list;
	 * ArrayAdapter's own storage stays empty.
	 */
	public OrderByAdapter(Context context, int textViewResourceId, List<NumData> ndList) {
		this(context, textViewResourceId);
		this.ndList = ndList;
	}

	/**
	 * Only replaces the list reference; the view redraws with the new data after
	 * notifyDataSetChanged is called.
	 */
	public void getData(List<NumData> company_list) {
		this.ndList = company_list;
	}

	@Override
	public int getCount() {

		return ndList != null ? ndList.size() : 0;
	}

	@Override
	public NumData getItem(int position) {

		return ndList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NumData data = getItem(position);
		View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
		TextView tv_mingci = (TextView) view.findViewById(R.id.int_tv_order);
		TextView tv_name = (TextView) view.findViewById(R.id.content_tv_order);
		TextView tv_chengjiaoshu = (TextView) view
				.findViewById(R.id.jiedan_tv_order);
		TextView tv_money = (TextView) view
				.findViewById(R.id.chengjiao_tv_order);

		// Appending "" converts numbers and nulls to text; for example, a rank of 3 becomes "3".
		tv_mingci.setText(data.mingci + "");
		tv_name.setText(data.name + "");
		tv_chengjiaoshu.setText(data.chengjiaoshu + "");
		tv_money.setText(data.money + "");

		return view;
	}

}
