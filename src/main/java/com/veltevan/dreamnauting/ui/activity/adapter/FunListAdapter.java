/*
 * Shows a list of FunModel entries as rows with the nickname plus a full-width colon, the content
 * and a formatted time. Rows are inflated once and reused through a view holder kept in the row's
 * tag. The list is held by reference, so getCount and getView always reflect its current contents.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.FunModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.List;

public class FunListAdapter extends ParentAdapter {
	private LayoutInflater mInflater;
	private View.OnClickListener click;
	private List<FunModel> list;

	public FunListAdapter(Activity context, List<FunModel> list,View.OnClickListener click) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.click = click;
		this.list =list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the FunModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Looks up the three text views only for a newly inflated row; recycled rows take them
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_comment_list_view,null);
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.comment_txt = (TextView) convertView.findViewById(R.id.comment_txt);
			holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		FunModel model=list.get(position);	
		// Appends a full-width colon so the name reads as a label for the content.
		holder.name_txt.setText(model.nick_name+"：");
		holder.comment_txt.setText(model.content);
		// The raw create_time goes through ConfigUtil for display.
		holder.time_txt.setText(ConfigUtil.todayYesterdayAndMore(model.create_time));
		return convertView;
	}

	private class ViewHolder {
		TextView name_txt,comment_txt,time_txt;
	}
	

}
