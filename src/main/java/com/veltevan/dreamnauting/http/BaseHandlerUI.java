/*
 * Holds integer codes named after service calls, plus a few result notices, all as public static
 * final int fields with no methods. Each request code is base_request_code plus a fixed offset.
 * The offsets in use run from 1 to 110, each exactly once, so the codes fill 20000 to 20109 with
 * no repeats. Fields are grouped by feature rather than ordered by value, so adding a code means
 * checking every offset in use, not just the neighbours.
 */
package com.veltevan.dreamnauting.http;

/**
 * Declared abstract with no abstract members, so it cannot be created with new. The fields are
 * read through the class name, or unqualified from a subclass.
 */
public abstract class BaseHandlerUI {

	/**
	 * Every field here is a compile-time constant, so the compiler copies the value into each
	 * class that reads it. After changing a value, all such classes must be recompiled, or they
	 * keep the old number. Being constant also lets these fields serve as switch case labels.
	 */
	public static final int TASK_NOTIFY_RETURN_DATA = 1;

	/**
	 * The payment result codes 2 and 3 and the notify code 1 sit far below 20000, so none of them
	 * can equal a request code built from base_request_code.
	 */
	public static final int ALIPAY_SUCCESS_CODE = 2;
	public static final int ALIPAY_FAILED_CODE = 3;

	/**
	 * Base for all request codes: each is 19999 plus an offset of at least 1, e.g.
	 * GetUnivList_code is 19999 + 2 = 20001. Changing this one value moves every request code by
	 * the same amount. They stay distinct, but every number compared against them changes.
	 */
	public static final int base_request_code = 19999;

	/* 静态配置信息 */
	// 获取高校信息
	public static final int GetUnivList_code = BaseHandlerUI.base_request_code + 2;
	/**
	 * Offset 1 gives 20000, the lowest request code, though it is declared after GetUnivList_code
	 * at 20001; declaration order here does not follow value order.
	 */
	public static final int GetSchoolList_code = BaseHandlerUI.base_request_code + 1;
	/**
	 * Offset 3 gives 20002; offsets 4 to 6 below are interleaved across the SMS and registration
	 * fields.
	 */
	public static final int GetSchoolListById_code = BaseHandlerUI.base_request_code + 3;
	// 获取注册验证码
	public static final int GetSmsCodeService_getRegSmsCode_code = BaseHandlerUI.base_request_code + 4;
	// 获取找回密码验证码
	public static final int GetSmsCodeService_getPwdSmsCode_code = BaseHandlerUI.base_request_code + 6;
	
	/* 用户信息 */
	// 用户注册
	public static final int UserInfoService_register_code = BaseHandlerUI.base_request_code + 5;
	// 用户登录
	public static final int UserInfoService_login_code = BaseHandlerUI.base_request_code + 7;
	// 获取用户信息
	public static final int UserInfoService_getUserInfo_code = BaseHandlerUI.base_request_code + 8;
	// 修改密码
	public static final int UserInfoService_modifyPwd_code = BaseHandlerUI.base_request_code + 9;
	// 退出登陆
	public static final int UserInfoService_logout_code = BaseHandlerUI.base_request_code + 10;
	// 重置密码
	public static final int UserInfoService_forgetPwd_code = BaseHandlerUI.base_request_code + 11;
	// 更新用户信息
	public static final int UserInfoService_modify_code = BaseHandlerUI.base_request_code + 12;
	// 获取用户信息
	public static final int UserInfoService_getMyself_code = BaseHandlerUI.base_request_code + 13;
	// 提交用户意见/反馈
	public static final int UserFeedbackService_feedback_code = BaseHandlerUI.base_request_code + 15;
	// 获取系统消息
	public static final int SystemMsgService_getMsgList_code = BaseHandlerUI.base_request_code + 14;
	// 获取APP最新版本
	public static final int SystemMsgService_checkAppVersion_code = BaseHandlerUI.base_request_code + 16;
	// 获取qiniu tokenUploadPicService
	public static final int UploadPicService_getQiniuToken_code = BaseHandlerUI.base_request_code + 17;
	// 用户相册接口UserPhotosService
	public static final int UserPhotosService_upload_code = BaseHandlerUI.base_request_code + 18;
	/**
	 * Offset 19 gives 20018. UserPhoService_order_code further down is a separate code at offset
	 * 49, so these two similarly named fields are never equal.
	 */
	public static final int UserPhotosService_order_code = BaseHandlerUI.base_request_code + 19;
	// 举报
	public static final int ReportService_report_code = BaseHandlerUI.base_request_code + 20;
	// 上传文件
	public static final int uploadFile_code = BaseHandlerUI.base_request_code + 21;
	// 短信验证码验证
	public static final int GetSmsCodeService_checkSmsCode_code = BaseHandlerUI.base_request_code + 22;
	// 获取用户主页
	public static final int UserInfoService_userHome_code = BaseHandlerUI.base_request_code + 23;
	// 获取地区列表
	public static final int getarea_code = BaseHandlerUI.base_request_code + 24;
	// 获取融云token
	public static final int RongyunService_token_code = BaseHandlerUI.base_request_code + 26;
	// 获取邮箱验证码
	public static final int GetSmsCodeService_getPwdMailCode_code = BaseHandlerUI.base_request_code + 25;
	// 获取约会列表
	public static final int DatesService_dateList_code = BaseHandlerUI.base_request_code + 27;
	// 浏览约会
	public static final int DatesService_visitDate_code = BaseHandlerUI.base_request_code + 28;
	// 获取其他人最近的约会
	public static final int DatesService_otherRecentDate_code = BaseHandlerUI.base_request_code + 29;
	
	/**
	 * The four comment fields take offsets 30 to 33 in a row, codes 20029 to 20032.
	 */
	public static final int CommentService_comment_code = BaseHandlerUI.base_request_code + 30;
	public static final int CommentService_delete_code = BaseHandlerUI.base_request_code + 31;
    public static final int CommentService_commentList_code = BaseHandlerUI.base_request_code + 32;
    public static final int CommentService_myCmtDateList_code = BaseHandlerUI.base_request_code + 33;
    
    /**
     * Offsets 34 to 36, codes 20033 to 20035.
     */
    public static final int ApplyService_apply_code = BaseHandlerUI.base_request_code + 34;
    public static final int ApplyService_dateApplyList_code = BaseHandlerUI.base_request_code + 35;
    public static final int ApplyService_myApplyList_code = BaseHandlerUI.base_request_code + 36;
    
    // 获取硬币
    public static final int GetCoinService_coin_code = BaseHandlerUI.base_request_code + 37;
    /**
     * Offset 39 is declared before 38 (UserAccountService_myCoin_code). With
     * GetCoinService_coin_code at 37, these fill 37 to 39 with no gap.
     */
    public static final int UserShopService_order_code = BaseHandlerUI.base_request_code + 39;
    
    public static final int UserAccountService_myCoin_code = BaseHandlerUI.base_request_code + 38;
    // 地址本
    public static final int UserAddressbookService_list_code = BaseHandlerUI.base_request_code + 40;
    /**
     * Offset 41. The next two values, 42 and 43, are not taken by the LBS fields that follow (44,
     * 45) but by the sound and theme settings declared after them.
     */
    public static final int UserAddressbookService_search_code = BaseHandlerUI.base_request_code + 41;
    
    public static final int LBSService_near_code = BaseHandlerUI.base_request_code + 44;
    public static final int LBSService_location_code = BaseHandlerUI.base_request_code + 45;
	
    // 账号相关设置
    public static final int UserInfoService_setSound_code = BaseHandlerUI.base_request_code + 42;
    /**
     * Offset 43 closes the gap between 41 and 44 left above.
     */
    public static final int UserInfoService_setTheme_code = BaseHandlerUI.base_request_code + 43;
    
    // 用户照片  上传 替换 删除 排序
    public static final int UserPhoService_upload_code = BaseHandlerUI.base_request_code + 46;
    /**
     * Replace is offset 48 and delete is 47, so these four fields cover 46 to 49, but not in
     * declared order.
     */
    public static final int UserPhoService_replace_code = BaseHandlerUI.base_request_code + 48;
    public static final int UserPhoService_delete_code = BaseHandlerUI.base_request_code + 47;
    public static final int UserPhoService_order_code = BaseHandlerUI.base_request_code + 49;
    
    /**
     * Offsets 50 to 55 run consecutively over the six date-management fields, codes 20049 to
     * 20054.
     */
    public static final int UserManagerDatesService_publish_code = BaseHandlerUI.base_request_code + 50;
    public static final int UserManagerDatesService_getRank_code = BaseHandlerUI.base_request_code + 51;
    public static final int UserManagerDatesService_cancel_code = BaseHandlerUI.base_request_code + 52;
    public static final int UserManagerDatesService_modify_code = BaseHandlerUI.base_request_code + 53;
    public static final int UserManagerDatesService_addCoin_code = BaseHandlerUI.base_request_code + 54;
    public static final int UserManagerDatesService_myDates_code = BaseHandlerUI.base_request_code + 55;
    
    /**
     * Offsets 56 to 59, codes 20055 to 20058.
     */
    public static final int UserBlackListService_addBlacklist_code = BaseHandlerUI.base_request_code + 56;
    public static final int UserBlackListService_getBlacklist_code = BaseHandlerUI.base_request_code + 57;
    public static final int UserBlackListService_getBlacklistUin_code = BaseHandlerUI.base_request_code + 58;
    public static final int UserBlackListService_delete_code = BaseHandlerUI.base_request_code + 59;
    
    public static final int UserInfoService_inviteList_code = BaseHandlerUI.base_request_code + 60;
    public static final int UserAddressbookService_addAddress_code = BaseHandlerUI.base_request_code + 61;
    /**
     * Offsets 63 and 64 skip 62, which get_wx_access_token_code takes two lines below.
     */
    public static final int UserInfoService_thirdpartyLogin_code = BaseHandlerUI.base_request_code + 63;
    public static final int UserInfoService_registerThirdparty_code = BaseHandlerUI.base_request_code + 64;
    public static final int get_wx_access_token_code = BaseHandlerUI.base_request_code + 62;
    
    /**
     * Offsets 65 and 66; 67 and 68 belong to the HomeService fields declared much later.
     */
    public static final int uploadFile_logo_code = BaseHandlerUI.base_request_code + 65;
    public static final int uploadFile_uploadPic_code = BaseHandlerUI.base_request_code + 66;
    
    /**
     * Offsets 73 to 75. The follow-list fields just below take 71 and 72, and follow and unfollow
     * further down take 69 and 70.
     */
    public static final int FeedsService_publish_code = BaseHandlerUI.base_request_code + 73;
    public static final int FeedsService_delete_code = BaseHandlerUI.base_request_code + 74;
    public static final int FeedsService_userFeedsList_code = BaseHandlerUI.base_request_code + 75;
    public static final int FollowService_myfollowList_code = BaseHandlerUI.base_request_code + 71;
    public static final int FollowService_myfanList_code = BaseHandlerUI.base_request_code + 72;
    
    public static final int FeedsService_followFeedsList_code = BaseHandlerUI.base_request_code + 76;
    /**
     * Offset 77. 78 belongs to AgreeService_agreeList_code and 79 to
     * UserAccountService_coinHis_code, both declared later.
     */
    public static final int AgreeService_agree_code = BaseHandlerUI.base_request_code + 77;
    public static final int FollowService_follow_code = BaseHandlerUI.base_request_code + 69;
    public static final int FollowService_unfollow_code = BaseHandlerUI.base_request_code + 70;    

    // 用户认证
    public static final int UserAuthService_job_code = BaseHandlerUI.base_request_code + 80;
    /**
     * Offset 81. With 80 above and 82 below, it completes the run 80 to 82, while 83 and 84 come
     * from the LBS fields further down.
     */
    public static final int UserAuthService_video_code = BaseHandlerUI.base_request_code + 81;
    // 设置背景
    public static final int UserInfoService_setBg_code = BaseHandlerUI.base_request_code + 82;
	public static final int HomeService_publish_code = BaseHandlerUI.base_request_code + 67;
	//获取动态列表
	public static final int HomeService_list_code = BaseHandlerUI.base_request_code + 68;
	/**
	 * Offset 94 gives 20093. It sits between UserShopService_getType_code (93) and
	 * UserShopService_pay_code (95), both declared later.
	 */
	public static final int FeedsService_getFeed_code =  BaseHandlerUI.base_request_code + 94;
	
	
	//点赞列表
	public static final int AgreeService_agreeList_code =  BaseHandlerUI.base_request_code + 78;
	//蜜友申请
	public static final int HoneyFriendsService_publish_code =  BaseHandlerUI.base_request_code + 85;
	//同意蜜友
	public static final int HoneyFriendsService_agree_code =  BaseHandlerUI.base_request_code + 86;
	//拒绝蜜友
	public static final int HoneyFriendsService_reject_code =  BaseHandlerUI.base_request_code + 87;
	//取消蜜友
	public static final int HoneyFriendsService_cancel_code =  BaseHandlerUI.base_request_code + 88;
	//蜜友申请发出列表
	public static final int HoneyFriendsService_mySendList_code =  BaseHandlerUI.base_request_code + 89;
	//蜜友申请收到列表
	public static final int HoneyFriendsService_myRecList_code =  BaseHandlerUI.base_request_code + 90;
	
	// 我的访问
		public static final int VisitService_myVisitList_code = BaseHandlerUI.base_request_code + 91;
		// 数据字典
		public static final int SystemMsgService_getDict_code = BaseHandlerUI.base_request_code + 92;
		//附近的人
		public static final int LBSService_nearPeople_code =  BaseHandlerUI.base_request_code + 83;
		//附近的动态
		public static final int LBSService_nearFeed_code =  BaseHandlerUI.base_request_code + 84;
		//商城类型列表
		public static final int UserShopService_getType_code = BaseHandlerUI.base_request_code + 93;		
		//各项消费
		public static final int UserShopService_pay_code = BaseHandlerUI.base_request_code + 95;	
		//设置
		public static final int UserInfoService_setting_code = BaseHandlerUI.base_request_code + 96;	
		//返回等级信息
		public static final int UserInfoService_getLevel_code = BaseHandlerUI.base_request_code + 97;
		//每日签到
		public static final int HomeService_signIn_code = BaseHandlerUI.base_request_code + 99;
		//签到排行榜
		public static final int HomeService_signFdRankList_code = BaseHandlerUI.base_request_code + 100;
		//设置签到提醒
		public static final int HomeService_setClock_code = BaseHandlerUI.base_request_code + 98;
		// 趣玩获取类型列表
		public static final int HomeService_fun_code = BaseHandlerUI.base_request_code + 101;
		// 趣玩列表
		public static final int HomeService_funList_code = BaseHandlerUI.base_request_code + 102;
		// 活动 订阅 取消订阅 发布
		public static final int EventService_subscribe_code = BaseHandlerUI.base_request_code + 104;
		/**
		 * Offsets 104 and 105 go to subscribing and unsubscribing; EventService_homeList_code
		 * takes 103 further down rather than sitting with this group.
		 */
		public static final int EventService_unsubscribe_code = BaseHandlerUI.base_request_code + 105;
		/**
		 * Offset 106. The highest offset in the class is 110 (GetSmsCodeService_checkMobile_code,
		 * 20109), so the next unused one is 111.
		 */
		public static final int EventService_publish_code = BaseHandlerUI.base_request_code + 106;	
		// 金币历史
		public static final int UserAccountService_coinHis_code = BaseHandlerUI.base_request_code + 79;
		// 活动首页列表
		public static final int EventService_homeList_code = BaseHandlerUI.base_request_code + 103;
		//获取关注活动的FeedsList
		public static final int FeedsService_eventFeedsList_code = BaseHandlerUI.base_request_code + 107;
		//根据id获取动态
		public static final int FeedsService_getFeedsByIds_code = BaseHandlerUI.base_request_code + 108;
		// 验证手机号
		public static final int GetSmsCodeService_checkMobile_code = BaseHandlerUI.base_request_code + 110;
		// 上传通信录
		public static final int SystemMsgService_uploadMobile_code = BaseHandlerUI.base_request_code + 109;
}
