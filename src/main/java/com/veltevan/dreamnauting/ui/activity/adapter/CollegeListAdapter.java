/*
 * Shows a list of strings with one text row each, and relies on ParentAdapter for the page
 * reference.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;

import java.util.List;

/**
 * 选择列表对话框（学校、学院、入学年份）的一行文字
 */
public class CollegeListAdapter extends ParentAdapter {
	private LayoutInflater mInflater;
	private List<String> list;

	public CollegeListAdapter(Activity context, List<String> list, View.OnClickListener click) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are never asked for a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its inflated layout and only its text is replaced; inflating
			// with a null parent drops the XML root's layout_* attributes.
			convertView = mInflater.inflate(R.layout.item_college_list, null);
		}
		((TextView) convertView.findViewById(R.id.name_txt)).setText(list.get(position));
		return convertView;
	}
}
