/*
 * Lets the user pick a place to attach, from the current position and the nearby points of
 * interest, and hands the choice back to the calling screen. A pull-to-refresh, or the first
 * content load, calls getData, which asks for a location update. onLocationChanged rebuilds
 * loc_list, refreshes the adapter through locDo and stops updates after one fix, so each refresh
 * yields a single result. Tapping a row marks it selected and stores its name and converted
 * coordinates in place, mLatitude and mLongitude. The "确定" button returns these three values as
 * the result.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.LocModel;
import com.veltevan.dreamnauting.ui.activity.adapter.LocListAdapter;
import com.veltevan.dreamnauting.ui.widget.XListView;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置activity
 */

public class LocActivity extends BaseActivity{
	
	LocListAdapter mLocListAdapter;
	/**
	 * Stays empty until a row is tapped, so confirming without a tap returns an empty place with
	 * the raw fix coordinates.
	 */
	private String place = "";
	
	private List<LocModel> loc_list = new ArrayList<LocModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_loc, R.string.title_loc);
	}
	
	@Override
	protected void initWidget(){
		super.initWidget();
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled, because one location fix supplies the whole list and
		// there are no further pages to load.
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(this);
		mLocListAdapter = new LocListAdapter(context,loc_list,this);
		xlistview.setAdapter(mLocListAdapter);
	}
	
	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		right_txt.setText("确定");
		right_txt.setVisibility(View.VISIBLE);
		// Starts a location request at once, so the list fills without a manual pull.
		getData();
	}
	
	@Override
	protected void locDo() {
		super.locDo();
		mLocListAdapter.notifyDataSetChanged();
		onLoad();
	}
	
	@Override
	protected void locErrDo() {
		super.locErrDo();
		ConfigUtil.showToastCenter(context,"定位失败，请检查GPS是否开启");
		onLoad();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		getData();
	}
	
	private void getData(){
		// When location is unavailable the refresh indicator is still stopped through onLoad, so
		// the pull gesture never stays spinning.
		if(ConfigUtil.isOPen(context)){
			request.setRequestLevel(4);
			TencentLocationManager.getInstance(context) .requestLocationUpdates(request, this);
		}else{
			ConfigUtil.showToastCenter(context,"定位失败，请检查GPS是否开启");
			onLoad();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_txt:
			Bundle mBundle = new Bundle();
			mBundle.putDouble("lng", mLongitude);
			mBundle.putDouble("lat", mLatitude);
			mBundle.putString("place", place);
			ConfigUtil.goResultActivtiy(context, RESULT_OK, mBundle);
			break;
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		// Clears every flag first, so exactly one row shows as selected.
		for(LocModel model:loc_list){
			model.is_select = false;
		}
		// position-1 maps the clicked row to loc_list; position 1 selects the first entry, the
		// "不显示位置" item.
		loc_list.get(position-1).is_select = true;
		mLocListAdapter.notifyDataSetChanged();
		 place = loc_list.get(position-1).poi_place;
		 // The conversion result is read as "latitude-longitude": index 0 becomes mLatitude and
		 // index 1 becomes mLongitude.
		 String[] bd = ConfigUtil.Convert_GCJ02_To_BD09(loc_list.get(position-1).mLatitude, loc_list.get(position-1).mLongitude).split("-");
		 mLatitude = Double.valueOf(bd[0]);
		 mLongitude = Double.valueOf(bd[1]);
	}
	 
	 
	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int error,
			String reason) {
		if (error == tencentLocation.ERROR_OK) {// 定位成功
			//获取纬度和经度
			mLatitude = tencentLocation.getLatitude();
			mLongitude = tencentLocation.getLongitude();
			loc_list.clear();
			// The first entry has an empty address, carries the fix's own coordinates and starts
			// selected, so it is the default choice.
			loc_list.add(new LocModel("不显示位置", "", mLatitude, mLongitude, true));
			for (int i = 0; i < tencentLocation.getPoiList().size(); i++) {
				loc_list.add(new LocModel(tencentLocation.getPoiList().get(i).getName(), tencentLocation.getPoiList().get(i).getAddress(), tencentLocation.getPoiList().get(i).getLatitude(), tencentLocation.getPoiList().get(i).getLongitude(), false));
			}
			locDo();
			// Removing updates after the first successful fix makes each request single-shot; the
			// error branch below does not remove them.
			TencentLocationManager.getInstance(context).removeUpdates(this);
			return;
		} else {
			locErrDo();
			return;
		}
	 }
	 
}
