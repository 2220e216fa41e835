/*
 * Receives an image file path under the "img_path" extra, decodes it into the ClipImageView, and
 * waits for one of two buttons. Confirm takes the bitmap returned by the view's clip(), writes it
 * into the temp directory through FileUtil.saveFile, and hands the saved path back to the caller
 * as the "path" extra with RESULT_OK before finishing. Cancel simply finishes.
 * CompleteInfoActivity starts this screen with its FLAG_CROP request code and uploads whatever
 * path comes back.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.UploadFileModel;
import com.veltevan.dreamnauting.http.BaseHandlerUI;
import com.veltevan.dreamnauting.http.UIAsnTask;
import com.veltevan.dreamnauting.ui.widget.ClipImageView;
import com.veltevan.dreamnauting.ui.widget.ClipView;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.FileUtil;
import com.veltevan.dreamnauting.utils.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClipPictureActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener{

		private static final String TAG = "11";
		ClipImageView cropImageView;
		private String img_path;
		private List<String> paths = new ArrayList<String>();
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		   static final int NONE = 0;//初始状态
	       static final int DRAG = 1;//拖动
	       static final int ZOOM = 2;//缩放
	       int mode = NONE;
	       PointF start = new PointF();   
	       PointF mid = new PointF();   
	       float oldDist = 1f;  
	       ClipView clipview;
			
	    @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        initParams(R.layout.activity_cropper, R.string.title_set_avatar);
	        Bundle bundle = getIntent().getExtras();
			// Callers put the source path under "img_path"; CompleteInfoActivity passes the
			// compressed copy of the picked or captured photo.
			if (bundle != null) {
				img_path = bundle.getString("img_path");
			}
			cropImageView =(ClipImageView)findViewById(R.id.pic);
			cropImageView.setImageBitmap(BitmapFactory.decodeFile(img_path));
	        Button btn_sure = (Button)findViewById(R.id.btn_sure);
	        btn_sure.setOnClickListener(this);
	        Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
	        btn_cancel.setOnClickListener(this);
	    }  	
	  
	    @Override  
	    public boolean onTouch(View v, MotionEvent event) {  
	        // Returning false leaves every touch event unconsumed, so the views keep their own
	        // touch handling.
	        return false;
	    }  
	    
	    @Override
	    public void onClick(View v){
	    	super.onClick(v);
			switch (v.getId()) {
			case R.id.btn_sure: //去添加
				// The region that ends up in this bitmap is decided by ClipImageView.clip(), not
				// by this activity.
				Bitmap fianBitmap = cropImageView.clip(); //得到截图后的Bitmap。
				String path;
				try {
					// The file name includes System.currentTimeMillis(), so pressing confirm on
					// later crops writes a new file instead of reusing the previous name.
					path = FileUtil.saveFile(fianBitmap, FileUtil.getTempDir(),
							"album_pic_temp.jpg" + System.currentTimeMillis() + ".jpg", 100);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("path", path);
					intent.putExtras(bundle);
					// The "path" key must match what CompleteInfoActivity reads in its FLAG_CROP
					// branch of onActivityResult.
					this.setResult(RESULT_OK, intent);
					this.finish();
				} catch (IOException e) {
					ConfigUtil.showToastCenter(this.context,"SD卡内存不足");
					e.printStackTrace();
				}
				
				break;
			case R.id.btn_cancel: //返回
				// Finishing without setResult returns RESULT_CANCELED, which CompleteInfoActivity
				// ignores because it only acts on RESULT_OK.
				this.finish();
				
				break;
			default:
				break;
			}
		}
	    
		private void uploadFile(List<String> paths) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			initBaseParams(params);
			params.add(new BasicNameValuePair("data", ""));
			MD5 md5 = new MD5();
			String prestr = "tokenvdevice_typedevice_idapp_versiondataapi";
			

			String sign = md5.getMD5ofStr(prestr);
			params.add(new BasicNameValuePair("api", "http://image.example/uploadFile/"));
			params.add(new BasicNameValuePair("sign", sign));

			UIAsnTask mUIAsnTask = new UIAsnTask(uploadFile_handler, BaseHandlerUI.uploadFile_code);
			mUIAsnTask.paths = paths;
			mController.execute(mUIAsnTask);

		}
		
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
								ConfigUtil.isEmpty(entity.upload_list);
							} else {
								if (Config.re_login_code == entity.retcode)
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
}
