package com.veltevan.dreamnauting.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.UploadFileModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.http.Urls;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.utils.BitmapUtil;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.FileUtil;
import com.veltevan.dreamnauting.utils.HelpForApi19Over;
import com.veltevan.dreamnauting.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 记录事件：文字、可选的照片和位置，发表为该事件的一条动态
 * （extras: event_id, title, content, url，可能都没有）
 */
public class RecordActivity extends BaseActivity {
	private static final int FLAG_CHOOSE_IMG = 3020;
	private static final int FLAG_CHOOSE_PHONE = 3021;
	private static final int FLAG_LOC = 3023;

	private int event_id;
	private String title, content, url;
	private String place = "";
	private double lng, lat;
	/** 压缩后的本地照片，null 为不带照片 */
	private String local_photo_path;
	private File pic_file;
	private EditText record_edit;
	private ImageView case_img, pic_img;
	private TextView case_title_txt, case_content_txt, place_txt;
	private CustomeDlg choose_photo_dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			event_id = b.getInt("event_id");
			title = b.getString("title");
			content = b.getString("content");
			url = b.getString("url");
		}
		initParams(R.layout.activity_record, R.string.title_record);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		pic_file = new File(FileUtil.getTempDir() + Config.temp_pic_name);
		case_img = (ImageView) findViewById(R.id.case_img);
		case_title_txt = (TextView) findViewById(R.id.case_title_txt);
		case_content_txt = (TextView) findViewById(R.id.case_content_txt);
		record_edit = (EditText) findViewById(R.id.record_edit);
		pic_img = (ImageView) findViewById(R.id.pic_img);
		pic_img.setOnClickListener(this);
		findViewById(R.id.add_pic_txt).setOnClickListener(this);
		place_txt = (TextView) findViewById(R.id.place_txt);
		place_txt.setOnClickListener(this);
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		right_txt.setText("发布");
		right_txt.setVisibility(View.VISIBLE);
		case_title_txt.setText(title);
		case_content_txt.setText(content);
		mImageLoader.displayImage(url, case_img, options_round);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_pic_txt:
		case R.id.pic_img:
			choose_photo_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_CHOOSE_PHOTO, this);
			choose_photo_dlg.has_photo = local_photo_path != null;
			choose_photo_dlg.show();
			break;
		case R.id.btn_camara:// 拍照
			choose_photo_dlg.dismiss();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic_file));
					startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException e) {
				}
			}
			break;
		case R.id.btn_album:// 相册
			choose_photo_dlg.dismiss();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, FLAG_CHOOSE_IMG);
			break;
		case R.id.btn_del:
			choose_photo_dlg.dismiss();
			local_photo_path = null;
			pic_img.setVisibility(View.GONE);
			break;
		case R.id.place_txt:
			ConfigUtil.goActivtiyForResult(context, LocActivity.class, null, FLAG_LOC);
			break;
		case R.id.right_txt:
			String record = record_edit.getText().toString().trim();
			if (ConfigUtil.isEmpty(record)) {
				ConfigUtil.showToastCenter(context, "请输入记录内容");
				return;
			}
			showProgressDlg();
			if (local_photo_path == null) {
				publish(record, "");
			} else {
				uploadFile(record);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == FLAG_CHOOSE_PHONE) {
			showPhoto(pic_file.getAbsolutePath());
		} else if (requestCode == FLAG_CHOOSE_IMG) {
			Uri uri = data.getData();
			showPhoto(TextUtils.isEmpty(uri.getAuthority()) ? uri.getPath()
					: HelpForApi19Over.getPath(this, uri));
		} else if (requestCode == FLAG_LOC) {
			Bundle b = data.getExtras();
			place = b.getString("place");
			lng = b.getDouble("lng");
			lat = b.getDouble("lat");
			// 列表第一行“不显示位置”：不带地点
			if ("不显示位置".equals(place)) {
				place = "";
			}
			place_txt.setText(ConfigUtil.isEmpty(place) ? "添加位置" : place);
		}
	}

	private void showPhoto(String path) {
		if (path == null) {
			ConfigUtil.showToastCenter(context, getString(R.string.dlg_pic_not_find));
			return;
		}
		local_photo_path = BitmapUtil.getCompressImagePath(path, FileUtil.getTempDir(), Config.album_pic_temp);
		mImageLoader.displayImage(Uri.fromFile(new File(local_photo_path)).toString(), pic_img);
		pic_img.setVisibility(View.VISIBLE);
	}

	private void uploadFile(final String record) {
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UploadFileModel entity = (UploadFileModel) msg.obj;
				if (msg.what == BaseHandlerUI.TASK_NOTIFY_RETURN_DATA && entity != null && entity.retcode == 0
						&& !ConfigUtil.isEmpty(entity.upload_list)) {
					publish(record, entity.upload_list.get(0).url);
					return;
				}
				dismissProgressDlg();
				if (entity == null) {
					return;
				}
				if (Config.re_login_code == entity.retcode || Config.token_invalid_code == entity.retcode) {
					ConfigUtil.goActivtiy(context, LoginActivity.class, null);
				} else if (!ConfigUtil.isEmpty(entity.msg)) {
					ConfigUtil.showToastCenter(context, entity.msg);
				}
			}
		}, BaseHandlerUI.uploadFile_logo_code);
		List<String> paths = new ArrayList<String>();
		paths.add(local_photo_path);
		mUIAsnTask.paths = paths;
		mController.execute(mUIAsnTask);
	}

	private void publish(String record, String pic_url) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("event_id", event_id);
		map.put("content", record);
		map.put("url", pic_url);
		map.put("place", place);
		map.put("lng", lng);
		map.put("lat", lat);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));
		MD5 md5 = new MD5();
		String sign = md5.getMD5ofStr(Config.pre_base_params_name);
		params.add(new BasicNameValuePair("api", Urls.api_FeedsService_publish));
		params.add(new BasicNameValuePair("sign", sign));
		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDlg();
				BaseModel entity = (BaseModel) msg.obj;
				if (msg.what != 1 || entity == null) {
					return;
				}
				if (entity.retcode == 0) {
					ConfigUtil.showToastCenter(context, "发布成功");
					setResult(RESULT_OK);
					finish();
				} else if (Config.re_login_code == entity.retcode || Config.token_invalid_code == entity.retcode) {
					ConfigUtil.goActivtiy(context, LoginActivity.class, null);
				} else if (!ConfigUtil.isEmpty(entity.msg)) {
					ConfigUtil.showToastCenter(context, entity.msg);
				}
			}
		}, params, 19999);
		mController.execute(mUIAsnTask);
	}
}
