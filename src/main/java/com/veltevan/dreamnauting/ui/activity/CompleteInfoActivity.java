/*
 * Collects the profile details that finish a registration and then submits them together with the
 * mobile, code and password handed in as extras. On start it fetches the university list; picking
 * a university fetches that university's college list, and a fixed list of years fills the third
 * picker. All three pickers share one ListDlg and one item listener, and click_flag records which
 * list is open. The avatar passes through a chain of activity results: the album or camera result
 * is compressed and sent to ClipPictureActivity, and the cropped file it returns is uploaded,
 * which sets logo_url. The start button needs both a nickname and that uploaded logo_url before it
 * calls register, whose success logs the user in and calls getMyself.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.app.DatePickerDialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.GetSchoolModel;
import com.veltevan.dreamnauting.app.db.model.GetUnivModel;
import com.veltevan.dreamnauting.app.db.model.UploadFileModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.widget.CustomeDlg;
import com.veltevan.dreamnauting.ui.widget.ListDlg;
import com.veltevan.dreamnauting.utils.BitmapUtil;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.FileUtil;
import com.veltevan.dreamnauting.utils.HelpForApi19Over;
import com.veltevan.dreamnauting.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompleteInfoActivity extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult which launched activity is answering: 3020 for the
	 * album picker, 3021 for the camera and 3022 for ClipPictureActivity.
	 */
	private static final int FLAG_CHOOSE_IMG = 3020;
	private static final int FLAG_CHOOSE_PHONE = 3021;
	private static final int FLAG_CROP = 3022;

	/**
	 * Rebuilt on every tap of the date, university or college field; dlg_list_click dismisses it
	 * before it handles the chosen row.
	 */
	ListDlg mListDlg;

	private String mobile;
	private String code;
	private String pwd;
	private String nick_name;
	private String blur_logo_url;
	private String college;
	/**
	 * Starts at 1, the value the male radio button sets, so a user who never touches the radio
	 * group registers with gender 1.
	 */
	private int gender = 1;
	/**
	 * Fixed target for the camera's EXTRA_OUTPUT; the FLAG_CHOOSE_PHONE branch reads the photo
	 * back from this file rather than from the result intent.
	 */
	private File pic_file;
	private RadioButton mail_radio;
	private RadioButton femail_radio;
	ImageView avatar_img;
	private String school;
	/**
	 * Stays empty until uploadFile_handler receives a successful upload reply; the start button
	 * refuses to register while it is empty.
	 */
	private String logo_url;
	private String e_date;
	private TextView college_txt;
	private TextView institute_txt;
	private TextView date_txt;
	private RadioGroup radio_group;
	private EditText nick_edit;


	// 对话框
	CustomeDlg choose_photo_dlg;
	private String local_photo_path;
	private int m_year;
	private int m_month;
	private int m_day;
	
	/**
	 * Cleared before every upload so that only the newest cropped file is sent.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * A row position in this list is also used as an index into mGetUnivModel.univs, so the two
	 * must keep the same order.
	 */
	private List<String> univ_name_data = new ArrayList<String>();
	private List<String> school_name_data = new ArrayList<String>();
	private List<String> year_data = new ArrayList<String>();

	/**
	 * Tells dlg_list_click which list was shown: 1 is universities, 2 is colleges and 3 is years;
	 * each click case sets it before opening the dialog.
	 */
	private int click_flag;

	GetUnivModel mGetUnivModel;
	GetSchoolModel mGetSchoolModel;


	RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.mail_radio) {
				gender = 1;
			} else if (checkedId == R.id.femail_radio) {
				gender = 2;
			}
		}
	};
	
	

	AdapterView.OnItemClickListener dlg_list_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			mListDlg.dismiss();
			// Example: if the user picks the university that is already shown, nothing is reset;
			// if the user picks a different one, the college choice is wiped and that university's
			// colleges are fetched again.
			if (click_flag == 1) {
				school = univ_name_data.get(position);
				String org_sch = college_txt.getText().toString();
				college_txt.setText(school);
				if(!school.equals(org_sch)){ //如果再一次选择了与原选择的大学名不一样，则清空，

					// The list must be cleared before the fetch because handler_school appends
					// with addAll; otherwise colleges of the previous university would stay in the
					// picker.
					school_name_data.clear();
					college = "";
					institute_txt.setText(college);
					// The progress dialog opened here is closed by handler_school when the college
					// list arrives.
					showProgressDlg();
					getShoolDataById(mGetUnivModel.univs.get(position).id);
				}
			} else if (click_flag == 2) {
				college = school_name_data.get(position);
				institute_txt.setText(college);

			}else if (click_flag == 3) {
				// e_date holds the chosen year as text, for example "2015", and register sends it
				// as is.
				e_date = year_data.get(position);
				date_txt.setText(e_date+"");
			}
		}
	};

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			m_year = year;
			m_month = month;
			m_day = dayOfMonth;
			date_txt.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
			e_date = m_year + "";
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mobile = bundle.getString("id_num");
			code = bundle.getString("code");
			pwd = bundle.getString("pwd");
		}
		pic_file = new File(FileUtil.getTempDir() + "temp_pic.jpg");
		initParams(R.layout.activity_complete_info, R.string.title_regist);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		avatar_img = (ImageView) findViewById(R.id.avatar_img);
		avatar_img.setOnClickListener(this);
		college_txt = (TextView)findViewById(R.id.college_txt);
		college_txt.setOnClickListener(this);
		institute_txt = (TextView)findViewById(R.id.institute_txt);
		institute_txt.setOnClickListener(this);
		date_txt = (TextView)findViewById(R.id.date_txt);
		date_txt.setOnClickListener(this);
		findViewById(R.id.start_btn).setOnClickListener(this);
		
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		mail_radio = (RadioButton) findViewById(R.id.mail_radio);
		femail_radio = (RadioButton) findViewById(R.id.femail_radio);
		radio_group.setOnCheckedChangeListener(mOnCheckedChangeListener);
		nick_edit = (EditText)findViewById(R.id.nick_edit);


	}
	
	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		// Fills 100 entries: i = 0 gives "1949" and i = 99 gives "2048".
		for (int i = 0; i < 100; i++) {
			year_data.add((i+1949)+""); //添加1949-2048年
		}
		
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		calendar.setTime(myDate);
		m_year = calendar.get(Calendar.YEAR); //获取Calendar对象中的年
		m_month = calendar.get(Calendar.MONTH);//获取到的月份是从0开始计数
		m_day = calendar.get(Calendar.DAY_OF_MONTH);//获取Calendar对象中的日
		
		// getUnivsData opens a progress dialog that the university handler closes.
		getUnivsData(); //获取大学数据
	}
	
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        Bundle mBundle;
	        // Cancelled or failed results fall through untouched, so the avatar and upload state
	        // stay as they were.
	        if (resultCode == RESULT_OK) {
	            // The camera branch: it compresses the full-size photo written to pic_file into
	            // the temp directory, then opens the crop screen on that copy.
	            if (requestCode == FLAG_CHOOSE_PHONE) {
					local_photo_path = BitmapUtil.getCompressImagePath(pic_file.getAbsolutePath(), FileUtil.getTempDir(), "album_pic_temp.jpg");
					mBundle = new Bundle();
					mBundle.putString("img_path", local_photo_path);
					ConfigUtil.goActivtiyForResult(context, ClipPictureActivity.class,mBundle,FLAG_CROP);
	            } else if (requestCode == FLAG_CHOOSE_IMG) {
	                Uri uri = data.getData();
	                // A URI with an authority is resolved through the content resolver; a URI
	                // without one is treated as a plain file path and compressed directly.
	                if (!TextUtils.isEmpty(uri.getAuthority())) {
	                    //查询选择图片
	                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
	                    //判断是否有这张图片
						if(cursor == null || !Config.mIsKitKat && cursor.getCount() == 0){
							if(cursor != null) cursor.close();
							Toast.makeText(context, R.string.dlg_pic_not_find, Toast.LENGTH_SHORT).show();
							return;
						}
	                    // The cursor must be positioned on its first row before the pre-KitKat
	                    // branch reads the DATA column.
	                    cursor.moveToFirst();
	                    String path;
	                    if (Config.mIsKitKat) {
	                        path = HelpForApi19Over.getPath(this, data.getData());
	                    } else {
	                        //如果是 Android 4.4 以下的版本
	                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	                    }
	                    cursor.close();
						local_photo_path = BitmapUtil.getCompressImagePath(path, FileUtil.getTempDir(), "album_pic_temp.jpg");

	                } else {
	                    //文件流的方式
						local_photo_path = BitmapUtil.getCompressImagePath(uri.getPath(), FileUtil.getTempDir(), "album_pic_temp.jpg");
	                }
					mBundle = new Bundle();
					mBundle.putString("img_path", local_photo_path);
					ConfigUtil.goActivtiyForResult(context, ClipPictureActivity.class,mBundle,FLAG_CROP);
	                
	            }else if(requestCode == FLAG_CROP){
					// ClipPictureActivity returns the cropped file under "path"; the upload starts
					// at once, and uploadFile_handler closes the progress dialog opened here.
					Bundle bundle = data.getExtras();
					local_photo_path = bundle.getString("path");
					paths.clear();
					paths.add(local_photo_path);
					showProgressDlg();
					uploadFile(paths);
				}
	        }
	    }

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.date_txt:
			click_flag = 3;
			mListDlg = new ListDlg(context, R.style.MyNoAnimDialog,
					ListDlg.DLG_LIST, dlg_list_click);
			mListDlg.college_data = year_data;
			mListDlg.show();
			break;
		case R.id.avatar_img:
			choose_photo_dlg = new CustomeDlg(context, R.style.MyNoAnimDialog, CustomeDlg.DLG_CHOOSE_PHOTO,this);
			choose_photo_dlg.show();
			break;
		case R.id.college_txt:
			click_flag = 1;
			mListDlg = new ListDlg(context, R.style.MyNoAnimDialog,
					ListDlg.DLG_LIST, dlg_list_click);
			mListDlg.college_data = univ_name_data;
			mListDlg.show();
			break;
		case R.id.institute_txt:
			click_flag = 2;
			// A college can only be chosen after a university, because the college list is loaded
			// for the selected university.
			if(ConfigUtil.isEmpty(school)){
				ConfigUtil.showToastCenter(context,"请先选择学校");
				return;
			}
			mListDlg = new ListDlg(context, R.style.MyNoAnimDialog,
					ListDlg.DLG_LIST, dlg_list_click);
			mListDlg.college_data = school_name_data;
			mListDlg.show();
			break;
		case R.id.start_btn:
			nick_name = nick_edit.getText().toString().trim();
			// Checks run in this order: nickname first, then the uploaded avatar. School, college
			// and e_date are not checked and go to register as they stand, possibly null or empty.
			if(ConfigUtil.isEmpty(nick_name)){
				ConfigUtil.showToastCenter(context,"请填写昵称");
				return;
			}
		
			if(ConfigUtil.isEmpty(logo_url)){
				ConfigUtil.showToastCenter(context,"请上传头像");
				return;
			}
			showProgressDlg();
			register(mobile, code, pwd, nick_name, gender,school,logo_url,college,e_date);
			break;
		case R.id.btn_album:
			choose_photo_dlg.dismiss();
			// On KitKat the picker uses ACTION_OPEN_DOCUMENT; older versions use
			// ACTION_GET_CONTENT on external images. Both answer with FLAG_CHOOSE_IMG.
			if (Config.mIsKitKat) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, FLAG_CHOOSE_IMG);
			} else {
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, FLAG_CHOOSE_IMG);
			}
			break;
		case R.id.btn_camara:
			choose_photo_dlg.dismiss();
			// When external storage is not mounted, or no camera app handles the intent, the
			// dialog just closes and nothing is launched.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用android的照相机
					Uri uri = Uri.fromFile(pic_file);
					it.putExtra("orientation", 0);
					it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(it, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException ignored) {
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Queues an upload task for the given file paths, tagged uploadFile_logo_code; the reply is
	 * delivered to uploadFile_handler.
	 */
	private void uploadFile(List<String> paths) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ""));
		MD5 md5 = new MD5();
		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		

		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "http://image.example/uploadFile/"));
		params.add(new BasicNameValuePair("sign", sign));

		UIAsnTask mUIAsnTask = new UIAsnTask(uploadFile_handler, BaseHandlerUI.uploadFile_logo_code);
		mUIAsnTask.paths = paths;
		mController.execute(mUIAsnTask);

	}
	
	/**
	 * Always closes the progress dialog first. With retcode 0 and a non-empty upload_list, the
	 * first entry's url becomes logo_url and is shown with round options in the avatar view. The
	 * re-login and invalid-token codes open LoginActivity, and any other failure shows the server
	 * message if there is one.
	 */
	private Handler uploadFile_handler = new Handler() {

		public void handleMessage(Message msg) {
			dismissProgressDlg();
			UploadFileModel entity;
			switch (msg.what) {
			case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA: // 数据返回成功
				if (msg.obj != null) {
					try {
						entity = (UploadFileModel)msg.obj;
						if (entity.retcode == 0) {
							if (!ConfigUtil.isEmpty(entity.upload_list)) {
								//获取到上传图片的返回路劲
								logo_url = entity.upload_list.get(0).url;
								blur_logo_url = entity.upload_list.get(0).blur_url;
								//显示头像
								mImageLoader.displayImage(logo_url, avatar_img ,options_round);
								
							}
						} else {
							if (Config.re_login_code == entity.retcode)
							{
								ConfigUtil.goActivtiy(context, LoginActivity.class,
										null);
							} else if (Config.token_invalid_code == entity.retcode)
							{
								ConfigUtil.goActivtiy(context, LoginActivity.class,
										null);
							} else if (!ConfigUtil.isEmpty(entity.msg)) {
								ConfigUtil.showToastCenter(context, entity.msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};

	};

	
	private void getUnivsData() {
		showProgressDlg();
		UIAsnTask mUIAsnTask = new UIAsnTask(context, handler, null, BaseHandlerUI.GetUnivList_code);
		mController.execute(mUIAsnTask);
	}

	/**
	 * Keeps the whole model so that dlg_list_click can look up a university id by row position,
	 * and appends its names to the picker list. The retcode is not checked here.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			dismissProgressDlg();
			GetUnivModel entity;
			switch (msg.what) {
			case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA: // 数据返回成功
				if (msg.obj != null) {
					try {
						entity = (GetUnivModel) msg.obj;
						mGetUnivModel = entity;
						univ_name_data.addAll(entity.name_list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};
	
	/**
	 * The caller has already shown the progress dialog, and handler_school closes it.
	 */
	private void getShoolDataById(String id) {
		UIAsnTask mUIAsnTask = new UIAsnTask(context, handler_school, null, BaseHandlerUI.GetSchoolListById_code,id);
		mController.execute(mUIAsnTask);
	}

	Handler handler_school = new Handler() {

		public void handleMessage(Message msg) {
			dismissProgressDlg();
			GetSchoolModel entity;
			switch (msg.what) {
			case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA: // 数据返回成功
				if (msg.obj != null) {
					try {
						entity = (GetSchoolModel) msg.obj;
						mGetSchoolModel = entity;
						school_name_data.addAll(entity.name_list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};
	
	/**
	 * The password is MD5-hashed before it is put into the JSON "data" parameter, while the
	 * unhashed pwd is what loginFinish later receives. gender is stored as an int, so the JSON
	 * carries it as a number.
	 */
	private void register(String mobile, String code , String pwd , String nick_name , int gender , String school ,String logo_url ,String college , String e_date) {
		MD5 md5 = new MD5();
		Map map = new HashMap();
		map.put("mobile", mobile);
		map.put("code", code);
		map.put("pwd", md5.getMD5ofStr(pwd));
		map.put("nick_name", nick_name);
		map.put("gender", gender);
		map.put("school", school);
		map.put("logo_url", logo_url);
		map.put("college", college);
		map.put("e_date", e_date);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		initBaseParams(params);
		params.add(new BasicNameValuePair("data", ConfigUtil.getJsonStr(map)));

		String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
		String sign = md5.getMD5ofStr(prestr);
		params.add(new BasicNameValuePair("api", "api.UserInfoService.register"));
		params.add(new BasicNameValuePair("sign", sign));

		UIAsnTask mUIAsnTask = new UIAsnTask(new Handler() {
			public void handleMessage(Message msg) {
				dismissProgressDlg();
				BaseModel entity;
				switch (msg.what) {
				case BaseHandlerUI.TASK_NOTIFY_RETURN_DATA: // 数据返回成功
					if (msg.obj != null) {
						try {
							entity = (BaseModel) msg.obj;
							// retcode 0 stores the login through LoginActivity.loginFinish with
							// the new token and then asks for the user's own profile through
							// getMyself.
							if (entity.retcode == 0) {
								LoginActivity.loginFinish(context, mobile, pwd, entity.token);
								getMyself();
							} 
							else if (Config.re_login_code == entity.retcode)
							{
								dismissProgressDlg();
								ConfigUtil.goActivtiy(context, LoginActivity.class,
										null);
							} else if (Config.token_invalid_code == entity.retcode)
							{
								dismissProgressDlg();
								ConfigUtil.goActivtiy(context, LoginActivity.class,
										null);
							} else {
								dismissProgressDlg();
								if (!ConfigUtil.isEmpty(entity.msg)) {
									ConfigUtil.showToastCenter(context, entity.msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			};
		}, params, BaseHandlerUI.UserInfoService_register_code);
		mController.execute(mUIAsnTask);
	}
	
	@Override
	protected void doUpdateInfo() {
		super.doUpdateInfo();
		ConfigUtil.goActivtiy(context, HomeActivity.class, null);
		this.finish();
	}

}
