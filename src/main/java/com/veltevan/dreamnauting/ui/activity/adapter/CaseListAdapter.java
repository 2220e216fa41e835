/*
 * Fills a list with two kinds of rows from CaseAlarmModel items. Rows with is_sub == -1 are header
 * lines showing only the title. All other rows show a subscription entry: new-message marker,
 * title, time, a subscribe/unsubscribe button, the subscriber count and up to two avatars. The
 * avatars and the button share one caller-supplied click listener, and the listener tells rows
 * apart by the views' tags. The adapter keeps the caller's list reference, so counts and rows
 * follow that list.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.List;

public class CaseListAdapter extends ParentAdapter {
	private LayoutInflater mInflater; 
	private List<CaseAlarmModel>list;
	private View.OnClickListener click;
	public CaseListAdapter(Activity context,List<CaseAlarmModel>list,View.OnClickListener click){
		super(context);
		 mInflater = LayoutInflater.from(context);
		 this.click=click;
		 this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model, so callers needing the item must index their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View type ids must lie in 0..getViewTypeCount()-1, here 0 and 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	@Override
	public int getItemViewType(int position) {
		// is_sub -1 marks a header row; any other value is a subscription row.
		return (list.get(position).is_sub==-1? TYPE_1 : TYPE_2);
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder_line mViewHolder_line = null;
		int type = getItemViewType(position);
		// Because the item view type is reported, a recycled convertView always comes from a row
		// of the same type, so the tag casts below match.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.layout_has_sub_line_view, null);
				mViewHolder_line = new ViewHolder_line();
				mViewHolder_line.line_name_txt = (TextView) convertView.findViewById(R.id.sub_name_txt);
				convertView.setTag(mViewHolder_line);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.item_sub_list_view, null);
				holder = new ViewHolder();
				holder.sub_view=convertView.findViewById(R.id.sub_view);
				holder.name_txt = (TextView)convertView.findViewById(R.id.name_txt);
				holder.time_txt = (TextView)convertView.findViewById(R.id.time_txt);
				holder.sub_txt = (TextView)convertView.findViewById(R.id.sub_txt);
				holder.num_txt = (TextView)convertView.findViewById(R.id.num_txt);
				holder.warn_img=(ImageView)convertView.findViewById(R.id.warn_img);
				holder.avatar_img01 = (ImageView) convertView.findViewById(R.id.avatar_img01);
				holder.avatar_img02 = (ImageView) convertView.findViewById(R.id.avatar_img02);
				// Listeners are attached once, at inflation; per-row data reaches them through the
				// tags set in the bind step.
				holder.avatar_img01.setOnClickListener(click);
				holder.avatar_img02.setOnClickListener(click);
				holder.sub_txt.setOnClickListener(click);
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				mViewHolder_line  = (ViewHolder_line) convertView.getTag();
				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				break;
			}
		}
		CaseAlarmModel model=list.get(position);
		switch (type) {
		case TYPE_1:
			mViewHolder_line.line_name_txt.setText(model.title);
			break;
		case TYPE_2:
			if(model.has_new_msg){
				holder.warn_img.setVisibility(View.VISIBLE);
			}else{
				holder.warn_img.setVisibility(View.GONE);
			}
			holder.name_txt.setText(model.title);
			holder.time_txt.setText(ConfigUtil.formatHH_MM(model.timestamp));
			// Only 0 counts as not subscribed. For id 42 the button tag becomes "0,42"
			// (subscribe), or "1,42" for any other non-header value (unsubscribe).
			if(model.is_sub==0){
				holder.sub_txt.setText("订阅");
				holder.sub_txt.setTag("0,"+model.id);
				holder.sub_txt.setBackgroundResource(R.drawable.btn_green_g_drawable);
			}else{
				holder.sub_txt.setText("退订");
				holder.sub_txt.setTag("1,"+model.id);
				holder.sub_txt.setBackgroundResource(R.drawable.btn_red_drawable);
			}
			// For subscribe_num 5 the text reads "等5人加入".
			holder.num_txt.setText("等"+model.subscribe_num+"人加入");
			if(ConfigUtil.isEmpty(model.sub_list))
				holder.sub_view.setVisibility(View.GONE);
			else{
				holder.sub_view.setVisibility(View.VISIBLE);
				// 头像地址未变时不重复加载
				if (holder.avatar_img02.getTag() == null
						|| !((UserInfoModel) holder.avatar_img02.getTag()).logo_url.equals(model.sub_list.get(0).logo_url)) {
					mImageLoader.displayImage(model.sub_list.get(0).logo_url,
							holder.avatar_img02, options);
					holder.avatar_img02.setTag(model.sub_list.get(0));
				}
				// avatar_img02 shows the first subscriber. avatar_img01 is shown only when there
				// are at least two, and hidden otherwise. Each avatar's tag survives recycling,
				// which lets the logo_url check skip reloading.
				if(model.sub_list.size()>1){
					if (holder.avatar_img01.getTag() == null
							|| !((UserInfoModel) holder.avatar_img01.getTag()).logo_url.equals(model.sub_list.get(1).logo_url)) {
						mImageLoader.displayImage(model.sub_list.get(1).logo_url,
								holder.avatar_img01, options);
						holder.avatar_img01.setTag(model.sub_list.get(1));
					}
					holder.avatar_img01.setVisibility(View.VISIBLE);
				}else
					holder.avatar_img01.setVisibility(View.GONE);
			}
			break;
		}
		
		return convertView;
	}
	
	private class ViewHolder_line {
		TextView line_name_txt;
	}
	private class ViewHolder {
		View sub_view;
		ImageView avatar_img01;
		ImageView avatar_img02;
		ImageView warn_img;
		TextView name_txt;
		TextView time_txt;
		TextView sub_txt;
		TextView num_txt;
	}
}
