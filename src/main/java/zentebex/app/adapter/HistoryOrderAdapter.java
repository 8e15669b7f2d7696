/*
 * Serves a fixed list of fragments to a view pager by position, one page per fragment. A null list
 * gives zero pages, and getItem then returns null.
 */
package zentebex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HistoryOrderAdapter extends FragmentPagerAdapter {
	ArrayList<Fragment> list;

	public HistoryOrderAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.list = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public void update(int item) {
		switch (item) {
		default:
			break;
		}
	}

}
