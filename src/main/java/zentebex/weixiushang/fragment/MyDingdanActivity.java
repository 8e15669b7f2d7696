/*
 * Acts as an order menu: four text entries each open their own screen (WeijiedanActivity,
 * AlreadyAcc, MyZentebexActivity, RepairRoomAcc), and the back button finishes this activity. The
 * views and the click method are bound by ViewUtils.inject in onCreate, and nothing else is stored
 * or loaded here.
 */
package zentebex.weixiushang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zentebex.weixiushang.MyZentebexActivity;
import zentebex.weixiushang.R;
import zentebex.weixiushang.WeijiedanActivity;
import zentebex.weixiushang.mydingdan.AlreadyAcc;
import zentebex.weixiushang.mydingdan.RepairRoomAcc;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的订单界面：各功能被点击的监听事件方法
 * 监听未结单、已结单、未上传单、维修间的功能
 * 
 */
public class MyDingdanActivity extends Activity {
	
	@ViewInject(R.id.tv_will_md)
	private TextView tv_will_md;
	@ViewInject(R.id.tv_already_md)
	private TextView tv_already_md;
	@ViewInject(R.id.tv_upload_md)
	private TextView tv_upload_md;
	@ViewInject(R.id.tv_parking_md)
	private TextView tv_parking_md;
	
	
	/**
	 * Bound to five ids, including btn_back_md, which has no field but still gets this handler
	 * through the annotation.
	 */
	@OnClick({R.id.tv_will_md, R.id.tv_already_md, R.id.tv_upload_md, R.id.tv_parking_md, R.id.btn_back_md})
	private void oncl(View v){
		switch (v.getId()) {
		
		case R.id.btn_back_md:
			finish();
			break;
			
		//未结单	
		case R.id.tv_will_md:
			
			Intent intent = new Intent(MyDingdanActivity.this, WeijiedanActivity.class);
			startActivity(intent);		
			break;
		
		//已结单
		case R.id.tv_already_md:
			
			Intent intent_ding = new Intent(MyDingdanActivity.this, AlreadyAcc.class);
			startActivity(intent_ding);		
			break;
			
		//未上传单
		case R.id.tv_upload_md:
			
			Intent intent_upload = new Intent(MyDingdanActivity.this, MyZentebexActivity.class);
			startActivity(intent_upload);		
			break;
			
		//维修间
		case R.id.tv_parking_md:
			
			Intent intent_park = new Intent(MyDingdanActivity.this, RepairRoomAcc.class);
			startActivity(intent_park);		
			break;	
		default:
			break;
		}
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fragment_mydingdan);

        // Must follow setContentView, because the annotated ids are looked up in the layout set
        // just before.
        ViewUtils.inject(this);
        
    }

}
