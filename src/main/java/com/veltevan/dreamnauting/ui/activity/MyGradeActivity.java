/*
 * Shows the user's grade: avatar, name, gender, level, school and three candy counters, each as
 * collected/target. initContent draws from the cached user, then getMyself refreshes it, and the
 * doUpdateInfo override redraws with the new data.
 */
package com.veltevan.dreamnauting.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;

/**
 * 我的等级activity
 */

public class MyGradeActivity extends BaseActivity{
	
	ImageView avatar_img,gender_img;
	TextView name_txt,level_txt,college_txt;
	private int con_sign_num,con_feeds_num,con_share_num;
	private TextView get_up_txt,achievement_txt,share_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams(R.layout.activity_my_grade, R.string.title_my_grade);
	}
	
	@Override
	protected void initWidget() {
		super.initWidget();
		get_up_txt = (TextView)findViewById(R.id.get_up_txt); 
		achievement_txt = (TextView)findViewById(R.id.achievement_txt); 
		share_txt = (TextView)findViewById(R.id.share_txt); 
		college_txt = (TextView)findViewById(R.id.college_txt);
		name_txt = (TextView)findViewById(R.id.name_txt);
		level_txt = (TextView)findViewById(R.id.level_txt);
		// Theme values count from 1, so theme 1 uses THEME_LEVEL_COLOR[0]; this needs user loaded
		// before initWidget runs.
		level_txt.setBackgroundResource(Config.THEME_LEVEL_COLOR[user.mUserInfoSettingsModel.theme-1]);
		avatar_img = (ImageView)findViewById(R.id.avatar_img);
		gender_img = (ImageView)findViewById(R.id.gender_img);
	}

	@Override
	protected void initContent(int txt_id) {
		super.initContent(txt_id);
		initData();
		getMyself();
	}
	
	private void initData(){
		// Targets grow with level: at level 3 the targets are 6 sign, 9 feeds and 6 share candies.
		con_sign_num = (user.level-1)*3;
		con_feeds_num = user.level*3;
		if(user.level<=4){
			con_share_num = (user.level-1)*3;
		}else{
			// From level 5 on the share target stays 9, the same as at level 4: (4-1)*3.
			con_share_num = 9;
		}
		mImageLoader.displayImage(user.logo_url,avatar_img,options_round);
		name_txt.setText(user.nick_name);
		// A gender of 1 shows one icon; any other value shows the other.
		if(user.gender==1){
			gender_img.setImageResource(R.drawable.ic_mail_big);
		}else{
			gender_img.setImageResource(R.drawable.ic_femail_big);
		}
		level_txt.setText("Lv."+user.level);
		college_txt.setText(user.mUserInfoSchoolModel.school+"\t"+user.mUserInfoSchoolModel.e_date+"级");
		get_up_txt.setText("早起糖果\n"+user.mUserInfoCandyModel.sign_num+"/"+con_sign_num);
		achievement_txt.setText("成就糖果\n"+user.mUserInfoCandyModel.feeds_num+"/"+con_feeds_num);
		share_txt.setText("分享糖果\n"+user.mUserInfoCandyModel.share_num+"/"+con_share_num);
	}
	
	@Override
	protected void doUpdateInfo() {
		super.doUpdateInfo();
		initData();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
}
