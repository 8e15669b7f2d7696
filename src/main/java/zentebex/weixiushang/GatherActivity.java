/*
 * Hosts a pager of fragments with bottom radio buttons that switch pages without animation.
 * onCreate removes the title bar, sets the layout, and lets xUtils fill the @ViewInject fields and
 * wire the @OnClick handler. It then attaches a FragmentAdapter and picks the starting page from
 * the intent's "what" extra. The injection has to run after setContentView and before vp_gather is
 * used.
 */
package zentebex.weixiushang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import zentebex.util.NoScrollViewPager;
import zentebex.weixiushang.fragment.FragmentAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 主tab 我的任务工单 客户 订单
 *
 */
public class GatherActivity extends FragmentActivity {
	@ViewInject(R.id.btn_money_map)
	private RadioButton btn_history_order;
	@ViewInject(R.id.btn_mydingdan_map)
	private RadioButton btn_mydingdan;
	@ViewInject(R.id.btn_order_map)
	private RadioButton btn_order_list;
	@ViewInject(R.id.btn_open_msg_view)
	private RadioButton btn_kefu;
	@ViewInject(R.id.btn_setting_map)
	private RadioButton btn_setting;
	@ViewInject(R.id.vp_gather)
	private NoScrollViewPager vp_gather;
	private ArrayList<Fragment> mgathers;
	Intent intent_get;
	String what;
	/**
	 * Page indices passed to setCurrentItem; false skips the scroll animation.
	 */
	public static final int TAB_MYDINGDAN = 0;
	public static final int TAB_KEFU = 1;
	public static final int TAB_ORDER = 2;

	/**
	 * 监听底部菜单的点击
	 * 
	 * @param view
	 */
	@OnClick({ R.id.btn_setting_map, R.id.btn_mydingdan_map, R.id.btn_order_map,
			R.id.btn_money_map, R.id.btn_open_msg_view })
	private void oncl(View view) {
		switch (view.getId()) {
		case R.id.btn_setting_map:
			// The setting button opens MapActivity instead of switching pages.
			Intent i = new Intent(GatherActivity.this, MapActivity.class);
			startActivity(i);
			break;
		case R.id.btn_mydingdan_map:
			vp_gather.setCurrentItem(TAB_MYDINGDAN, false);// 0
			break;
		case R.id.btn_order_map:
			vp_gather.setCurrentItem(TAB_ORDER, false);// 2
			break;
		case R.id.btn_open_msg_view:
			vp_gather.setCurrentItem(TAB_KEFU, false);// 1
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gather_activity);
		// Fills the annotated fields from the layout just set, so vp_gather is non-null from here
		// on.
		ViewUtils.inject(this);
		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());
		vp_gather.setAdapter(adapter);
		getWhat();
	}

	/**
	 * 设置显示哪一个fragment
	 */
	private void getWhat() {
		intent_get = getIntent();
		// The launching intent must carry this extra, because a null value would make the equals
		// calls below throw. A value other than mdd, kefu or order leaves the pager on its default
		// page.
		what = intent_get.getStringExtra("what");

		if (what.equals("mdd")) {
			vp_gather.setCurrentItem(TAB_MYDINGDAN, false);
		} else if (what.equals("kefu")) {
			vp_gather.setCurrentItem(TAB_KEFU, false);
		} else if (what.equals("order")) {
			vp_gather.setCurrentItem(TAB_ORDER, false);
		}
	}
}
