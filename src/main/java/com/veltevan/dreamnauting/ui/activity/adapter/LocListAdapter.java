/*
 * Lists location choices, each showing its poi_place with a checkmark when the entry's is_select
 * flag is set. Selection state lives in the LocModel objects themselves, so the caller changes
 * is_select and refreshes the adapter to move the checkmark. Rows reuse a view holder kept in the
 * row's tag.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.LocModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.List;

public class LocListAdapter extends ParentAdapter{
	private LayoutInflater mInflater;
	private View.OnClickListener click;
	private List<LocModel> loc_list;
	public int comment_num;

	public LocListAdapter(Activity context, List<LocModel> loc_list,
			View.OnClickListener click) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.click = click;
		this.loc_list = loc_list;
	}

	@Override
	public int getCount() {
		// Reports zero rows whenever ConfigUtil.isEmpty holds for the list, so list.size() is only
		// called otherwise.
		return ConfigUtil.isEmpty(loc_list) ? 0 : loc_list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; callers index their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The checkmark and text views are found only for a newly inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_loc, null);
			holder.ic_place_gou = (ImageView) convertView
					.findViewById(R.id.ic_place_gou);
			holder.loc_txt = (TextView) convertView.findViewById(R.id.loc_txt);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();	
		LocModel model = loc_list.get(position);	
		holder.loc_txt.setText(model.poi_place);		
		// Read fresh on every bind, so a recycled row never keeps another entry's checkmark.
		if (model.is_select) {
			// Invisible keeps the checkmark's space, so the text does not shift between selected and unselected rows.
			holder.ic_place_gou.setVisibility(View.VISIBLE);
		} else
			holder.ic_place_gou.setVisibility(View.INVISIBLE);
		return convertView;
	}

	private class ViewHolder {
		TextView loc_txt;
		ImageView ic_place_gou;
	}
}
