/*
 * Binds a list of chat records to rows that show the other party's avatar, nickname, last time and
 * an alert badge. getView reuses a cached ViewHolder per row view, looks up the profile through
 * UserInfoDBManager, and fills the row, using the image loader and options inherited from
 * ParentAdapter. The avatar is tagged with the row's uin so the shared click listener can tell
 * which user was tapped. It is also tagged with the last loaded URL so a recycled view only
 * reloads when the picture actually changes.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.UserInfoDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.DBChatModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBUserInfoModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.List;

public class TraceAdapter extends ParentAdapter{
	
	private LayoutInflater mInflater;
	
	private OnClickListener click;
	private List<DBChatModel> list;
	private UserInfoDBManager mUserInfoDBManager;
	
	/**
	 * The list is kept by reference, so rows reflect whatever the caller later puts in it once the
	 * adapter is notified; the single click listener is shared by every row's avatar.
	 */
	public TraceAdapter(Activity context,List<DBChatModel> list,UserInfoDBManager mUserInfoDBManager,OnClickListener click) {
		super(context);
		this.mInflater = LayoutInflater.from(context);
		this.click=click;
		this.mUserInfoDBManager=mUserInfoDBManager;
		this.list=list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder caches the child views so findViewById runs only when a row view is first
			// inflated, not on every scroll.
			convertView = mInflater.inflate(R.layout.item_trace_list_view, null);
			holder.name_txt=(TextView) convertView.findViewById(R.id.name_txt);
			holder.content_txt=(TextView) convertView.findViewById(R.id.content_txt);
			holder.warn_num_txt=(TextView) convertView.findViewById(R.id.warn_num_txt);
			
			holder.avatar_img = (ImageView) convertView.findViewById(R.id.avatar_img);
			// The listener is attached once per inflated view; it tells rows apart only through
			// the common_uin tag set during binding.
			holder.avatar_img.setOnClickListener(click);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The profile is looked up by the row's uin, scoped to the logged-in user's uin. When no
		// record is found (yet), the row shows no name and the default avatar.
		DBUserInfoModel user=mUserInfoDBManager.queryUserInfoByUin(list.get(position).uin,ConfigUtil.getUserInfo(context).uin);
	    if(user!=null){
	    	// The uin tag is rewritten on every bind because a recycled view still carries the uin
	    	// of the row it showed before.
	    	holder.avatar_img.setTag(R.id.common_uin,user.uin);
	    	if(user!=null){
				holder.name_txt.setText(user.nick_name);
				// pic_url remembers which URL this ImageView last loaded: a view recycled from a
				// row with logo u1 to another row with u1 skips the request, while u2 triggers a
				// load and a new tag.
				if(holder.avatar_img.getTag(R.id.pic_url)==null||!holder.avatar_img.getTag(R.id.pic_url).equals(user.logo_url)){
					mImageLoader.displayImage(user.logo_url, holder.avatar_img,options_img);
					holder.avatar_img.setTag(R.id.pic_url,user.logo_url);
				}
			}
	    }else{
	    	holder.avatar_img.setTag(R.id.common_uin,list.get(position).uin);
	    	holder.name_txt.setText("");
	    	mImageLoader.displayImage(null, holder.avatar_img,options_img);
	    	// Clearing the tag makes sure the next user with a logo shown in this view is loaded
	    	// rather than matched against a stale URL.
	    	holder.avatar_img.setTag(R.id.pic_url,null);
	    }
			holder.content_txt.setText(ConfigUtil.todayYesterdayAndMore(list.get(position).time));
			holder.warn_num_txt.setText(list.get(position).alertcount+"");
			// The count text is always set, but the badge is visible only for a count above zero.
			if(list.get(position).alertcount>0){
				holder.warn_num_txt.setVisibility(View.VISIBLE);
			}
			else{
				holder.warn_num_txt.setVisibility(View.GONE);
			}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView avatar_img;
		TextView name_txt,content_txt,warn_num_txt;
	}

}
