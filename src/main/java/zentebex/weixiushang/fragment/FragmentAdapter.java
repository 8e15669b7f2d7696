/*
 * Supplies the home pager's pages by position: 1 and 2 map to OrderbyFragment and MoneyFragment,
 * and every other position, including 0, builds ScheduleActivity.
 */
package zentebex.weixiushang.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import zentebex.weixiushang.ScheduleActivity;

/**
 * 首页的三个页面，顺序与GatherActivity的TAB_*一致：0 我的订单(日程)，1 排行榜，2 财富
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 1:
			return new OrderbyFragment();
		case 2:
			return new MoneyFragment();
		default:
			return new ScheduleActivity();
		}
	}

	@Override
	public int getCount() {
		// Must match the positions handled in getItem.
		return 3;
	}
}
