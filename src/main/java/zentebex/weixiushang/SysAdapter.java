/*
 * Lists ModMsg entries from a caller-supplied list that the adapter holds by reference. It does
 * not use ArrayAdapter's own storage, and instead overrides getCount and getItem to read that
 * list. getView inflates a new row for every call and fills it only for messages of type 4, which
 * it shows as system messages with a formatted time.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentebex.app.adapter.MsgAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class SysAdapter extends ArrayAdapter<ModMsg> {
	private static final String TAG = MsgAdapter.class.getSimpleName();

	private LayoutInflater mInflater;

	private List<ModMsg> msgAdaptermylist;
	private int resourceId;

	/**
	 * Holds the row's text views. It is attached as the row's tag but never read back.
	 */
	class ViewHolder {
		TextView txt_type;
		TextView txt_title;
		TextView txt_datetime;
		LinearLayout linear_sys_news;
	}

	public SysAdapter(Context context, int textViewResourceId,
			List<ModMsg> msgAdaptermylistall) {
		// super gets no list, so ArrayAdapter's internal list stays empty and the overrides below
		// supply the rows.
		super(context, textViewResourceId);
		resourceId = textViewResourceId;
		msgAdaptermylist = msgAdaptermylistall;
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as its id.
		return position;
	}

	public ModMsg getItem(int position) {
		return msgAdaptermylist.get(position);
	}

	/**
	 * A null list shows as zero rows instead of throwing.
	 */
	public int getCount() {
		if (msgAdaptermylist != null) {
			return msgAdaptermylist.size();
		} else {
			return 0;
		}
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		ModMsg msg = getItem(position);
		// convertView is ignored, so every call inflates a new row inside a new LinearLayout.
		LinearLayout llView = new LinearLayout(getContext());
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi;
		vi = (LayoutInflater) getContext().getSystemService(inflater);
		vi.inflate(resourceId, llView, true);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.txt_type = (TextView) llView.findViewById(R.id.txt_type);
		viewHolder.txt_title = (TextView) llView.findViewById(R.id.txt_title);
		viewHolder.txt_datetime = (TextView) llView
				.findViewById(R.id.txt_datetime);
		llView.setTag(viewHolder);

		// Only type 4 messages get their fields filled. Rows of other types keep the layout's
		// inflated defaults.
		if (msg.type == 4) {
			SimpleDateFormat times = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			viewHolder.txt_datetime.setVisibility(View.VISIBLE);
			viewHolder.txt_title.setVisibility(View.VISIBLE);
			viewHolder.txt_type.setVisibility(View.VISIBLE);
			viewHolder.txt_title.setText(msg.content + "");
			// msg.time must be a decimal string of epoch milliseconds, or parseLong throws. HH
			// gives 24-hour time in the device's time zone.
			viewHolder.txt_datetime.setText(times.format(Long
					.parseLong(msg.time)));
			viewHolder.txt_type.setText("系统消息");
		}

		return llView;
	}

}
