/*
 * Shows two switchable lists backed by the offline-map SDK (MKOfflineMap): every city the SDK
 * offers, and the maps already stored on the device, with buttons to start, pause and remove
 * downloads. onCreate must call initOfflineMap before initData, because initData reads
 * mOfflineMap. mDatas holds one MapOfflineCityBean per SDK city and feeds
 * MyOfflineCityBeanAdapter. localMapList holds the SDK's update records and feeds LocalMapAdapter.
 * The SDK listener writes download progress into mDatas, and the two tab buttons reload one list
 * and make its layout visible.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.weixiushang.MapOfflineCityBean.Flag;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图功能
 *
 */
public class MapOfflineActivity extends Activity  {

	protected static final String TAG = "OfflineMapActivity";
	/**
	 * One bean per record from getOfflineCityList, in SDK order; a row position in the city
	 * ListView is used directly as an index here. updateCityListView replaces the whole list.
	 */
	private List<MapOfflineCityBean> mDatas = new ArrayList<MapOfflineCityBean>();
	/**
	 * City IDs started through addToDownloadQueue, which only adds an ID that is not yet present,
	 * so this path never creates duplicates; the local list's remove button takes IDs out again.
	 */
	private List<Integer> mCityCodes = new ArrayList<Integer>();

	private LayoutInflater mInflater;

	private MKOfflineMap mOfflineMap;
	private MyOfflineCityBeanAdapter mAdapter;
	private ListView mListView;
	private Button clButton1;
	private Button localButton1;

	/**
	 * Result of getAllUpdateInfo, swapped for an empty list when the SDK returns null, so
	 * LocalMapAdapter.getCount always has a list to size.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private LocalMapAdapter lAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws when
		// the content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_offline);
		// Runs before initOfflineMap builds the MKOfflineMap, so the SDK is set up before any
		// offline-map call.
		SDKInitializer.initialize(getApplication());
		initView();
		// Must be set before the city adapter's getView runs, because it inflates rows with this
		// inflater.
		mInflater = LayoutInflater.from(this);
		initOfflineMap();
		initData();
		initListView();
	}

	private void initView()
	{
		// Installs titlebar as the custom title; the back button and title text below are looked
		// up from that layout.
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		LinearLayout LinearLayoutButton = (LinearLayout) findViewById(R.id.btn_title_bar_back);
		LinearLayoutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A synthetic back-key press goes through onKeyDown, which finishes the activity.
				KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, key);
			}
		});

		TextView bTextView = (TextView) findViewById(R.id.txt_title_bar);
		bTextView.setText("离线地图");
	}

	private void initListView()
	{
		//显示的listView
		clButton1 = (Button) findViewById(R.id.clButton1);
		localButton1 = (Button) findViewById(R.id.localButton1);
		mListView = (ListView) findViewById(R.id.id_offline_map_lv);

		mAdapter = new MyOfflineCityBeanAdapter();
		mListView.setAdapter(mAdapter);

		clButton1.setOnClickListener(btn_clbutton_Listener);
		localButton1.setOnClickListener(btn_localButton_Listener);


		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{

				int cityId = mDatas.get(position).getCityCode();

				// mCityCodes only holds cities started in this activity instance and not removed
				// since. A click on one of them toggles pause and resume. Any other city, including
				// one already present locally, is sent to addToDownloadQueue.
				if (mCityCodes.contains(cityId))
				{

					if (mDatas.get(position).is_c_pause) {
						startDownloadQueue(position, cityId);
						mDatas.get(position).is_c_pause = false;
					} else {
						pauseTaskFromQueue(position, cityId);
						mDatas.get(position).is_c_pause = true;
					}
				} else
				{
					addToDownloadQueue(position, cityId);
				}
			}
		});

		// The city list starts visible and the local-map list hidden; the tab buttons swap this
		// later.
		LinearLayout cl = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localm = (LinearLayout) findViewById(R.id.localmap_layout);
		localm.setVisibility(View.GONE);
		cl.setVisibility(View.VISIBLE);
	}


	/**
	 * For example, a city with a local record at ratio 40 gets progress 40, flag PAUSE and
	 * is_c_pause true, so its row reads "40%等待下载". A city with no local record keeps the bean's
	 * defaults.
	 */
	private void initData()
	{
		//-----------初始化离线地图个个城市名称，开始下载之后再改变
		ArrayList<MKOLSearchRecord> records = mOfflineMap.getOfflineCityList();

		localMapList = mOfflineMap.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}

		ListView localMapListView = (ListView) findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(lAdapter);

		for (MKOLSearchRecord r : records)
		{
			MapOfflineCityBean cityBean = new MapOfflineCityBean();
			cityBean.setCityName(r.cityName);
			cityBean.setCityCode(r.cityID);
			if (localMapList != null) {
				for (MKOLUpdateElement listElement : localMapList ) {
					// The inner loop does not break, so if two records share an ID, the last one
					// sets the values.
					if (listElement.cityID == r.cityID){
						cityBean.setProgress(listElement.ratio);
						cityBean.setFlag(Flag.PAUSE);
						cityBean.is_c_pause = true;
					}
				}
			}
			mDatas.add(cityBean);
		}

	}

	/**
	 * 初始化离线地图
	 */
	private void initOfflineMap()
	{
		//---初始化离线地图---------
		mOfflineMap = new MKOfflineMap();
		// For TYPE_DOWNLOAD_UPDATE the state argument is a city ID. The listener reads that city's
		// update info and copies its ratio into the first bean with that code. The other two types
		// do nothing.
		mOfflineMap.init(new MKOfflineMapListener()
		{

			@Override
			public void onGetOfflineMapState(int type, int state)
			{
				switch (type)
				{
					case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
					{

						MKOLUpdateElement update = mOfflineMap
								.getUpdateInfo(state);
						for (MapOfflineCityBean data : mDatas)
						{
							if (data.getCityCode() == state)
							{

								data.setProgress(update.ratio);

								// Each progress callback sets DOWNLOADING, whatever flag the bean
								// had before.
								data.setFlag(Flag.DOWNLOADING);

								break;
							}
						}
						// Only the city list is refreshed here; the local-map list changes only
						// when updateView runs.
						mAdapter.notifyDataSetChanged();
					}
					break;
					case MKOfflineMap.TYPE_NEW_OFFLINE:
						// 有新离线地图安装
						break;
					case MKOfflineMap.TYPE_VER_UPDATE:
						// 版本更新提示
						break;
				}
			}
		});

	}

	/**
	 * Deletes the city's data in the SDK and reloads localMapList. mCityCodes and the bean's flag
	 * and progress are left as they are.
	 */
	public void remove(int pos, int cityId)
	{
		mOfflineMap.remove(cityId);
		Toast.makeText(this, "删除 " + mDatas.get(pos).getCityName() + " 离线地图",
				Toast.LENGTH_SHORT).show();
		updateView();
		mAdapter.notifyDataSetChanged();
	}

	public void pauseTaskFromQueue(int pos, int cityId)
	{
		mOfflineMap.pause(cityId);
		Toast.makeText(this, "暂停下载 " + mDatas.get(pos).getCityName() + " 离线地图",
				Toast.LENGTH_SHORT).show();
		// CLICK_PAUSE makes the row render red with "已暂停". The item-click caller sets is_c_pause
		// itself.
		mDatas.get(pos).setFlag(Flag.CLICK_PAUSE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adding the ID to mCityCodes makes later clicks on this row toggle pause and resume instead
	 * of calling this method again. The PAUSE flag shows "0%等待下载" at progress 0 until the first
	 * progress callback switches the flag to DOWNLOADING.
	 */
	public void addToDownloadQueue(int pos, int cityId)
	{
		mCityCodes.add(cityId);
		mOfflineMap.start(cityId);
		Toast.makeText(this, "开始下载 " + mDatas.get(pos).getCityName() + " 离线地图",
				Toast.LENGTH_SHORT).show();
		mDatas.get(pos).setFlag(Flag.PAUSE);
		mDatas.get(pos).is_c_pause = false;
		mAdapter.notifyDataSetChanged();
	}

	public void startDownloadQueue(int pos, int cityId)
	{
		mOfflineMap.start(cityId);
		Toast.makeText(this, "开始下载 " + mDatas.get(pos).getCityName() + " 离线地图",
				Toast.LENGTH_SHORT).show();
		// When resuming, the flag is set to DOWNLOADING right away, and updateView also refreshes
		// the local list.
		mDatas.get(pos).setFlag(Flag.DOWNLOADING);
		updateView();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		// The SDK object is released before the activity's own teardown.
		mOfflineMap.destroy();
		super.onDestroy();
	}

	/**
	 * 刷新已下载地图的adapter
	 */
	public void updateView() {
		// LocalMapAdapter reads this field on every call, so reassigning it and then notifying is
		// enough to show the new records.
		localMapList = mOfflineMap.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新城市列表listView
	 */
	private void updateCityListView() {
		// Rebuilds the beans from the SDK's current state, so progress and flags reflect the
		// latest download data. mCityCodes is not cleared, which means cities started earlier
		// still toggle on click; each city keeps its pause state.
		List<MapOfflineCityBean> oldDatas = mDatas;
		// The old list is kept only so each city's is_c_pause can be copied into its new bean.
		mDatas = new ArrayList<MapOfflineCityBean>();

		//-----------初始化离线地图个个城市名称，开始下载之后再改变
		ArrayList<MKOLSearchRecord> records = mOfflineMap.getOfflineCityList();
		localMapList = mOfflineMap.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}

		//刷新已下载地图listView
		ListView localMapListView = (ListView) findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(lAdapter);

		for (MKOLSearchRecord r : records)
		{
			MapOfflineCityBean cityBean = new MapOfflineCityBean();
			cityBean.setCityName(r.cityName);
			cityBean.setCityCode(r.cityID);
			if (localMapList != null) {
				for (MKOLUpdateElement listElement : localMapList ) {
					if (listElement.cityID == r.cityID){
						cityBean.setProgress(listElement.ratio);
						// Every city with a local record is reset to PAUSE, even one that was
						// downloading or paused, until the next progress callback arrives.
						// is_c_pause is copied from the old bean with the same code.
						cityBean.setFlag(Flag.PAUSE);
						for (MapOfflineCityBean old : oldDatas) {
							if (old.getCityCode() == r.cityID) cityBean.is_c_pause = old.is_c_pause;
						}
					}
				}
			}
			mDatas.add(cityBean);
		}
		mListView= (ListView) findViewById(R.id.id_offline_map_lv);

		// A new adapter is bound to the rebuilt mDatas; its getView and getCount read the field on
		// the outer activity.
		mAdapter = new MyOfflineCityBeanAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 已下载地图adapter
	 */
	public class LocalMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int index) {
			return localMapList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);
			// A new row is inflated every time and the recycled view is ignored, so each row's
			// listeners capture the element for its current position.
			view = View.inflate(MapOfflineActivity.this,
					R.layout.listitem_map_offline_local, null);
			initViewItem(view, e);
			return view;
		}

		void initViewItem(View view, final MKOLUpdateElement e) {
			TextView remove = (TextView) view.findViewById(R.id.remove);
			Button start = (Button) view.findViewById(R.id.start);
			Button pause = (Button) view.findViewById(R.id.pause);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView update = (TextView) view.findViewById(R.id.update);
			TextView ratio = (TextView) view.findViewById(R.id.ratio);

			// The SDK ratio is shown as a percentage, e.g. 75 becomes "75%".
			ratio.setText(e.ratio + "%");
			ratio.setTextColor(0xff59b042);
			title.setText(e.cityName);
			// When no update is available, the update view is made visible with whatever text the
			// layout gives it.
			if (e.update) {
				update.setText("可更新");
			} else {
				update.setVisibility(View.VISIBLE);
			}
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOfflineMap.remove(e.cityID);
					// Integer.valueOf makes List.remove(Object) remove the matching ID, not the
					// element at index cityID.
					mCityCodes.remove(Integer.valueOf(e.cityID));
					Toast.makeText(MapOfflineActivity.this, "删除 " + e.cityName + " 离线地图",
							Toast.LENGTH_SHORT).show();
					updateView();
				}
			});
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOfflineMap.start(e.cityID);
					Toast.makeText(MapOfflineActivity.this, "开始 " + e.cityName
							+ " 离线地图", Toast.LENGTH_SHORT).show();
					updateView();
				}
			});
			pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mOfflineMap.pause(e.cityID);
					Toast.makeText(MapOfflineActivity.this, "暂停 " + e.cityName
							+ " 离线地图", Toast.LENGTH_SHORT).show();
					updateView();
				}
			});
		}
	}

	class MyOfflineCityBeanAdapter extends BaseAdapter
	{



		/**
		 * Rows at progress 100 are disabled, so finished cities never reach onItemClick.
		 */
		@Override
		public boolean isEnabled(int position) {
			//让已经下载完成的项  失去功能。
			if (mDatas.get(position).getProgress() == 100) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public int getCount()
		{
			return mDatas.size();
		}



		@Override
		public Object getItem(int position)
		{
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The status text is built in two steps: progress picks the base text, color and icon,
			// then the flag appends a status. For example, progress 0 with PAUSE gives "0%等待下载",
			// 40 with DOWNLOADING gives "40%正在下载", and 100 gives "已下载" because the flag becomes
			// NO_STATUS, which the switch leaves without a suffix.
			MapOfflineCityBean cityBean = mDatas.get(position);

			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_map_offline, parent, false);
				holder.cityName = (TextView) convertView
						.findViewById(R.id.id_cityname);
				holder.progress = (TextView) convertView
						.findViewById(R.id.id_progress);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.cityName.setText(cityBean.getCityName());
			String msg=null;
			int progress = cityBean.getProgress();
			Drawable drawable ;

			if(progress == 0)
			{
				msg = "未下载";
				holder.progress.setTextColor(0xffa7a7a7);
				//------------各种图片
				drawable = getResources().getDrawable(R.drawable.icon_offline_list_undownload);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.progress.setCompoundDrawables(null,null,drawable,null);
			}else
			{
				if(progress == 100)
				{    //下载完成 只显示已下载
					// Drawing changes the bean: a finished city's flag is overwritten here.
					cityBean.setFlag(Flag.NO_STATUS);
					msg = "已下载";
					drawable = getResources().getDrawable(R.drawable.icon_offline_list_download);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.progress.setCompoundDrawables(null, null, drawable, null);
					holder.progress.setTextColor(0xff59b042);
				}else
				{
					msg = progress + "%";

					//正在下载
					drawable = getResources().getDrawable(R.drawable.icon_offline_list_download);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.progress.setCompoundDrawables(null, null, drawable, null);
					holder.progress.setTextColor(0xff59b042);
				}

			}

			switch (cityBean.getFlag())
			{
				case PAUSE:
					if(progress == 0){
						msg = progress + "%";
						holder.progress.setTextColor(0xff59b042);
					}
					msg += "等待下载";
					drawable = getResources().getDrawable(R.drawable.icon_offline_list_download);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.progress.setCompoundDrawables(null, null, drawable, null);
					break;
				case DOWNLOADING:
					if (progress == 0){
						msg = progress + "%";
						holder.progress.setTextColor(0xff59b042);
					}
					msg += "正在下载";
					drawable = getResources().getDrawable(R.drawable.icon_offline_list_download);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.progress.setCompoundDrawables(null, null, drawable, null);
					break;
				case CLICK_PAUSE:
					if (progress == 0){
						msg = progress + "%";
						// At progress 0 the grey "未下载" is replaced by "0%" before "已暂停" is
						// appended, so the row never shows both texts.
						holder.progress.setTextColor(0xfff90835);
					}
					msg += "已暂停";
					holder.progress.setTextColor(0xfff90835);
					drawable = getResources().getDrawable(R.drawable.icon_offline_list_pause);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.progress.setCompoundDrawables(null, null, drawable, null);
					break;
			}
			holder.progress.setText(msg);
			return convertView;
		}

		private class ViewHolder
		{
			TextView cityName;
			TextView progress;
		}

	}

	/**
	 * City tab: rebuilds mDatas from the SDK, shows the city layout and highlights this button.
	 */
	private View.OnClickListener btn_clbutton_Listener = new View.OnClickListener(){
		public void onClick(View v){
			updateCityListView();
			LinearLayout cl = (LinearLayout) findViewById(R.id.citylist_layout);
			LinearLayout localm = (LinearLayout) findViewById(R.id.localmap_layout);
			localm.setVisibility(View.GONE);
			cl.setVisibility(View.VISIBLE);
			//按钮变色
			clButton1.setTextColor(0xff59b042);
			Drawable drawableleft = getResources().getDrawable(R.drawable.icon_select_city);
			drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
			clButton1.setCompoundDrawables(drawableleft, null, null, null);

			localButton1.setTextColor(0xffffffff);
			Drawable drawableright = getResources().getDrawable(R.drawable.icon_notselect_city);
			drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
			localButton1.setCompoundDrawables(drawableright, null, null, null);
		}
    };

	/**
	 * Local tab: reloads localMapList, shows the local-map layout and swaps both buttons' colors
	 * and icons.
	 */
	private View.OnClickListener btn_localButton_Listener = new View.OnClickListener(){
		public void onClick(View v){
			updateView();
			LinearLayout cl = (LinearLayout) findViewById(R.id.citylist_layout);
			LinearLayout localm = (LinearLayout) findViewById(R.id.localmap_layout);
			localm.setVisibility(View.VISIBLE);
			cl.setVisibility(View.GONE);
			//---改变按钮样式
			localButton1.setTextColor(0xff59b042);
			clButton1.setTextColor(0xffffffff);
			Drawable drawableleft = getResources().getDrawable(R.drawable.icon_offline_city);
			drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
			clButton1.setCompoundDrawables(drawableleft, null, null, null);
			//---改变按钮样式 下载图标
			localButton1.setTextColor(0xff59b042);
			Drawable drawableRight = getResources().getDrawable(R.drawable.icon_offline_download);
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
			localButton1.setCompoundDrawables(drawableRight, null, null, null);
		}
	};
	//按“返回键”结束活动
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns false for every key, including back after finish, so other keys are left to
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
        }
		return false;
    }
}
