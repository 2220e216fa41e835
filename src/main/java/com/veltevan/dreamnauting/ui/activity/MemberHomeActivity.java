/*
 * Shows one member's profile header above a paged list of their feeds, and lets the viewer like,
 * comment on, reply to, share, report or delete feeds; when the member is the signed-in user, it
 * also lets them edit nickname, declaration and avatar. Each server call builds base params, a
 * JSON data field, an api name and a sign, then runs a UIAsnTask whose Handler updates feed_list
 * and the adapter. Click handlers store the target feed in list_p and the target comment in
 * c_model before a dialog opens. The network callbacks read those fields again later.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.FeedDBManager;
import com.veltevan.dreamnauting.app.db.ReplyDBManager;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetCommentListModel;
import com.veltevan.dreamnauting.app.db.model.GetFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.GetUserFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.UploadFileModel;
import com.veltevan.dreamnauting.app.db.model.detail.CommentModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBChatModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBFeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.DBReplyModel;
import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.PhotoModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.Controller;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.activity.adapter.DynamicListAdapter;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.ui.widget.XListView;
import com.veltevan.dreamnauting.utils.BitmapUtil;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.FileUtil;
import com.veltevan.dreamnauting.utils.HelpForApi19Over;
import com.veltevan.dreamnauting.utils.MD5;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class MemberHomeActivity extends BaseActivity {
	/**
	 * Backing list shared with DynamicListAdapter. It is mutated in place (clear, addAll, remove)
	 * and followed by notifyDataSetChanged, so the adapter keeps the same list instance.
	 */
	private List<FeedModel> feed_list = new ArrayList<FeedModel>();
	/**
	 * Holds the single cropped image path handed to uploadFile; it is cleared before each upload.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Index into feed_list of the feed the user last acted on. Success handlers for delete, agree,
	 * commentList, comment and doAfterShare read it when the reply arrives, so it must still point
	 * at the same feed then.
	 */
	private int list_p;
	DynamicListAdapter mDynamicListAdapter;
	/**
	 * Paging cursor for userFeedsList. Zero means the first page and clears feed_list; otherwise
	 * it holds the server's next_start.
	 */
	long start;
	/**
	 * Paging cursor for commentList, set from a feed's comment model before each request and
	 * updated from the response.
	 */
	long start_cmt;
	private CustomeDlg comment_dlg;
	CustomeDlg share_dlg;
	CustomeDlg option_dlg;
	CustomeDlg input_dlg;
	CustomeDlg del_dlg;
	/**
	 * The comment chosen by the last reply tap or long press. It is used as the reply target in
	 * comment and as the comment to remove in del_cmt_click.
	 */
	CommentModel c_model;
	private View top_view;
	/**
	 * Uin of the member whose page this is, taken from the "fuin" extra. Editing, deleting and
	 * avatar changes are enabled only when it equals user.uin.
	 */
	private int fuin;
	private ImageView avatar_img;
	private ImageView gender_img;
	private TextView college_txt;
	private TextView declaration_txt;
	private TextView level_txt;
	private TextView name_txt;
	private TextView wake_num_txt;
	private TextView sub_num_txt;
	CustomeDlg choose_photo_dlg;
	/**
	 * Avatar URL sent in every modify call. It starts as the user's current logo and is replaced
	 * by the uploaded URL after a new avatar is uploaded.
	 */
	private String logo_url;
	ChatDBManager mChatDBManager;
	ReplyDBManager mReplyDBManager;
	FeedDBManager mFeedDBManager;
	/**
	 * Request codes passed to startActivityForResult and the crop activity, and matched in
	 * onActivityResult.
	 */
	private static final int FLAG_CHOOSE_IMG = 3020;
	private static final int FLAG_CHOOSE_PHONE = 3021;
	private static final int FLAG_CROP = 3022;
	/**
	 * Fixed temp file the camera writes to through EXTRA_OUTPUT; onActivityResult compresses it
	 * from this same path.
	 */
	private File pic_file;
	private String local_photo_path;
	private String blur_logo_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extras are missing, fuin keeps its default 0, and the page requests feeds for uin
		// 0.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			fuin = b.getInt("fuin");
		}
		initParams(R.layout.activity_member_home, R.string.title_member_home);
	}

	/**
	 * Creates the DB managers, inflates the profile header and adds it to the XListView, then
	 * attaches the adapter. The header has to be added before setAdapter, because the list
	 * positions in mOnItemLongClickListener assume the header rows come first.
	 */
	@Override
	protected void initWidget() {
		super.initWidget();
		mReplyDBManager = new ReplyDBManager(context);
		mChatDBManager = new ChatDBManager(context);
		mFeedDBManager = new FeedDBManager(context);
		logo_url = user.logo_url;
		xlistview = (XListView) findViewById(R.id.xlistview);
		// FileUtil.getTempDir() is concatenated directly with the file name, so it is expected to
		// end with a separator.
		pic_file = new File(FileUtil.getTempDir() + "temp_pic.jpg");
		top_view = LayoutInflater.from(context).inflate(
				R.layout.item_member_home_top, null);
		avatar_img = (ImageView) top_view.findViewById(R.id.avatar_img);
		avatar_img.setOnClickListener(avatar_click);
		gender_img = (ImageView) top_view.findViewById(R.id.gender_img);
		college_txt = (TextView) top_view.findViewById(R.id.college_txt);
		name_txt = (TextView) top_view.findViewById(R.id.name_txt);
		name_txt.setOnClickListener(this);
		level_txt = (TextView) top_view.findViewById(R.id.level_txt);
		level_txt
				.setBackgroundResource(Config.THEME_LEVEL_COLOR[user.mUserInfoSettingsModel.theme - 1]);
		declaration_txt = (TextView) top_view
				.findViewById(R.id.declaration_txt);
		declaration_txt.setOnClickListener(this);
		wake_num_txt = (TextView) top_view.findViewById(R.id.wake_num_txt);
		sub_num_txt = (TextView) top_view.findViewById(R.id.sub_num_txt);
		xlistview.addHeaderView(top_view);
		xlistview.setXListViewListener(this);
		xlistview.setPullRefreshEnable(true);
		// Load-more stays off until the first userFeedsList response reports have_next.
		xlistview.setPullLoadEnable(false);
		mDynamicListAdapter = new DynamicListAdapter(context, feed_list, this,
				long_click, user.uin);
		// The adapter gets the signed-in uin both as a constructor argument and through its public
		// field.
		mDynamicListAdapter.uin = user.uin;
		xlistview.setAdapter(mDynamicListAdapter);
		xlistview.setOnItemLongClickListener(mOnItemLongClickListener);
	}

	/**
	 * Requests the first page of this member's feeds; start is still 0 here, so the response
	 * replaces feed_list.
	 */
	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		userFeedsList(fuin);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows on return, so that changes made to the shared FeedModel objects while
		// paused are shown.
		mDynamicListAdapter.notifyDataSetChanged();
	}

	/**
	 * Confirms a top-level comment from the comment button. It always passes reply_uin 0, so
	 * c_model is not read on this path. Blank input only shows a toast, and the dialog stays open.
	 */
	View.OnClickListener comment_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = comment_dlg.comment_edit.getText().toString()
					.trim();
			if (ConfigUtil.isEmpty(content)) {
				ConfigUtil.showToastCenter(context, "请输入评论内容");
			} else {
				comment_dlg.dismiss();
				showProgressDlg();
				comment(feed_list.get(list_p), content, 0);
			}
		}
	};
	/**
	 * Opens the camera/album chooser only on the user's own page; tapping another member's avatar
	 * does nothing.
	 */
	View.OnClickListener avatar_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (fuin == user.uin) {
				choose_photo_dlg = new CustomeDlg(context,
						R.style.MyNoAnimDialog, CustomeDlg.DLG_CHOOSE_PHOTO, MemberHomeActivity.this);
				choose_photo_dlg.show();
			}
		}
	};
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// Converts the list position to a feed_list index by subtracting the two rows ahead of the
		// feeds. For example, position 2 maps to feed 0, and positions 0 and 1 (header rows) fail
		// the range check and return false.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			list_p = position - 2;
			if (list_p < 0 || list_p >= feed_list.size()) {
				return false;
			}
			if (fuin == user.uin) {
				del_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_DEL,
						MemberHomeActivity.this);
				del_dlg.content_str = "删除动态";
				del_dlg.show();
			}
			// It returns false even when the delete dialog was shown, so the long press is not
			// consumed here.
			return false;
		}
	};
	/**
	 * Long press on a comment row. The tag's p is the feed index and i indexes the visible
	 * comments, where cmt_list comes first and more_cmt_list follows. For example, with 3 preview
	 * comments, i = 4 picks more_cmt_list.get(1).
	 */
	View.OnLongClickListener long_click = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			DynamicListAdapter.p_i pi = (DynamicListAdapter.p_i) v.getTag();
			list_p = pi.p;
			if (pi.i < feed_list.get(pi.p).mGetCommentListModel.cmt_list
					.size()) {
				c_model = feed_list.get(pi.p).mGetCommentListModel.cmt_list
						.get(pi.i);
			} else {
				c_model = feed_list.get(pi.p).mGetCommentListModel.more_cmt_list
						.get(pi.i
								- feed_list.get(pi.p).mGetCommentListModel.cmt_list
										.size());
			}
			// Only the author of the comment gets the delete dialog. Returning true stops the
			// list's own long-click handler from also firing.
			if (c_model.uin == user.uin) {
				del_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_DEL,
						del_cmt_click);
				del_dlg.content_str = "删除评论";
				del_dlg.show();
				return true;// 不再交给列表的长按（那会换成删除动态的对话框）
			}

			return false;
		}
	};
	View.OnClickListener del_cmt_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			del_dlg.dismiss();
			// Uses list_p and c_model as they were set by the long press that opened this dialog.
			delete(feed_list.get(list_p).feed_id, c_model.id);

		}

	};
	/**
	 * Sends a full profile update. Every field except the declaration is resent with its current
	 * value, because modify always posts all six fields.
	 */
	View.OnClickListener input_declear_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = input_dlg.comment_edit.getText().toString().trim();
			if (ConfigUtil.isEmpty(content)) {
				ConfigUtil.showToastCenter(context, "请填写修改宣言");
			} else {
				input_dlg.dismiss();
				showProgressDlg();
				modify(user.nick_name, user.mUserInfoSchoolModel.school,
						logo_url, user.mUserInfoSchoolModel.college,
						user.mUserInfoSchoolModel.e_date, content);
			}
		}

	};
	/**
	 * Same as input_declear_click, but the edited text becomes the nickname and the stored
	 * declaration is resent.
	 */
	View.OnClickListener input_nick_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = input_dlg.comment_edit.getText().toString().trim();
			if (ConfigUtil.isEmpty(content)) {
				ConfigUtil.showToastCenter(context, "请填写修改昵称");
			} else {
				input_dlg.dismiss();
				showProgressDlg();
				modify(content, user.mUserInfoSchoolModel.school, logo_url,
						user.mUserInfoSchoolModel.college,
						user.mUserInfoSchoolModel.e_date, user.declaration);
			}
		}

	};

	/**
	 * Shared click dispatcher for the header views, adapter rows and every dialog started with
	 * this activity as listener. Row views carry their feed index, or a DynamicListAdapter.p_i, in
	 * their tag, and each branch copies it into list_p before acting.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_btn:// 分享
			list_p = (Integer) v.getTag();
			// On your own feed this opens the share dialog; on someone else's feed it opens the
			// options dialog, which leads to reporting.
			if (feed_list.get(list_p).mUserInfoModel.uin != user.uin) {
				option_dlg = new CustomeDlg(context, R.style.MyDialog, CustomeDlg.DLG_OPTION,
						this);
				option_dlg.show();
			} else {
				share_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog,
						CustomeDlg.DLG_SHARE, this);
				share_dlg.show();

			}
			break;
		case R.id.fav_num_txt:// 点赞
			list_p = (Integer) v.getTag();
			// Sends a like only if the feed is not already liked. Tapping again after a like does
			// nothing; there is no unlike path.
			if (feed_list.get(list_p).is_agree == 0) {
				showProgressDlg();
				agree(feed_list.get(list_p).feed_id);
			}
			break;
		case R.id.comment_num_txt:// 评论
			list_p = (Integer) v.getTag();
			comment_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_COMMENT,
					comment_click);
			comment_dlg.show();
			break;
		// Expands or collapses the extra comments of a feed. If have_next is set and the feed is
		// being opened, cached more_cmt_list items are shown right away; otherwise the rest is
		// fetched from next_start. Without have_next the tap can only collapse.
		case R.id.open_txt_view:
			list_p = (Integer) v.getTag();
			if (feed_list.get(list_p).mGetCommentListModel.have_next) {
				start_cmt = feed_list.get(list_p).mGetCommentListModel.next_start;
				if (!feed_list.get(list_p).is_open) {
					feed_list.get(list_p).is_open = true;
					if (!ConfigUtil
							.isEmpty(feed_list.get(list_p).mGetCommentListModel.more_cmt_list)) {
						mDynamicListAdapter.notifyDataSetChanged();
					} else {
						// Fetches up to Config.offset_max comments from start_cmt; the commentList
						// callback puts them into more_cmt_list because have_next is true.
						commentList(Config.offset_max,
								feed_list.get(list_p).feed_id);
					}
				} else {// 闭合
					feed_list.get(list_p).is_open = false;
					mDynamicListAdapter.notifyDataSetChanged();
				}

			} else {
				if (feed_list.get(list_p).is_open) {
					feed_list.get(list_p).is_open = false;
					mDynamicListAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.name_txt:
			if (fuin == user.uin) {// 重命名
				input_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog,
						CustomeDlg.DLG_MODIFY, input_nick_click);
				input_dlg.content_str = user.nick_name;
				input_dlg.show();
			}
			break;
		case R.id.declaration_txt:
			if (fuin == user.uin) {// 修改宣言
				input_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog,
						CustomeDlg.DLG_MODIFY, input_declear_click);
				input_dlg.content_str = user.declaration;
				input_dlg.show();
			}
			break;
		case R.id.img:// 点击图片
			int p = (Integer) v.getTag();
			Bundle mBundle = new Bundle();
			ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
			// The viewer is given one photo, using the feed's url for both PhotoModel arguments.
			photos.add(new PhotoModel(feed_list.get(p).url, feed_list.get(p).url));
			mBundle.putParcelableArrayList("photos", photos);
			mBundle.putString("content", feed_list.get(p).content);
			mBundle.putString("time",ConfigUtil.todayYesterdayAndMore(feed_list.get(p).create_time));
			ConfigUtil.goActivtiy(context, ScanPicActivity.class,mBundle);
			break;
		// Literal id 123 is the id the adapter gives to comment rows that open a reply. It
		// resolves c_model with the same cmt_list/more_cmt_list index rule as long_click.
		case 123:// 回复
			DynamicListAdapter.p_i pi = (DynamicListAdapter.p_i) v.getTag();
			list_p = pi.p;
			if (pi.i < feed_list.get(pi.p).mGetCommentListModel.cmt_list
					.size()) {
				c_model = feed_list.get(pi.p).mGetCommentListModel.cmt_list
						.get(pi.i);
			} else {
				c_model = feed_list
						.get(pi.p).mGetCommentListModel.more_cmt_list
						.get(pi.i
								- feed_list.get(pi.p).mGetCommentListModel.cmt_list
										.size());
			}
			comment_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_COMMENT,
					this);
			if (c_model.uin != user.uin) {// 不能给自己回复
				comment_dlg.content_str = "回复" + c_model.nick_name;
			}
			comment_dlg.show();
			break;
		case R.id.wx_img:
			share_dlg.dismiss();
			// Each share target gets the same link, built from the feed owner's uin and the feed's
			// event_id. doAfterShare then reports the share for list_p.
			shareContent(SHARE_MEDIA.WEIXIN_CIRCLE,
					"http://www.app.example/shareuserup?uin="
							+ feed_list.get(list_p).mUserInfoModel.uin
							+ "&event_id="
							+ feed_list.get(list_p).event_id);
			break;
		case R.id.sina_img:
			share_dlg.dismiss();
			shareContent(SHARE_MEDIA.SINA,
					"http://www.app.example/shareuserup?uin="
							+ feed_list.get(list_p).mUserInfoModel.uin
							+ "&event_id="
							+ feed_list.get(list_p).event_id);
			break;
		case R.id.qzone_img:
			share_dlg.dismiss();
			shareContent(SHARE_MEDIA.QZONE,
					"http://www.app.example/shareuserup?uin="
							+ feed_list.get(list_p).mUserInfoModel.uin
							+ "&event_id="
							+ feed_list.get(list_p).event_id);
			break;
		case R.id.report_txt:
			option_dlg.dismiss();
			// Swaps the options dialog for the report-reason dialog. The four reasons map to
			// report types 1 to 4 below.
			option_dlg = new CustomeDlg(context, R.style.MyDialog, CustomeDlg.DLG_REPORT, this);
			option_dlg.show();
			break;
		case R.id.report_txt_01:
			option_dlg.dismiss();
			showProgressDlg();
			// Reports the feed's author, not the feed itself; the number passed is the chosen
			// reason.
			report(feed_list.get(list_p).mUserInfoModel.uin, 1);
			break;
		case R.id.report_txt_02:
			option_dlg.dismiss();
			showProgressDlg();
			report(feed_list.get(list_p).mUserInfoModel.uin, 2);
			break;
		case R.id.report_txt_03:
			option_dlg.dismiss();
			showProgressDlg();
			report(feed_list.get(list_p).mUserInfoModel.uin, 3);
			break;
		case R.id.report_txt_04:
			option_dlg.dismiss();
			showProgressDlg();
			report(feed_list.get(list_p).mUserInfoModel.uin, 4);
			break;
		case R.id.single_btn:
			del_dlg.dismiss();
			showProgressDlg();
			// Confirms the delete-feed dialog opened by mOnItemLongClickListener; on success the
			// row at list_p is removed locally.
			delete(feed_list.get(list_p).feed_id);
			break;
		case R.id.sure_btn:// 评论
			String content = comment_dlg.comment_edit.getText().toString()
					.trim();
			if (ConfigUtil.isEmpty(content)) {
				ConfigUtil.showToastCenter(context, "请输入评论内容");
			} else {
				comment_dlg.dismiss();
				showProgressDlg();
				// Replying to one's own comment is sent as a plain comment (reply_uin 0), which
				// matches the dialog not showing a "reply to" prefix in that case.
				if (user.uin != c_model.uin) {
					comment(feed_list.get(list_p), content, c_model.uin);
				} else {
					comment(feed_list.get(list_p), content, 0);
				}
			}
			break;
		case R.id.btn_camara:// 拍照
			choose_photo_dlg.dismiss();
			// The camera is started only when external storage is mounted. If no camera app
			// exists, ActivityNotFoundException is swallowed and nothing happens.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The capture is written to pic_file, so the FLAG_CHOOSE_PHONE result reads
					// the image from that path rather than from the returned Intent.
					Uri u = Uri.fromFile(pic_file);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException e) {
				}
			}
			break;
		case R.id.btn_album:// 相册
			choose_photo_dlg.dismiss();
			// 判断系统版本
			if (Config.mIsKitKat) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				// 如果要在选取文件后返回一个文件描述符，请使用Intent.CATEGORY_OPENABLE类别进行查询。
				// 然后，ContentResolver.openFileDescriptor可用于返回所选类型的FileDescriptor。
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// 设定文件类型,向Intent传递类型信息
				intent.setType("image/*");
				startActivityForResult(intent, FLAG_CHOOSE_IMG);
			} else {
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, FLAG_CHOOSE_IMG);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void doAfterShare() {
		super.doAfterShare();
		share(feed_list.get(list_p).feed_id, 1);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Resets the cursor, so the response clears feed_list and replaces it with the first page.
		start = 0;
		userFeedsList(fuin);
	}

	@Override
	public void onLoadMore() {
		// Loads the next page from the current start. That cursor was set by the last response
		// that had have_next.
		super.onLoad();
		userFeedsList(fuin);
	}

	/**
	 * Fills the profile header from the server copy of the member. Gender 1 picks one drawable and
	 * any other value picks the other. The counts are turned into strings by concatenating them
	 * with an empty string.
	 */
	private void initInfo(UserInfoModel mUserInfoModel) {
		mImageLoader.displayImage(mUserInfoModel.logo_url, avatar_img,options_round);
		if (mUserInfoModel.gender == 1) {
			gender_img.setImageResource(R.drawable.ic_mail_big);
		} else {
			gender_img.setImageResource(R.drawable.ic_femail_big);
		}
		level_txt.setText("Lv." + mUserInfoModel.level);
		name_txt.setText(mUserInfoModel.nick_name);
		// Shows the school, a tab, then the enrolment year followed by the grade suffix.
		college_txt.setText(mUserInfoModel.mUserInfoSchoolModel.school + "\t"
				+ mUserInfoModel.mUserInfoSchoolModel.e_date + "级");
		declaration_txt.setText("梦想宣言：" + mUserInfoModel.declaration);
		wake_num_txt.setText(mUserInfoModel.mUserInfoSignModel.cumu_num + "");
		sub_num_txt.setText(mUserInfoModel.mUserInfoCandyModel.feeds_num + "");
	}

	// ============================网络===============================
	// 删除动态
	private void delete(int feed_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", feed_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		// The JSON data field carries the request arguments. The sign is the MD5 of a fixed
		// field-name string, computed the same way in every request in this class.
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.FeedsService.delete"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if (entity.retcode == 0) {
								feed_list.remove(list_p);
								mDynamicListAdapter.notifyDataSetChanged();
							} else if (Config.re_login_code == entity.retcode) {
								ConfigUtil.goActivtiy(context,LoginActivity.class, null);
							} else if (entity.msg != null) {
								ConfigUtil.showToastCenter(context,entity.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}

		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	// 获取用户动态列表
	private void userFeedsList(int fuin) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fuin", fuin);
		map.put("start", start);
		map.put("offset", Config.offset);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api",
				"api.FeedsService.userFeedsList"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetUserFeedsListModel entity = (GetUserFeedsListModel) msg.obj;
							if (entity.retcode == 0) {
								if (entity.mUserInfoModel != null) {
									initInfo(entity.mUserInfoModel);
								}
								if (start == 0) {// 初始化
									// A response for start 0 replaces the list, and later pages
									// are appended. This is why onRefresh and comment deletion
									// reset start to 0 first.
									feed_list.clear();
								}
								feed_list.addAll(entity.feed_list);
								// Load-more is enabled only while the server reports more pages.
								// For example, a response with have_next and next_start 20 makes
								// the next onLoadMore request start at 20.
								if (entity.have_next) {
									start = entity.next_start;
									xlistview.setPullLoadEnable(true);
								} else {
									xlistview.setPullLoadEnable(false);
								}
								// 通知listview刷新
								if (mDynamicListAdapter == null) {
									mDynamicListAdapter = new DynamicListAdapter(
											context, feed_list,
											MemberHomeActivity.this,
											long_click, user.uin);
								} else {
									mDynamicListAdapter.notifyDataSetChanged();
								}
							} else if (Config.re_login_code == entity.retcode
									|| Config.token_invalid_code == entity.retcode) {
								ConfigUtil.goActivtiyForResult(context,
										LoginActivity.class, null);
							} else if (!ConfigUtil.isEmpty(entity.msg)) {
								ConfigUtil.showToastCenter(context, entity.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				// onLoad runs for every message, whether the request succeeded or failed, so the
				// pull-refresh and load-more indicators always stop.
				onLoad();
			}
		}, params, BaseHandlerUI.FeedsService_userFeedsList_code);
		mController.execute(mUIAsnTask);
	}

	// 删除评论
	private void delete(int feed_id, int cmt_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", feed_id);
		map.put("cmt_id", cmt_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.CommentService.delete"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if (entity.retcode == 0) {
								start = 0;
								userFeedsList(fuin);
							} else if (Config.re_login_code == entity.retcode) {
								ConfigUtil.goActivtiy(context,LoginActivity.class, null);
							} else if (entity.msg != null) {
								ConfigUtil.showToastCenter(context,entity.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}

		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	// 点赞
	private void agree(int feed_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", feed_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.AgreeService.agree"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if (entity.retcode == 0) {
								feed_list.get(list_p).is_agree = 1;
								feed_list.get(list_p).agree_num++;
								mDynamicListAdapter.notifyDataSetChanged();
							} else if (Config.re_login_code == entity.retcode) {
								ConfigUtil.goActivtiy(context,
										LoginActivity.class, null);
							} else if (entity.msg != null) {
								ConfigUtil.showToastCenter(context, entity.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	// =============================================更多评论
	private void commentList(int offset, int feed_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start_cmt);
		map.put("offset", offset);
		map.put("feed_id", feed_id);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api",
				"api.CommentService.commentList"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetCommentListModel entity = (GetCommentListModel) msg.obj;
							if (entity.retcode == 0) {
								// If the feed has hidden comments, the result replaces
								// more_cmt_list and the preview in cmt_list is kept. Otherwise the
								// result replaces cmt_list from the top. Either way, the index
								// rule used by long_click and case 123 still holds.
								if (feed_list.get(list_p).mGetCommentListModel.have_next) {// 更多评论
									feed_list
											.get(list_p).mGetCommentListModel.more_cmt_list
											.clear();
									feed_list
											.get(list_p).mGetCommentListModel.more_cmt_list
											.addAll(entity.cmt_list);
								} else {
									feed_list
											.get(list_p).mGetCommentListModel.cmt_list
											.clear();
									feed_list
											.get(list_p).mGetCommentListModel.cmt_list
											.addAll(entity.cmt_list);
								}
								// Stores the cursor returned with the page; the open_txt_view
								// branch overwrites it before the next fetch.
								start_cmt = entity.next_start;
								mDynamicListAdapter.notifyDataSetChanged();
							} else if (Config.re_login_code == entity.retcode) {
								ConfigUtil.goActivtiy(context,
										LoginActivity.class, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				onLoad();
			}
		}, params, BaseHandlerUI.CommentService_commentList_code);
		mController.execute(mUIAsnTask);
	}

	// 评论
	private void comment(FeedModel feed, final String content, int reply_uin) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", feed.feed_id);
		map.put("content", content);
		if (reply_uin != 0) {
			map.put("reply_uin", reply_uin);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.CommentService.comment"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if (entity.retcode == 0) {
								feed.cmt_num++;// 展开更多评论时不加
								// 有折叠的评论时只重取预览之后的部分（替换 more_cmt_list），否则从头取（替换 cmt_list）
								start_cmt = feed.mGetCommentListModel.have_next ? feed.mGetCommentListModel.next_start : 0;
								// The reload uses the feed at list_p; comment() is only called
								// with feed_list.get(list_p), so this is the same feed.
								commentList(Config.offset_max,
										feed_list.get(list_p).feed_id);
								// Local copy of the sent comment, timestamped with the current
								// time in milliseconds as a string. uin and userid are both the
								// signed-in user.
								DBReplyModel mDBReplyModel = new DBReplyModel();
								mDBReplyModel.create_time = System
										.currentTimeMillis() + "";
								mDBReplyModel.feed_id = feed.feed_id;
								mDBReplyModel.content = content;
								mDBReplyModel.uin = user.uin;
								mDBReplyModel.nick_name = user.nick_name;
								mDBReplyModel.userid = user.uin;
								if (reply_uin == 0) {// 针对用户动态进行评论
									// A top-level comment on someone else's feed creates a chat
									// entry with the feed owner, but only if none exists yet, so
									// repeated comments do not add duplicates.
									if (feed.mUserInfoModel.uin != user.uin) {// 不是自己发布的话题
										if (mChatDBManager.queryChatByUin(
												feed.mUserInfoModel.uin, user.uin) == null) {
											DBChatModel mDBChatModel = new DBChatModel();
											mDBChatModel.userid = user.uin;
											mDBChatModel.time = System
													.currentTimeMillis();
											mDBChatModel.uin = feed.mUserInfoModel.uin;
											mChatDBManager.addOrUpdate(
													mDBChatModel, user.uin);
										}
									}
								} else {
									// For a reply, the target comes from c_model, which was set by
									// the reply tap that opened the dialog.
									mDBReplyModel.reply_nick_name = c_model.nick_name;
									mDBReplyModel.reply_uin = c_model.uin;
								}
								mReplyDBManager.add(mDBReplyModel);
								// If the feed is not stored locally for this user, it is fetched
								// by id so that the reply record has its feed available.
								// getFeedsByIds then dismisses the progress dialog when its
								// response arrives.
								if (mFeedDBManager.queryFeedByUin(feed.feed_id,
										user.uin) == null) {// 查询不到话题
									List<Integer> ids = new ArrayList<Integer>();
									ids.add(mDBReplyModel.feed_id);
									getFeedsByIds(ids, mDBReplyModel.uin);// 如果话题不存在，获取话题内容，还是用uin用作标记
								} else {
									dismissProgressDlg();
								}
								// Tells the app that a trace message changed, with not_show_warn
								// set so that receivers can skip the alert for the user's own
								// action.
								Intent warn_intent = new Intent()
										.setAction(Config.NOTICE_TRACE_MSG_RECEIVE);
								warn_intent.putExtra("not_show_warn", true);
								context.sendBroadcast(warn_intent);
							} else if (Config.re_login_code == entity.retcode) {
								ConfigUtil.goActivtiy(context,
										LoginActivity.class, null);
							} else if (entity.msg != null) {
								ConfigUtil.showToastCenter(context, entity.msg);
							}
						} catch (Exception e) {
							dismissProgressDlg();
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	// 举报
	private void report(int fuin, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fuin", fuin);
		map.put("type", type);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.ReportService.report"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					dismissProgressDlg();
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if (entity.retcode == 0) {
								CustomeDlg dlg = new CustomeDlg(context,
										R.style.MyNoAnimDialog, CustomeDlg.DLG_REPORT_ALERT, null);
								dlg.show();
							} else if (Config.re_login_code == entity.retcode) {
								ConfigUtil.goActivtiy(context,
										LoginActivity.class, null);
							} else if (entity.msg != null) {
								ConfigUtil.showToastCenter(context, entity.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}

		}, params, 19999);
		mController.execute(mUIAsnTask);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReplyDBManager != null) {
			mReplyDBManager.closeDB();
		}
		if (mChatDBManager != null) {
			mChatDBManager.closeDB();
		}
		if (mFeedDBManager != null) {
			mFeedDBManager.closeDB();
		}
	}

	/**
	 * Fetches feeds by id and stores the first one returned in the local feed table. fuin here is
	 * the uin passed in by comment, which is the signed-in user's, and it is stored in the
	 * record's fuin field. The progress dialog is dismissed for any message, whether or not data
	 * came back.
	 */
	private void getFeedsByIds(List<Integer> ids, final int fuin) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The id list is wrapped in a JSONArray, so the data field serializes it as a JSON array,
		// for example [42].
		map.put("ids", new JSONArray(ids));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api",
				"api.FeedsService.getFeedsByIds"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				dismissProgressDlg();
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							GetFeedsListModel entity = (GetFeedsListModel) msg.obj;
							if (entity.retcode == 0
									&& !ConfigUtil.isEmpty(entity.feed_list)) {
								// Only the first feed in the response is stored, which matches
								// comment passing exactly one id.
								FeedModel model = entity.feed_list.get(0);
								DBFeedModel mDBFeedModel = new DBFeedModel();
								mDBFeedModel.feedid = model.feed_id;
								mDBFeedModel.fuin = fuin;
								mDBFeedModel.uin = model.mUserInfoModel.uin;
								// jsonContent is assigned twice; the second assignment,
								// json_content, is the value that is stored.
								mDBFeedModel.jsonContent = model.content;
								mDBFeedModel.userid = user.uin;
								mDBFeedModel.jsonContent = model.json_content;
								mFeedDBManager.addOrUpdate(mDBFeedModel,
										user.uin);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}, params, BaseHandlerUI.FeedsService_getFeedsByIds_code);
		// Runs through Controller.getInstance() instead of the inherited mController that the
		// other requests use.
		Controller.getInstance().execute(mUIAsnTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == FLAG_CHOOSE_PHONE) {
				local_photo_path = BitmapUtil.getCompressImagePath(
						pic_file.getAbsolutePath(), FileUtil.getTempDir(),
						"album_pic_temp.jpg");
				Bundle mBundle = new Bundle();
				mBundle.putString("img_path", local_photo_path);
				ConfigUtil.goActivtiyForResult(context,
						ClipPictureActivity.class, mBundle, FLAG_CROP);
			} else if (requestCode == FLAG_CHOOSE_IMG) {
				Uri uri = data.getData();
				// A URI with an authority is a content URI, resolved through MediaStore. A URI
				// without one is treated as a plain file path and compressed directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null,
							null,
							null);
					// 返回 没找到选择图片
					if (null == cursor || !Config.mIsKitKat && cursor.getCount() == 0) {
						if (null != cursor) cursor.close();
						Toast.makeText(context, R.string.dlg_pic_not_find, Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					cursor.moveToFirst();
					String pathResult = null;
					if (Config.mIsKitKat) {
						pathResult  = HelpForApi19Over.getPath(this, data.getData());
					} else {
						pathResult = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					}
					cursor.close();
					local_photo_path = BitmapUtil.getCompressImagePath(
						pathResult, FileUtil.getTempDir(),
						"album_pic_temp.jpg");
				} else {
					local_photo_path = BitmapUtil.getCompressImagePath(
							uri.getPath(), FileUtil.getTempDir(),
							"album_pic_temp.jpg");
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("img_path", local_photo_path);
				ConfigUtil.goActivtiyForResult(context,
						ClipPictureActivity.class, mBundle, FLAG_CROP);
			} else if (requestCode == FLAG_CROP) {// 裁剪反馈
				// ClipPictureActivity returns the cropped file path in its "path" extra.
				local_photo_path = data.getExtras().getString("path");
				paths.clear();
				paths.add(local_photo_path);
				showProgressDlg();
				uploadFile(paths);
			}
		}
	}

	/**
	 * Handles the avatar upload result. On success it takes the URL of the first uploaded file as
	 * the new logo_url and chains into modify, which sends it to the server. An empty upload_list
	 * ends the flow without a profile update.
	 */
	private Handler uploadFile_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDlg();
			switch (msg.what) {
			case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
				if (msg.obj != null) {
					try {
						UploadFileModel entity = (UploadFileModel) msg.obj;
						if (entity.retcode == 0) {
							if (!ConfigUtil.isEmpty(entity.upload_list)) {
								logo_url = entity.upload_list.get(0).url;
								showProgressDlg();
								modify(user.nick_name,
										user.mUserInfoSchoolModel.school,
										logo_url,
										user.mUserInfoSchoolModel.college,
										user.mUserInfoSchoolModel.e_date,
										user.declaration);
							}
						} else if (Config.re_login_code == entity.retcode
								|| Config.token_invalid_code == entity.retcode) {
							ConfigUtil.goActivtiy(context,
									LoginActivity.class, null);
						} else if (!ConfigUtil.isEmpty(entity.msg)) {
							ConfigUtil
									.showToastCenter(context, entity.msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uploads the listed files. The data field is empty, the api parameter carries the
	 * image-upload endpoint instead of a service name, and the file paths travel in the task's
	 * paths field.
	 */
	private void uploadFile(List<String> paths) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ""));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "http://image.app.example/uploadFile/"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(uploadFile_handler,
				BaseHandlerUI.uploadFile_logo_code);
		mUIAsnTask.paths = paths;
		mController.execute(mUIAsnTask);
	}


	/**
	 * Saves the full profile. Callers pass the current values for the fields they do not change.
	 * On success it updates the cached user, the header views and the stored user record, and
	 * broadcasts "case_avatar_change" so that other screens can refresh the avatar.
	 */
	private void modify(final String nick_name, String school,
			final String logo_url,String college, String e_date, final String declaration) {
		MD5 md5 = new MD5();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nick_name", nick_name);
		map.put("school", school);
		map.put("logo_url", logo_url);// 用户头像
		map.put("college", college);
		map.put("e_date", e_date);
		map.put("declaration", declaration);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.UserInfoService.modify"));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				dismissProgressDlg();
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA:
					if (msg.obj != null) {
						try {
							BaseModel entity = (BaseModel) msg.obj;
							if (entity.retcode == 0) {
								// The avatar image is reloaded on every successful modify, even
								// when only the nickname or declaration changed.
								mImageLoader.displayImage(logo_url,avatar_img, options_round);
								user.logo_url = logo_url;
								user.nick_name = nick_name;
								user.declaration = declaration;
								name_txt.setText(user.nick_name);
								declaration_txt.setText(user.declaration);
								// Persists the updated user object through mgr_user, so the new
								// nickname, declaration and logo are kept.
								mgr_user.updateUser(user);
								context.sendBroadcast(new Intent("case_avatar_change"));
								
							} else if (Config.re_login_code == entity.retcode
									|| Config.token_invalid_code == entity.retcode) {
								dismissProgressDlg();
								ConfigUtil.goActivtiy(context,LoginActivity.class, null);
							} else {
								dismissProgressDlg();
								if (!ConfigUtil.isEmpty(entity.msg)) {
									ConfigUtil.showToastCenter(context,entity.msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}, params, 20004);
		mController.execute(mUIAsnTask);
	}
}
