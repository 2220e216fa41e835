/*
 * Renders a feed list in two row layouts, picked per item by whether the feed's uin matches the
 * logged-in user's uin. getView inflates and caches one ViewHolder per layout, then binds content,
 * place, time, counts, avatar, an optional image and an inline list of reply rows rebuilt on every
 * bind. Positions and uins are stored as view tags so that the listener passed in (counts, image,
 * avatar, reply rows) and this adapter's own onClick (reply names, open_txt) know what was tapped.
 * Reply names open MemberHomeActivity for the tagged uin.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.DBFeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBReplyModel;
import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;
import com.veltevan.dreamnauting.ui.activity.MemberHomeActivity;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.List;

public class TraceListAdapter extends ParentAdapter implements OnClickListener{
	
	private LayoutInflater mInflater;
	
	private OnClickListener click;
	private List<DBFeedModel> list;
	/**
	 * ListView requires view types to run from 0 to getViewTypeCount() - 1, so these two values
	 * must stay 0 and 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	
	public TraceListAdapter(Activity context,List<DBFeedModel> list,OnClickListener click) {
		super(context);
		this.mInflater = LayoutInflater.from(context);
		this.click=click;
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
	// feeds of the logged-in user use the left layout, all others the right one
	@Override
	public int getItemViewType(int position) {
		return list.get(position).uin==ConfigUtil.getUserInfo(context).uin?TYPE_1:TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		// Declaring two types makes the list recycle a row view only into rows of the same type,
		// which is why the getTag casts below always find a holder from the matching layout.
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Only the holder for the current type is assigned in a call; the other stays null and is
		// never touched in that call.
		ViewHolder holder1=null;
		ViewHolder holder2=null;
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.item_left_dynamic_view, null);
				holder1 = new ViewHolder();
				holder1.content_txt=(TextView) convertView.findViewById(R.id.content_txt);
				holder1.place_txt=(TextView) convertView.findViewById(R.id.place_txt);
				holder1.time_txt=(TextView) convertView.findViewById(R.id.time_txt);
				holder1.comment_num_txt=(TextView) convertView.findViewById(R.id.comment_num_txt);
				holder1.fav_num_txt=(TextView) convertView.findViewById(R.id.fav_num_txt);
				// Count views, image and avatar report to the outside listener, while open_txt
				// reports to this adapter; which item was hit is carried by the position tags set
				// at bind time.
				holder1.comment_num_txt.setOnClickListener(click);
				holder1.fav_num_txt.setOnClickListener(click);
				holder1.open_txt=(TextView) convertView.findViewById(R.id.open_txt);
				holder1.avatar_img = (ImageView) convertView.findViewById(R.id.avatar_img);
				holder1.conmment_view=(ViewGroup) convertView.findViewById(R.id.conmment_view);
				holder1.img= (ImageView) convertView.findViewById(R.id.img);
				holder1.img.setOnClickListener(click);
				holder1.avatar_img.setOnClickListener(click);
				holder1.open_txt.setOnClickListener(this);
				convertView.setTag(holder1);
				break;
			case TYPE_2:		
				convertView = mInflater.inflate(R.layout.item_right_dynamic_view, null);
				holder2 = new ViewHolder();
				holder2.content_txt=(TextView) convertView.findViewById(R.id.content_txt);
				holder2.place_txt=(TextView) convertView.findViewById(R.id.place_txt);
				holder2.time_txt=(TextView) convertView.findViewById(R.id.time_txt);
				holder2.comment_num_txt=(TextView) convertView.findViewById(R.id.comment_num_txt);
				holder2.fav_num_txt=(TextView) convertView.findViewById(R.id.fav_num_txt);
				holder2.comment_num_txt.setOnClickListener(click);
				holder2.fav_num_txt.setOnClickListener(click);
				holder2.open_txt=(TextView) convertView.findViewById(R.id.open_txt);
				holder2.avatar_img = (ImageView) convertView.findViewById(R.id.avatar_img);
				holder2.conmment_view=(ViewGroup) convertView.findViewById(R.id.conmment_view);
				holder2.img= (ImageView) convertView.findViewById(R.id.img);
				holder2.img.setOnClickListener(click);
				holder2.avatar_img.setOnClickListener(click);
				holder2.open_txt.setOnClickListener(this);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case TYPE_1:
			// Position tags are refreshed on every bind because a recycled view may have been
			// bound to another position before.
			holder1.open_txt.setTag(position);
			holder1.comment_num_txt.setTag(position);
			holder1.fav_num_txt.setTag(position);
			// Reply rows are added anew on each bind, so the old ones must be removed or replies
			// from an earlier feed would pile up in this view.
			holder1.conmment_view.removeAllViews();
			FeedModel model=list.get(position).mFeedModel;
			holder1.content_txt.setText(model.content);
			holder1.comment_num_txt.setText(model.cmt_num+"");
			holder1.fav_num_txt.setText(model.agree_num+"");
			// Place text is only set when shown; an empty place hides the view instead.
			if(ConfigUtil.isEmpty(model.place)){
				holder1.place_txt.setVisibility(View.GONE);
			}
			else{
				holder1.place_txt.setText(model.place);
				holder1.place_txt.setVisibility(View.VISIBLE);
			}
			
			holder1.time_txt.setText(ConfigUtil.todayYesterdayAndMore(model.create_time));
			// The avatar tag holds the position last loaded into this view, and that feed's logo
			// URL is compared with the current one, reading whatever feed now sits at the stored
			// index. Example: a view last loaded at position 3 and now bound to 7 with the same
			// URL skips the load and only sets visibility from the URL's emptiness; a different
			// URL loads, shows the view and retags it with 7.
			if(holder1.avatar_img.getTag()==null||!list.get((Integer)holder1.avatar_img.getTag()).mFeedModel.mUserInfoModel.logo_url.equals(model.mUserInfoModel.logo_url)){
				mImageLoader.displayImage(model.mUserInfoModel.logo_url, holder1.avatar_img,options_img);
				holder1.avatar_img.setVisibility(View.VISIBLE);
				holder1.avatar_img.setTag(position);
			}
			else{
				if(ConfigUtil.isEmpty(model.mUserInfoModel.logo_url)){
					holder1.avatar_img.setVisibility(View.GONE);
				}else {
					holder1.avatar_img.setVisibility(View.VISIBLE);
				}
			}
			
			// Same scheme for the feed picture, except that an empty URL hides the view instead of
			// loading; the tag is updated in both cases.
			if(holder1.img.getTag()==null||!list.get((Integer)holder1.img.getTag()).mFeedModel.url.equals(model.url)){
				if(ConfigUtil.isEmpty(model.url)){
					holder1.img.setVisibility(View.GONE);
				}else {
					holder1.img.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(model.url, holder1.img,options_img);
				}
				holder1.img.setTag(position);
				
			}
			else{
				if(ConfigUtil.isEmpty(model.url)){
					holder1.img.setVisibility(View.GONE);
				}else {
					holder1.img.setVisibility(View.VISIBLE);
				}
			}
			
			// Each reply gets a freshly inflated row, so reply views are not recycled and their
			// fields start from the layout's defaults.
			for(int i=0;i<list.get(position).reply_list.size();i++){
				DBReplyModel c_model=list.get(position).reply_list.get(i);
				View comment_view=mInflater.inflate(R.layout.item_comment_view, null);
				TextView from_name_txt=(TextView) comment_view.findViewById(R.id.from_name_txt);
				from_name_txt.setOnClickListener(this);
				TextView reply_txt=(TextView) comment_view.findViewById(R.id.reply_txt);
				TextView to_name_txt=(TextView) comment_view.findViewById(R.id.to_name_txt);
				to_name_txt.setOnClickListener(this);
				TextView comment_txt=(TextView) comment_view.findViewById(R.id.comment_txt);
				// The author's uin goes on the name so onClick can open that member's home page.
				from_name_txt.setTag(c_model.uin);
				// A reply is shown as "author reply target: text" only when it has a target
				// nickname and the target is another user; otherwise it is "author: text" with the
				// reply label hidden. Example: uin 5 answering uin 9 shows two names, while 5
				// answering 5 shows one.
				if(!ConfigUtil.isEmpty(c_model.reply_nick_name)&&c_model.uin!=c_model.reply_uin){
					to_name_txt.setTag(c_model.reply_uin);
					from_name_txt.setText(c_model.nick_name);
					to_name_txt.setText(c_model.reply_nick_name+"：");
					reply_txt.setVisibility(View.VISIBLE);
					comment_txt.setText(c_model.content);
				}
				else{
					from_name_txt.setText(c_model.nick_name+"：");
					reply_txt.setVisibility(View.GONE);
					comment_txt.setText(c_model.content);
				}
				// The whole reply row goes to the outside listener and carries the reply model and
				// the feed position under keyed tags, so it does not clash with the untyped tags
				// used elsewhere.
				comment_view.setOnClickListener(click);
				comment_view.setTag(R.id.c_model, c_model);
				comment_view.setTag(R.id.feed_position, position);
				comment_view.setId(123);
				holder1.conmment_view.addView(comment_view);
			}
			// The icon set follows the user's theme and is reapplied on every bind, because a
			// recycled view keeps the drawables it had before.
			if(ConfigUtil.getUserInfo(context).mUserInfoSettingsModel.theme==Config.BLACK){
				holder1.comment_num_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_comment_black), null);
				holder1.fav_num_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_fav_black_n), null);
			}
			else{
				holder1.comment_num_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_comment), null);
				holder1.fav_num_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_fav_n), null);
			}	
			break;
		case TYPE_2:
			// This branch repeats the TYPE_1 binding on the right-hand layout, so any change to
			// binding has to be made in both branches.
			holder2.open_txt.setTag(position);
			holder2.comment_num_txt.setTag(position);
			holder2.fav_num_txt.setTag(position);
			holder2.conmment_view.removeAllViews();
			FeedModel model1=list.get(position).mFeedModel;
			holder2.content_txt.setText(model1.content);
			holder2.comment_num_txt.setText(model1.cmt_num+"");
			holder2.fav_num_txt.setText(model1.agree_num+"");
			if(ConfigUtil.isEmpty(model1.place)){
				holder2.place_txt.setVisibility(View.GONE);
			}
			else{
				holder2.place_txt.setText(model1.place);
				holder2.place_txt.setVisibility(View.VISIBLE);
			}
			holder2.time_txt.setText(ConfigUtil.todayYesterdayAndMore(model1.create_time));
			// Avatar reload check as in the left layout: the stored position's logo URL is
			// compared with this feed's.
			if(holder2.avatar_img.getTag()==null||!list.get((Integer)holder2.avatar_img.getTag()).mFeedModel.mUserInfoModel.logo_url.equals(model1.mUserInfoModel.logo_url)){
				mImageLoader.displayImage(model1.mUserInfoModel.logo_url, holder2.avatar_img,options_img);
				holder2.avatar_img.setVisibility(View.VISIBLE);
				holder2.avatar_img.setTag(position);
			}
			else{
				if(ConfigUtil.isEmpty(model1.mUserInfoModel.logo_url)){
					holder2.avatar_img.setVisibility(View.GONE);
				}else {
					holder2.avatar_img.setVisibility(View.VISIBLE);
				}
			}
			
			if(holder2.img.getTag()==null||!list.get((Integer)holder2.img.getTag()).mFeedModel.url.equals(model1.url)){
				if(ConfigUtil.isEmpty(model1.url)){
					holder2.img.setVisibility(View.GONE);
				}else {
					holder2.img.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(model1.url, holder2.img,options_img);
				}
				holder2.img.setTag(position);
			}
			else{
				if(ConfigUtil.isEmpty(model1.url)){
					holder2.img.setVisibility(View.GONE);
				}else {
					holder2.img.setVisibility(View.VISIBLE);
				}
			}
			// Reply rows are rebuilt exactly as for the left layout.
			for(int i=0;i<list.get(position).reply_list.size();i++){
				DBReplyModel c_model=list.get(position).reply_list.get(i);
				View comment_view=mInflater.inflate(R.layout.item_comment_view, null);
				TextView from_name_txt=(TextView) comment_view.findViewById(R.id.from_name_txt);
				from_name_txt.setOnClickListener(this);
				TextView reply_txt=(TextView) comment_view.findViewById(R.id.reply_txt);
				TextView to_name_txt=(TextView) comment_view.findViewById(R.id.to_name_txt);
				to_name_txt.setOnClickListener(this);
				TextView comment_txt=(TextView) comment_view.findViewById(R.id.comment_txt);
				from_name_txt.setTag(c_model.uin);
				// Same check as in the left layout.
				if(!ConfigUtil.isEmpty(c_model.reply_nick_name)&&c_model.uin!=c_model.reply_uin){
					to_name_txt.setTag(c_model.reply_uin);
					from_name_txt.setText(c_model.nick_name);
					to_name_txt.setText(c_model.reply_nick_name+"：");
					reply_txt.setVisibility(View.VISIBLE);
					comment_txt.setText(c_model.content);
				}
				else{
					from_name_txt.setText(c_model.nick_name+"：");
					reply_txt.setVisibility(View.GONE);
					comment_txt.setText(c_model.content);
				}
				comment_view.setOnClickListener(click);
				comment_view.setTag(R.id.c_model, c_model);
				comment_view.setTag(R.id.feed_position, position);
				comment_view.setId(123);
				holder2.conmment_view.addView(comment_view);
			}
			// Theme icons are chosen as in the left layout.
			if(ConfigUtil.getUserInfo(context).mUserInfoSettingsModel.theme==Config.BLACK){
				holder2.comment_num_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_comment_black), null);
				holder2.fav_num_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_fav_black_n), null);
			}
			else{
				holder2.comment_num_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_comment), null);
				holder2.fav_num_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_fav_n), null);
			}
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		ViewGroup conmment_view;
		ImageView img;
		ImageView avatar_img;
		TextView content_txt,time_txt,place_txt,comment_num_txt,fav_num_txt,open_txt;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked child; both name views hold an Integer uin tag from
		// binding, and the cast fails if the tag is missing or of another type.
		switch (v.getId()) {
		case R.id.from_name_txt:
			int uin=(Integer) v.getTag();
			Bundle mBundle = new Bundle();
			// The member page receives the uin under the key "fuin".
			mBundle.putInt("fuin", uin);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class, mBundle);
			break;
		case R.id.to_name_txt:
			int uin1=(Integer) v.getTag();
			Bundle mBundle1 = new Bundle();
			mBundle1.putInt("fuin", uin1);
			ConfigUtil.goActivtiyMuti(context, MemberHomeActivity.class, mBundle1);
			break;
		// Tapping open_txt only asks the list to rebind all visible rows.
		case R.id.open_txt:
			int opentag=(Integer) v.getTag();
			notifyDataSetChanged();
			break;
		}
		
	}

}
