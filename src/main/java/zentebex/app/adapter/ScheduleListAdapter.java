/*
 * Lists repair jobs for a schedule, one row per GroupStatusEntity, showing product, fault,
 * address, time and number, plus a status label and an icon. The label comes from two string
 * fields, is_liubiao and status. Rows whose is_liubiao is "0" or "null" and whose status is not
 * "已取消" map to pending in orange or completed in green, depending on status. All other rows show
 * failure in grey. Each call inflates a fresh row.
 */
package zentebex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zentebex.app.bean.GroupStatusEntity;
import zentebex.weixiushang.R;

import java.util.List;

public class ScheduleListAdapter extends ArrayAdapter<GroupStatusEntity> {
	String TAG = ScheduleListAdapter.class.getName();
	int resourceid;
	List<GroupStatusEntity> data_list;

	public ScheduleListAdapter(Context context, int resource,
			List<GroupStatusEntity> objects) {
		// Only the layout id goes to super; getCount and getItem read data_list, and a null list
		// gives zero rows.
		super(context, resource);
		this.resourceid = resource;
		this.data_list = objects;
	}

	@Override
	public int getCount() {
		return data_list != null ? data_list.size() : 0;
	}

	@Override
	public GroupStatusEntity getItem(int position) {

		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupStatusEntity data = getItem(position);
		View view = LayoutInflater.from(getContext()).inflate(resourceid, null);
		TextView groupName, guzhang, address, completeTime, status, num_id;
		ImageView iv_status_point;
		groupName = (TextView) view.findViewById(R.id.tv_chanpin_rc);
		guzhang = (TextView) view.findViewById(R.id.tv_guzhang_rc);
		address = (TextView) view.findViewById(R.id.tv_address_rc);
		completeTime = (TextView) view.findViewById(R.id.tv_time_rc);
		status = (TextView) view.findViewById(R.id.tv_status_rc);
		num_id = (TextView) view.findViewById(R.id.tv_num_rc);
		iv_status_point = (ImageView) view.findViewById(R.id.iv_status_point);

		groupName.setText(data.groupName);
		guzhang.setText(data.guzhang);
		address.setText(data.address);
		completeTime.setText(data.completeTime);
		num_id.setText(data.number);
		Log.i(TAG, "data.status------------>" + data.status);
		Log.i(TAG, "data.is_liubiao------------>" + data.is_liubiao);
		// 是否是流标订单 或 状态是已取消时 显示“维修失败”
		if ((data.is_liubiao.toString().trim().equals("0")
				|| data.is_liubiao.toString().trim().equals("null"))
				&& !data.status.toString().trim().equals("已取消")) {
			// For example, status "已付款" shows an orange "待处理" with the upcoming icon, while "已评价"
			// shows a green "维修完成"; a status in neither group leaves the label and icon as the
			// freshly inflated layout has them.
			if (data.status.toString().trim().equals("已接单")
					|| data.status.toString().trim().equals("已生成")
					|| data.status.toString().trim().equals("已付款")
					|| data.status.toString().trim().equals("未付款")) {
				status.setTextColor(0xffff9933);// 橙色
				status.setText("待处理");
				iv_status_point.setBackgroundResource(R.drawable.upcoming_icon);
			} else if (data.status.toString().trim().equals("已完成")
					|| data.status.toString().trim().equals("已评价")
					|| data.status.toString().trim().equals("已发货")
					|| data.status.toString().trim().equals("已收货")) {
				status.setTextColor(0xff50cc96);// 绿色
				status.setText("维修完成");
				iv_status_point.setBackgroundResource(R.drawable.success_icon);
			}
		} else {
			// Reached when is_liubiao is any other value, for example "1", or when status is
			// "已取消"; both fields are compared after trimming and must not be null, because
			// toString is called on them.
			status.setTextColor(0xff999999);// 灰色
			status.setText("维修失败");
			iv_status_point
					.setBackgroundResource(R.drawable.fail_icon);
		}
		return view;
	}
}
