/*
 * Binds a list of Order records to list rows and picks one of two row layouts from the public type
 * field: 1 shows the completed-order row with payment, material, rate and keti fields, and any
 * other value shows the waiting-order row with address and fault detail. getView inflates a row
 * only when no recycled view is passed in. It caches that row's TextViews in a ViewHolder kept as
 * the view's tag, so later calls only reset the text. The constructor keeps the caller's list
 * itself, and getCount reads its size on each call.
 */
package zentebex.app.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zentebex.app.bean.Order;
import zentebex.weixiushang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * History_order的适配器
 */
public class OrderListViewAdapter extends BaseAdapter {
	/**
	 * Taken from the activity in the constructor and used to inflate both row layouts.
	 */
	LayoutInflater inflater;
	/**
	 * Shared across calls and overwritten on every getView, so it only refers to the row being
	 * bound at that moment.
	 */
	private ViewHolder holder;
	private Context mContext ;
	/**
	 * -1 means no row has been marked; setSeclection stores the position here.
	 */
	private int clickTemp = -1;//标记选择项
	List<Order> list = new ArrayList<Order>();
	/**
	 * Read on every getView call to choose the row layout and which fields to bind.
	 */
	public int type = 1;//1：完成任务 其他：待做任务

	public OrderListViewAdapter(FragmentActivity activity,
			List<Order> listViewList) {
		inflater = activity.getLayoutInflater();
		// The adapter reads the caller's list directly, so changes made through that list show up
		// after the adapter is told the data changed.
		this.list = listViewList;
	}

	public java.lang.Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the Order, so callers index the
		// list themselves.
		return position;
	}

	public long getItemId(int position) {
		// The id is the position, so ids shift whenever items are inserted or removed.
		return position;
	}
	/**
	 * 标记选中
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (type == 1) { // 完成任务
			if (convertView == null) {
				holder = new ViewHolder();
				// A null root means the layout is inflated without a parent, so the root view's
				// layout params are not applied.
				convertView = inflater.inflate(R.layout.listitem_completed_order,
						null);
				holder.ItemHide = (TextView) convertView
						.findViewById(R.id.ItemHide);// 隐藏域，用来保存id

				holder.repair_id= (TextView) convertView.findViewById(R.id.txt_repair_id);
				holder.product_name = (TextView) convertView
						.findViewById(R.id.txt_product);
				holder.add_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.second_payment = (TextView) convertView.findViewById(R.id.txt_second_payment);
				holder.cailiao_name = (TextView) convertView.findViewById(R.id.txt_cailiao_name);
				holder.cailiao = (TextView) convertView.findViewById(R.id.txt_cailiao);
				holder.rate = (TextView) convertView.findViewById(R.id.txt_rate);
				holder.keti = (TextView) convertView.findViewById(R.id.txt_keti);

				// The tag lets the recycling branch get the same TextViews back without calling
				// findViewById again.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The repair id is also written to the hidden field, so it can be read back from the
			// row view itself.
			holder.ItemHide.setText(list.get(position).repair_id);// 隐藏域保存id
			holder.repair_id.setText(list.get(position).repair_id);
			holder.product_name.setText(list.get(position).product_name);
			holder.add_time.setText(list.get(position).add_time);
			holder.second_payment.setText(list.get(position).second_payment);
			holder.cailiao_name.setText(list.get(position).cailiao_name);
			holder.cailiao.setText(list.get(position).cailiao);
			holder.rate.setText(list.get(position).rate);
			holder.keti.setText(list.get(position).keti);

			return convertView;
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listitem_wait_order, null);
				holder.ItemHide = (TextView) convertView
						.findViewById(R.id.ItemHide);// 隐藏域，用来保存id

				holder.repair_id= (TextView) convertView.findViewById(R.id.txt_repair_id);
				holder.product_name = (TextView) convertView
						.findViewById(R.id.txt_product);
				holder.add_time = (TextView) convertView.findViewById(R.id.txt_time);
				// Only this layout binds address and fault_detail; holders built here leave the
				// completed-row fields null.
				holder.address = (TextView) convertView.findViewById(R.id.txt_address);
				holder.fault_detail = (TextView) convertView.findViewById(R.id.txt_fault_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ItemHide.setText(list.get(position).repair_id);// 隐藏域保存id
			holder.repair_id.setText(list.get(position).repair_id);
			holder.product_name.setText(list.get(position).product_name);
			holder.add_time.setText(list.get(position).add_time);
			holder.address.setText(list.get(position).address);
			holder.fault_detail.setText(list.get(position).fault_detail);
			
			return convertView;
		}
	}

	/**
	 * Holds the fields of both row layouts; each branch of getView fills only its own subset.
	 */
	private class ViewHolder {// 列表项的控件
		TextView ItemHide;// 隐藏域，用来保存id
		TextView repair_id;
		TextView product_name;
		TextView add_time;
		TextView address;
		TextView fault_detail;
		TextView second_payment;
		TextView keti;
		TextView cailiao_name;
		TextView cailiao;
		TextView rate;
	}

	public int getCount() {
		return list.size();
	}
}
