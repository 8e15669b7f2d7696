/*
 * Feeds a calendar strip of days, one cell per DaysEntity, showing the weekday and the date with a
 * badge on the date. getData(List) swaps the day list. getData(today, week, intArr) sets the day
 * number to highlight and the badge counts, which are indexed by the same position as the list.
 * getView builds or recycles a cell, clears its text and fills in week and name. It stores the
 * entity's day in the date view's tag, then colours today's cell orange and the others grey.
 */
package zentebex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zentebex.app.bean.DaysEntity;
import zentebex.weixiushang.R;

import com.jauker.widget.BadgeView;

import java.util.List;

public class DaysAdapter extends BaseAdapter {
	String TAG = DaysAdapter.class.getName();
	private List<DaysEntity> mList;
	private Context mContext;
	private int ini_today = 0;// 今天是日历的第几天
	private int ini_week = 0;// 当前的第一个星期是星期几
	private int intArr[];// 日历当天的预约数组

	public DaysAdapter(Context context, List<DaysEntity> list) {
		mContext = context;
		mList = list;
	}

	public void getData(List<DaysEntity> list) {
		mList = list;

	}

	/**
	 * When intArr is not null it must hold at least getCount() entries, since getView reads
	 * intArr[position] directly; null makes every badge show zero.
	 */
	public void getData(int today, int week, int[] intArr) {
		this.ini_today = today;
		this.ini_week = week;
		this.intArr = intArr;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DaysEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holderView;
		final DaysEntity dataEntity = getItem(position);
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_days, null);

			holderView.textView = (TextView) convertView
					.findViewById(R.id.tv_date);
			holderView.tv_week = (TextView) convertView
					.findViewById(R.id.tv_week);
			// The badge is created once per inflated cell and attached to the date view, so
			// recycled cells keep their badge and only its count changes.
			holderView.badge = new BadgeView(mContext);
			holderView.badge.setTargetView(holderView.textView);
			holderView.badge.setTextColor(Color.BLACK);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
			// 将ViewHolder的所有数据全部clear
			resetViewHolder(holderView);
		}
		Log.i(TAG, "适配器星期和日期  " + mList.get(position).getWeek() + "    "
				+ mList.get(position).getName());
		holderView.tv_week.setText(mList.get(position).getWeek());
		holderView.textView.setText(mList.get(position).getName());
		// Tags the date view with the entity's day, so the day can be read back from the view
		// alone.
		holderView.textView.setTag(mList.get(position).getDay());
		if (intArr != null) {
			holderView.badge.setBadgeCount(intArr[position]);
			holderView.badge.showContextMenu();
		} else {
			holderView.badge.setBadgeCount(0);

		}
		// Compares the displayed name with the today number as text; with ini_today 15, any cell
		// whose name is "15" turns orange, whatever its week or day fields hold.
		if (holderView.textView.getText().equals("" + ini_today + "")) {
			holderView.textView.setTextColor(0xffff9933);// 当天设置为橙色
		} else {

			holderView.textView.setBackgroundColor(0xf5f8f5);
			holderView.textView.setTextColor(0xff555555);// 设置成灰色
		}

		return convertView;
	}

	/*****
	 * 将holder所有的存储数据全部清空
	 */
	private void resetViewHolder(HolderView holder) {
		// Only the two texts are cleared here; the badge count and text colour are set again on
		// every getView call.
		holder.textView.setText(null);
		holder.tv_week.setText(null);

	}

	static class HolderView {
		TextView textView;
		TextView tv_week;
		BadgeView badge;
	}

}
