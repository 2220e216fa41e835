/*
 * Binds a list of feed posts to rows showing the author, level, text, place, time, an optional
 * image, like and comment counts and inline comments. Comments are split between a section that is
 * always shown and an extra section that opens and closes. Views that open something get the
 * caller's click listener and a tag holding the row position. Comment rows instead carry a p_i
 * with the position and comment index. The adapter's own onClick handles taps on commenter names
 * and the expand toggle, and the 1-based theme setting picks themed icons and colors.
 */
package com.veltevan.dreamnauting.ui.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.CommentModel;
import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;
import com.veltevan.dreamnauting.ui.activity.MemberHomeActivity;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.List;

public class DynamicListAdapter extends ParentAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	/**
	 * Caller's listener, shared by every tappable view in a row; the views' tags tell it which row
	 * or comment was tapped.
	 */
	private View.OnClickListener click;
	/**
	 * Attached only to comment rows.
	 */
	private View.OnLongClickListener long_click;
	private List<FeedModel> list;
	/**
	 * Compared with each post author's uin: a match shows the share icon, anything else shows the
	 * more icon.
	 */
	public int uin;
	/**
	 * Read once at construction and used as a 1-based index into the theme arrays, so theme 1
	 * selects element 0.
	 */
	int theme;

	public DynamicListAdapter(Activity context, List<FeedModel> list,
			View.OnClickListener click, View.OnLongClickListener long_click,int uin) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.click = click;
		this.long_click = long_click;
		this.list = list;
		this.uin =uin;
		theme = ConfigUtil.getUserInfo(context).mUserInfoSettingsModel.theme;		
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so caller changes show up after notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the FeedModel; callers look the model up in their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child lookups and listener wiring happen only when a row is first inflated; recycled
		// rows reuse them through the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_dynamic_view, null);
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.level_txt = (TextView) convertView.findViewById(R.id.level_txt);
			holder.content_txt = (TextView) convertView
					.findViewById(R.id.content_txt);
			holder.place_txt = (TextView) convertView
					.findViewById(R.id.place_txt);
			holder.time_txt = (TextView) convertView
					.findViewById(R.id.time_txt);

			holder.comment_num_txt = (TextView) convertView
					.findViewById(R.id.comment_num_txt);
			holder.comment_num_txt.setOnClickListener(click);

			holder.fav_num_txt = (TextView) convertView
					.findViewById(R.id.fav_num_txt);
			holder.fav_num_txt.setOnClickListener(click);

			holder.open_txt = (TextView) convertView
					.findViewById(R.id.open_txt);
			holder.open_txt_view = (FrameLayout) convertView
					.findViewById(R.id.open_txt_view);
			holder.avatar_img = (ImageView) convertView.findViewById(R.id.avatar_img);
			holder.gender_img = (ImageView) convertView.findViewById(R.id.gender_img);
			holder.more_conmment_view_pre = (ViewGroup) convertView.findViewById(R.id.more_conmment_view_pre);
			holder.more_conmment_view = (ViewGroup) convertView
					.findViewById(R.id.more_conmment_view);
			// Visibility is set again on every bind from is_open, so this only covers the first
			// layout.
			holder.more_conmment_view.setVisibility(ViewGroup.GONE);

			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.share_btn = (ImageView) convertView
					.findViewById(R.id.share_btn);
			holder.share_btn.setOnClickListener(click);
			holder.img.setOnClickListener(click);
			holder.avatar_img.setOnClickListener(click);
			holder.open_txt_view.setOnClickListener(click);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Tags are refreshed on every bind because a recycled row may now show a different
		// position, and listeners read the position back from them.
		holder.comment_num_txt.setTag(position);
		holder.fav_num_txt.setTag(position);
		holder.share_btn.setTag(position);
		holder.open_txt_view.setTag(position);
		holder.img.setTag(position);
		holder.avatar_img.setTag(position);
		// Comment rows are rebuilt on each bind; without clearing, a recycled row would keep the
		// previous post's comments as well.
		holder.more_conmment_view_pre.removeAllViews();
		holder.more_conmment_view.removeAllViews();
		FeedModel model = list.get(position);

		holder.name_txt.setText(model.mUserInfoModel.nick_name);
		holder.level_txt.setText("Lv."+model.mUserInfoModel.level);
		// Reads the theme setting again on each bind rather than using the cached field, and
		// indexes the color array at theme-1.
		holder.level_txt.setBackgroundResource(Config.THEME_LEVEL_COLOR[ConfigUtil.getUserInfo(context).mUserInfoSettingsModel.theme-1]);
		holder.content_txt.setText(model.content);
		holder.comment_num_txt.setText(model.cmt_num + "");
		holder.fav_num_txt.setText(model.agree_num + "");
		// Posts without a place hide the place line entirely.
		if (ConfigUtil.isEmpty(model.place))
			holder.place_txt.setVisibility(View.GONE);
		else {
			holder.place_txt.setText(model.place);
			holder.place_txt.setVisibility(View.VISIBLE);
		}
		holder.time_txt.setText(ConfigUtil.todayYesterdayAndMore(model.create_time));

		// Skip reloading the image when the recycled view already shows this item's image
		if (holder.img.getTag(R.id.pic_url) != null
				&& holder.img.getTag(R.id.pic_url).equals(model.url)) {
			// Same url as last time: no reload, only the visibility is set again, hidden when the
			// url is empty.
			if (ConfigUtil.isEmpty(model.url))
				holder.img.setVisibility(View.GONE);
			else
				holder.img.setVisibility(View.VISIBLE);
		} else {
			if (!ConfigUtil.isEmpty(model.url)) {
				mImageLoader.displayImage(model.url, holder.img, options_img);
				holder.img.setVisibility(View.VISIBLE);
			} else
				holder.img.setVisibility(View.GONE);
			// Remember which url was loaded into this view; the check above compares it on later
			// binds to skip reloading.
			holder.img.setTag(R.id.pic_url, model.url);
		}
		if (holder.avatar_img.getTag(R.id.pic_url) != null
				&& holder.avatar_img.getTag(R.id.pic_url).equals(model.mUserInfoModel.logo_url)) {
			if (ConfigUtil.isEmpty(model.mUserInfoModel.logo_url))
				holder.avatar_img.setVisibility(View.GONE);
			else
				holder.avatar_img.setVisibility(View.VISIBLE);
		} else {
			// The avatar is loaded and shown whenever the url differs from the cached one, even if
			// it is empty; only the cached branch hides it.
			mImageLoader.displayImage(model.mUserInfoModel.logo_url, holder.avatar_img, options_img);
			holder.avatar_img.setVisibility(View.VISIBLE);
			// Same caching rule as the post image, keyed by the avatar's own url tag.
			holder.avatar_img.setTag(R.id.pic_url, model.mUserInfoModel.logo_url);
		}
		
		// The black theme uses dark variants; these calls put the icon on the right side of each
		// count.
		if(ConfigUtil.getUserInfo(context).mUserInfoSettingsModel.theme==Config.BLACK){
			holder.comment_num_txt.setCompoundDrawablesWithIntrinsicBounds(null,null, context.getResources().getDrawable(R.drawable.ic_comment_black), null);
			holder.fav_num_txt.setCompoundDrawablesWithIntrinsicBounds(null,null, context.getResources().getDrawable(R.drawable.ic_fav_black_n), null);
		}else{
			holder.comment_num_txt.setCompoundDrawablesWithIntrinsicBounds(null,null, context.getResources().getDrawable(R.drawable.ic_comment), null);
			holder.fav_num_txt.setCompoundDrawablesWithIntrinsicBounds(null,null, context.getResources().getDrawable(R.drawable.ic_fav_n), null);
		}	
		
		// This call sets all four drawables, so it replaces the right-side fav icon set above with
		// a left-side liked or unliked icon.
		if (model.is_agree == 1) {
			holder.fav_num_txt.setText(model.agree_num + "");
			holder.fav_num_txt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_fav_s),null,null,null);
		} else
			holder.fav_num_txt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_fav_n),null,null,null);
		
		
		// Gender 1 gets one icon; any other value gets the other.
		if(model.mUserInfoModel.gender==1){
			holder.gender_img.setImageResource(R.drawable.ic_mail_small);
		}else{
			holder.gender_img.setImageResource(R.drawable.ic_femail_small);
		}
		// The user's own posts show the share icon; other users' posts show the more icon.
		if(model.mUserInfoModel.uin==uin){
			holder.share_btn.setImageResource(Config.THEME_SHARE[theme-1]);
		}else{
			holder.share_btn.setImageResource(Config.THEME_MORE[theme-1]);
		}
		

		int i = 0;
		// First-section comments go into the always-visible container, each tagged p_i(position,
		// i).
		if (!ConfigUtil.isEmpty(model.mGetCommentListModel.cmt_list)) {
			for (i = 0; i < model.mGetCommentListModel.cmt_list.size(); i++) {
				CommentModel c_model = model.mGetCommentListModel.cmt_list.get(i);
				View comment_view = mInflater.inflate(R.layout.item_comment_view, null);
				TextView from_name_txt = (TextView) comment_view.findViewById(R.id.from_name_txt);
				// Name taps go to this adapter's onClick, which reads the uin from the tag.
				from_name_txt.setOnClickListener(this);
				TextView reply_txt = (TextView) comment_view.findViewById(R.id.reply_txt);
				TextView to_name_txt = (TextView) comment_view.findViewById(R.id.to_name_txt);
				to_name_txt.setOnClickListener(this);
				TextView comment_txt = (TextView) comment_view.findViewById(R.id.comment_txt);
				from_name_txt.setTag(c_model.uin);
				// Without a reply name, or when replying to oneself, the row reads "name：content"
				// with the reply word hidden; otherwise it reads "from reply to：content" and
				// to_name_txt gets the reply uin.
				if (ConfigUtil.isEmpty(c_model.reply_nick_name)|| c_model.uin== c_model.reply_uin) {
					from_name_txt.setText(c_model.nick_name + "：");
					reply_txt.setVisibility(View.GONE);
					comment_txt.setText(c_model.content);
				} else {
					to_name_txt.setTag(c_model.reply_uin);
					from_name_txt.setText(c_model.nick_name);
					to_name_txt.setText(c_model.reply_nick_name + "：");
					reply_txt.setVisibility(View.VISIBLE);
					comment_txt.setText(c_model.content);
				}
				holder.more_conmment_view_pre.addView(comment_view);
				// Each comment row gets a fixed id, and its p_i tag gives the caller's click and
				// long-click listeners the feed position and comment index.
				comment_view.setId(123);
				comment_view.setTag(new p_i(position, i));
				comment_view.setOnClickListener(click);
				comment_view.setOnLongClickListener(long_click);
			}
		}
		// Extra comments go into the container that only shows while the post is open.
		if (!ConfigUtil.isEmpty(model.mGetCommentListModel.more_cmt_list)) {
			for (i = 0; i < model.mGetCommentListModel.more_cmt_list.size(); i++) {
				CommentModel c_model = model.mGetCommentListModel.more_cmt_list.get(i);
				View comment_view = mInflater.inflate(
						R.layout.item_comment_view, null);
				TextView from_name_txt = (TextView) comment_view
						.findViewById(R.id.from_name_txt);
				from_name_txt.setOnClickListener(this);
				TextView reply_txt = (TextView) comment_view
						.findViewById(R.id.reply_txt);
				TextView to_name_txt = (TextView) comment_view
						.findViewById(R.id.to_name_txt);
				to_name_txt.setOnClickListener(this);
				TextView comment_txt = (TextView) comment_view
						.findViewById(R.id.comment_txt);
				from_name_txt.setTag(c_model.uin);
				if (ConfigUtil.isEmpty(c_model.reply_nick_name)
						|| c_model.uin == c_model.reply_uin) {
					from_name_txt.setText(c_model.nick_name + "：");
					reply_txt.setVisibility(View.GONE);
					comment_txt.setText(c_model.content);
				} else {
					to_name_txt.setTag(c_model.reply_uin);
					from_name_txt.setText(c_model.nick_name);
					to_name_txt.setText(c_model.reply_nick_name + "：");
					reply_txt.setVisibility(View.VISIBLE);
					comment_txt.setText(c_model.content);
				}
				holder.more_conmment_view.addView(comment_view);
				comment_view.setId(123);
				// Indices continue after the first section: with 3 entries in cmt_list,
				// more_cmt_list entry 0 is tagged p_i(position, 3), so both lists read as one
				// sequence.
				comment_view.setTag(new p_i(position, model.mGetCommentListModel.cmt_list.size() + i));
				comment_view.setOnClickListener(click);
				comment_view.setOnLongClickListener(long_click);
			}
		}

		// The expand area appears only when the server reports more comments.
		if (model.mGetCommentListModel.have_next)
			holder.open_txt_view.setVisibility(ViewGroup.VISIBLE);
		else
			holder.open_txt_view.setVisibility(ViewGroup.GONE);

		// is_open is flipped in onClick; open shows the extra comments with the collapse text and
		// an up arrow, closed hides them with the expand text and a down arrow.
		if (list.get(position).is_open) {
			holder.more_conmment_view.setVisibility(ViewGroup.VISIBLE);
			holder.open_txt.setText("点击收回");
			holder.open_txt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_arrow_up),null,null,null);
		} else {
			holder.more_conmment_view.setVisibility(ViewGroup.GONE);
			holder.open_txt.setText("点击展开更多");
			holder.open_txt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_arrow_down),null,null,null);
		}
		return convertView;
	}

	/**
	 * References to a row's child views, looked up once per inflated row and kept in the row's
	 * tag.
	 */
	private class ViewHolder {
		TextView name_txt,comment_txt_01, comment_txt_02, comment_txt_03,comment_txt_04,name_txt_01,name_txt_02,name_txt_03,name_txt_04;
		TextView content_txt, place_txt, time_txt, open_txt, comment_num_txt,
				fav_num_txt,level_txt;
		ViewGroup more_conmment_view;
		ViewGroup more_conmment_view_pre;
		FrameLayout open_txt_view;
		ImageView img, share_btn, avatar_img,gender_img;
	}

	/** Position of a comment view: feed item position and comment index. */
	public static class p_i {
		public int p;
		public int i;

		public p_i(int p, int i) {
			this.p = p;
			this.i = i;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; the name cases read the uin stored as a tag during
		// binding.
		switch (v.getId()) {
		case R.id.from_name_txt:
			int uin = (Integer) v.getTag();
			Bundle mBundle = new Bundle();
			mBundle.putInt("fuin", uin);
			// Opens the member's home screen with the tapped user's uin under "fuin".
			ConfigUtil.goActivtiyMuti(context,
					MemberHomeActivity.class,
					mBundle);
			break;
		case R.id.to_name_txt:
			uin = (Integer) v.getTag();
			mBundle = new Bundle();
			mBundle.putInt("fuin", uin);
			ConfigUtil.goActivtiyMuti(context,
					MemberHomeActivity.class,
					mBundle);
			break;
		// Flips is_open on the tagged post and rebinds, so getView shows or hides the extra
		// comments.
		case R.id.open_txt_view:
			int position = (Integer) v.getTag();
			list.get(position).is_open = !list.get(position).is_open;
			notifyDataSetChanged();
			break;
		// Other ids are ignored.
		default:
			break;
		}
	}
}
