/*
 * Maps DynamicData items to list rows for DynamicActivity, filling each row's time, title and
 * HTML-rendered content.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DynamicAdapter extends ArrayAdapter<DynamicData> {

	int resourceid;
	List<DynamicData> data_list;

	public DynamicAdapter(Context context, int resource,
			List<DynamicData> data_list) {
		super(context, resource, data_list);
		resourceid = resource;
		this.data_list = data_list;
	}

	@Override
	public int getCount() {
		// Reports zero rows when no list was given, instead of failing on a null list.
		return data_list != null ? data_list.size() : 0;
	}

	@Override
	public DynamicData getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, since entries carry no id of their own.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DynamicData data = getItem(position);
		// Inflates a fresh row on every call and never reuses convertView.
		View view = LayoutInflater.from(getContext()).inflate(resourceid, null);
		TextView time = (TextView) view.findViewById(R.id.txt_datetime);
		TextView title = (TextView) view.findViewById(R.id.txt_type);
		TextView content = (TextView) view.findViewById(R.id.txt_title);

		time.setText(data.dy_time);
		title.setText(data.dy_title);
		// Content is parsed as HTML, so tags in the server text show up as formatting.
		content.setText(Html.fromHtml(data.dy_content));

		return view;

	}
}
