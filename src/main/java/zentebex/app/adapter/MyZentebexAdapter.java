/*
 * Shows repair orders, one row per MyZentebexData, copying ten fields into ten text views of the
 * row layout. Each call inflates a new row and leaves convertView unused. getCount and getItem
 * read the list given to the constructor, and a null list gives zero rows.
 */
package zentebex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zentebex.app.bean.MyZentebexData;
import zentebex.weixiushang.R;

import java.util.List;

public class MyZentebexAdapter extends ArrayAdapter<MyZentebexData> {
	int resourceid;
	List<MyZentebexData> data_list;

	public MyZentebexAdapter(Context context, int resource,
			List<MyZentebexData> objects) {
		super(context, resource, objects);
		this.resourceid = resource;
		this.data_list = objects;

	}

	@Override
	public int getCount() {
		return data_list != null ? data_list.size() : 0;
	}

	@Override
	public MyZentebexData getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyZentebexData data = getItem(position);

		// A new row per call, inflated with no parent, so nothing from an earlier position carries
		// over.
		View view = LayoutInflater.from(getContext()).inflate(resourceid, null);
		TextView bx_id, bx_time, bx_product, bx_descript, bx_address, bx_speacil, bx_yuyue, bx_name, bx_phone, bx_money;
		bx_id = (TextView) view.findViewById(R.id.txt_repair_id_bx);
		bx_time = (TextView) view.findViewById(R.id.txt_time_al_bx);
		bx_product = (TextView) view.findViewById(R.id.txt_product_bx);
		bx_descript = (TextView) view.findViewById(R.id.txt_guzhang_bx);
		bx_address = (TextView) view.findViewById(R.id.txt_address_al_bx);
		bx_speacil = (TextView) view.findViewById(R.id.txt_special_bx);
		bx_yuyue = (TextView) view.findViewById(R.id.txt_time_yuyue_bx);
		bx_name = (TextView) view.findViewById(R.id.txt_people_al_bx);
		bx_phone = (TextView) view.findViewById(R.id.txt_phone_al_bx);
		bx_money = (TextView) view.findViewById(R.id.txt_yufumoney_al_bx);

		bx_id.setText(data.bx_id);
		bx_time.setText(data.bx_time);
		bx_product.setText(data.bx_product);
		bx_descript.setText(data.bx_description);
		bx_address.setText(data.bx_address);
		// The text "null", after trimming spaces, is shown as "无" and any other value is shown as
		// it is; bx_qy must not be null, because toString is called on it.
		if (data.bx_qy.toString().trim().equals("null")) {
			bx_speacil.setText("无");
		} else {
			bx_speacil.setText(data.bx_qy);
		}
		bx_yuyue.setText(data.bx_yuyue_time);
		bx_name.setText(data.bx_name);
		bx_phone.setText(data.bx_phone);
		bx_money.setText(data.bx_money);

		return view;
	}

}
