/*
 * Lets the user choose one of the fixed tones in ring_array. The list checks the chosen row, and
 * tapping a row starts a preview through the "play_music_service" action. The "确定" text in the
 * title bar returns the choice to the caller as the extras "ring" and "ring_name". The starting
 * choice comes from the current user's stored alarm, or is 0 when there is none, and the preview
 * service is stopped when the screen is destroyed.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;

/**
 * 铃声设置
 */
public class RingtonesActivity extends BaseActivity {

	private ListView list_ringtone;
	// 铃声列表
	public static final String[] ring_array = {"吉大校歌茉莉花版","超级玛丽咆哮版", "Violin of Blank Space"};
	private RingAdapter mRingAdapter;
	/**
	 * Selected index into ring_array; getView reads it to place the check mark, and onClick reads
	 * it to build the result.
	 */
	int sel_p;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_ringtones, R.string.title_ringtones_settings);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		right_txt.setText("确定");
		right_txt.setVisibility(View.VISIBLE);
		list_ringtone = (ListView)findViewById(R.id.list_ringtone);
		// The stored ringtone must fall within ring_array's range, because the confirm click
		// indexes the array with it.
		if(mgr_alarm.getAlarm(user.uin)!=null)
			sel_p = mgr_alarm.getAlarm(user.uin).ringtone;
		mRingAdapter = new RingAdapter();
		list_ringtone.setAdapter(mRingAdapter);
		list_ringtone.setOnItemClickListener(this);
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_txt:
			Intent i = new Intent();
			// For example, choosing the third row returns ring 2 and ring_name "Violin of Blank
			// Space".
			i.putExtra("ring", sel_p);
			i.putExtra("ring_name", ring_array[sel_p]);
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		sel_p = position;
		Intent i = new Intent("play_music_service").setPackage(getPackageName());
		Bundle b = new Bundle();
		// The list position is sent as the tone index, so the service's tone order has to match
		// ring_array.
		b.putInt("index", position);
		b.putBoolean("turn_on", true);
		i.putExtras(b);
		context.startService(i);
		// Redraws the rows so the check mark moves to the tapped row.
		mRingAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent i = new Intent("play_music_service").setPackage(getPackageName());
		stopService(i);
	}
	
	
	/**
	 * One row per entry of ring_array; getItem and getItemId both return the position itself.
	 */
	class RingAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public RingAdapter(){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return ring_array.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_ringtone, null);
				holder.ring_name_txt = (TextView)convertView.findViewById(R.id.ring_name_txt);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.ring_name_txt.setText(ring_array[position]);
			// Both branches set the drawable, so a recycled row never keeps a check mark from its
			// earlier position.
			if(sel_p == position){
				holder.ring_name_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.check_gou), null);
			}else{
				holder.ring_name_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			return convertView;
		}
		private class ViewHolder{
			TextView ring_name_txt;
		}
	}
}
