/*
 * Shows a list of AlreadyAccData orders as rows in a list view, building each row from the layout
 * id given at construction. getCount and getItem read the caller's list directly. getView inflates
 * that layout and picks a branch by layout id: the repair-room order layout shows one of two
 * pickup labels, and any other layout shows the order status. Both branches then fill the same ten
 * shared text fields from the record.
 */
package zentebex.weixiushang.mydingdan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zentebex.weixiushang.R;

import java.util.ArrayList;
import java.util.List;

public class AlreadyAccAdapter extends ArrayAdapter<AlreadyAccData>{
    List<AlreadyAccData> data_list=new ArrayList<>();
    int  resourceid;
    Intent intent;
    Context mContext;
    public AlreadyAccAdapter(Context context, int resource, List<AlreadyAccData> objects) {
        // Only the layout id goes to the base class, so row count and items come from data_list
        // through the overrides below.
        super(context, resource);
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // up the next time the list asks for rows.
        data_list=objects;
        resourceid=resource;
        mContext=context;
        intent=new Intent();
    }
    //获取列表项目个数
    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return data_list!=null?data_list.size():0;
    }
    //获取实体类对象
    @Override
    public AlreadyAccData getItem(int position) {
        // Null or empty lists give null; otherwise position indexes the list directly and must lie
        // in 0..size-1.
        return data_list==null||data_list.size()<=0?null:data_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change when items are inserted or removed.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlreadyAccData data = getItem(position);
        // Inflates a fresh view on every call without using convertView, which is what the
        // ViewHolder lint suppression covers.
        View view = LayoutInflater.from(getContext()).inflate(resourceid, null);
        if(resourceid == R.layout.listitem_repairoom_order){
            TextView tv_nopickup = (TextView) view.findViewById(R.id.tv_nopickup);
            TextView tv_pickup = (TextView) view.findViewById(R.id.tv_pickup);
            // Exact string match on the field, which must be non-null; any value other than the
            // two literals leaves both labels as the layout XML sets them.
            if (data.dd_isno_pickup.equals("可接")){
                tv_nopickup.setVisibility(View.GONE);
                tv_pickup.setVisibility(View.VISIBLE);
            }else if (data.dd_isno_pickup.equals("不可接")){
                tv_nopickup.setVisibility(View.VISIBLE);
                tv_pickup.setVisibility(View.GONE);
            }
        }else{
            // Other layouts must contain tv_status_al, or the lookup returns null.
            TextView dd_status = (TextView) view.findViewById(R.id.tv_status_al);
            dd_status.setText(data.dd_status);
            TextView tv_what = (TextView) view.findViewById(R.id.tv_what_al);
        }
        // Both layouts need every id below, because these lookups run after either branch.
        TextView dd_no = (TextView) view.findViewById(R.id.txt_repair_id);
        TextView dd_time = (TextView) view.findViewById(R.id.txt_time_al);
        TextView dd_product = (TextView) view.findViewById(R.id.txt_product);
        TextView dd_descrip = (TextView) view.findViewById(R.id.txt_guzhang);
        TextView dd_address = (TextView) view.findViewById(R.id.txt_address_al);
        TextView dd_tixing = (TextView) view.findViewById(R.id.txt_special);
        TextView dd_yuye_time = (TextView) view.findViewById(R.id.txt_time_yuyue);
        TextView dd_name = (TextView) view.findViewById(R.id.txt_people_al);
        TextView dd_phone = (TextView) view.findViewById(R.id.txt_phone_al);
        TextView dd_yufu_money = (TextView) view.findViewById(R.id.txt_yufumoney_al);

        dd_no.setText(data.dd_no);
        dd_time.setText(data.dd_time);
        dd_product.setText(data.dd_product);
        dd_descrip.setText(data.dd_descrip);
        dd_address.setText(data.dd_address);
        dd_tixing.setText(data.dd_tixing);
        dd_yuye_time.setText(data.dd_yuye_time);
        dd_name.setText(data.dd_name);
        dd_phone.setText(data.dd_phone);
        dd_yufu_money.setText(data.dd_yufu_money);
        return view;    //一定要返回此View
    }
}
