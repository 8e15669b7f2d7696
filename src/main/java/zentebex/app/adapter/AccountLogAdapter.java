/*
 * Shows a list of account log entries, one row per AccountLog, with the change time, change type,
 * money amount and description in four text views. A caller passes the list in with getData and
 * then calls updateView, which only triggers notifyDataSetChanged so that the list view asks
 * getCount and getView again. getView inflates a row only when no recycled view is given. It
 * caches the row's four views in a ViewHolder stored as the row's tag and reuses that holder for
 * recycled rows.
 */
package zentebex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zentebex.app.bean.AccountLog;
import zentebex.weixiushang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐户明细adapter
 **/
public class AccountLogAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<AccountLog> list = new ArrayList<AccountLog>();
	private Context mContext;
	private int clickTemp = -1;

	public AccountLogAdapter(Activity context) {
		super();
		inflater = context.getLayoutInflater();
	}

	public void getData(List<AccountLog> listViewList) {
		// Stores the caller's list reference as it is, so later changes to that list show after
		// the next refresh; passing null makes getCount throw.
		this.list = listViewList;

	}

	public void updateView(List<AccountLog> mod_list) {
		notifyDataSetChanged();

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}

	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflation and findViewById run only for new rows, because a recycled row already carries
		// its holder as the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.listitem_account_log, null);
			holder.tv_change_time = (TextView) convertView
					.findViewById(R.id.tv_change_time);
			holder.tv_change_type = (TextView) convertView
					.findViewById(R.id.tv_change_type);
			holder.tv_user_money = (TextView) convertView
					.findViewById(R.id.tv_user_money);
			holder.tv_user_note = (TextView) convertView
					.findViewById(R.id.tv_user_note);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four fields are set on every call, so a recycled row never keeps text from its
		// previous position.
		holder.tv_change_time.setText(list.get(position).change_time);
		holder.tv_change_type.setText(list.get(position).change_type);
		holder.tv_user_money.setText(list.get(position).user_money);
		holder.tv_user_note.setText(list.get(position).change_desc);

		return convertView;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	private class ViewHolder {
		TextView tv_change_time;
		TextView tv_change_type;
		TextView tv_user_money;
		TextView tv_user_note;
	}
}
