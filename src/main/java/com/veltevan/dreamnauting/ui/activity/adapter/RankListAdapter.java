/*
 * Shows a ranking list with two row layouts: user rows for entries of type 1 or 2, and a load-more
 * row for any other type. A user row shows the avatar, gender, rank number, name, level and
 * consecutive sign-in count, plus an option button. The button's label and color depend on the
 * type and on whether fun_content is set, and it is hidden on the viewer's own row. The caller's
 * click listener goes on the avatar (tagged with the user's uin), the option button and the
 * load-more text (both tagged with the position).
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.RankInfoModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.List;

public class RankListAdapter extends ParentAdapter {
	/**
	 * Not set by the constructor, so it stays 0 until the caller assigns it; a row whose uin
	 * matches is marked as the viewer's own.
	 */
	public int uin;
	private LayoutInflater mInflater;
	private View.OnClickListener click;
	private List<RankInfoModel> list;
	/**
	 * View type ids must lie in 0 to getViewTypeCount()-1, which is why they are 0 and 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	public RankListAdapter(Activity context, List<RankInfoModel> list,View.OnClickListener click) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.click = click;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public int getItemViewType(int position) {
		int type = list.get(position).type;
		// For example, type 2 maps to TYPE_1 (a user row) and type -1 maps to TYPE_2 (a load-more
		// row).
		return type == 1 || type == 2 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the list view recycle a row only into the same layout, so the holder
		// casts below match the tag.
		return 2;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_rank_list_view,
						null);
				holder.avatar_img = (ImageView) convertView
						.findViewById(R.id.avatar_img);
				holder.avatar_img.setOnClickListener(click);
				holder.gender_img = (ImageView) convertView
						.findViewById(R.id.gender_img);
				holder.no_txt = (TextView) convertView.findViewById(R.id.no_txt);
				holder.name_txt = (TextView) convertView
						.findViewById(R.id.name_txt);
				holder.level_txt = (TextView) convertView.findViewById(R.id.level_txt);
				holder.num_signin_txt = (TextView) convertView
						.findViewById(R.id.num_signin_txt);
				holder.option_txt = (TextView) convertView
						.findViewById(R.id.option_txt);
				holder.option_txt.setOnClickListener(click);
				convertView.setTag(holder);
				break;
			case TYPE_2:
				holder2 = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.item_load_more, null);
				holder2.txt = (TextView) convertView.findViewById(R.id.txt);
				holder2.txt.setOnClickListener(click);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1: 
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		RankInfoModel model = list.get(position);
		switch (type) {
		case TYPE_1:
			// The avatar carries the user's uin and the option button carries the row position,
			// for the caller's listener.
			holder.avatar_img.setTag(model.mUserInfoModel.uin);
			holder.option_txt.setTag(position);

			mImageLoader.displayImage(model.mUserInfoModel.logo_url,
					holder.avatar_img, options_img);
			if (model.mUserInfoModel.gender == 1) {
				holder.gender_img.setImageResource(R.drawable.ic_mail_small);
			} else
				holder.gender_img.setImageResource(R.drawable.ic_femail_small);

			// Type 1 and type 2 get different two-line labels and opposite color rules: type 1 is
			// orange when fun_content is set, type 2 when it is empty, and gray otherwise.
			if (model.type == 1) {
				holder.option_txt.setText("查看\n嘲笑");
				if (!ConfigUtil.isEmpty(model.fun_content))
					holder.option_txt.setBackgroundColor(context.getResources().getColor(R.color.orange));
				else 
					holder.option_txt.setBackgroundColor(context.getResources().getColor(R.color.gray));
			} else if (model.type == 2) {
				holder.option_txt.setText("发送\n嘲笑");
				if (ConfigUtil.isEmpty(model.fun_content))
					holder.option_txt.setBackgroundColor(context.getResources().getColor(R.color.orange));
				else 
					holder.option_txt.setBackgroundColor(context.getResources().getColor(R.color.gray));
			}

			holder.no_txt.setText(model.mUserInfoModel.mUserInfoSignModel.recnt_rank + "");
			
			// The viewer's own row gets a red rank badge and no option button; every other row
			// gets green and a visible button.
			if(uin==model.mUserInfoModel.uin){
				holder.no_txt.setBackgroundColor(context.getResources().getColor(R.color.red));
				holder.option_txt.setVisibility(View.GONE);
			}else{
				holder.option_txt.setVisibility(View.VISIBLE);
				holder.no_txt.setBackgroundColor(context.getResources().getColor(R.color.green));
			}
			
			holder.name_txt.setText(model.mUserInfoModel.nick_name);
			holder.level_txt.setText("Lv."+model.mUserInfoModel.level);
			holder.num_signin_txt.setText("连续签到："
					+ model.mUserInfoModel.mUserInfoSignModel.cumu_num);
			break;
		case TYPE_2:
			holder2.txt.setTag(position);
			// A type of -1 shows one prompt text; any other type on this layout shows the other.
			if (model.type == -1)
				holder2.txt.setText("点击显示更多比你早起的人...");
			else
				holder2.txt.setText("点击嘲笑更多比你晚起的人...");
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		TextView no_txt, name_txt, num_signin_txt, level_txt, option_txt;
		ImageView avatar_img, gender_img;
	}

	private class ViewHolder2 {
		TextView txt;
	}
}
