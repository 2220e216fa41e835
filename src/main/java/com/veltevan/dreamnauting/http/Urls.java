/*
 * Holds the server addresses and remote method names shared by the networking code. The main
 * endpoint and the image upload address are read once from system properties at class load,
 * falling back to built-in defaults, while the share and policy pages are fixed. UIAsnTask posts
 * every service call to url_pre and sends image uploads to api_uploadFile_logo.
 */
package com.veltevan.dreamnauting.http;

/**
 * 定义 url
 */
public class Urls {

	/**
	 * Read once when the class loads, so setting the dreamnauting.url_pre property later in the
	 * process has no effect on requests.
	 */
	public static final String url_pre = System.getProperty("dreamnauting.url_pre", "http://api.service.example/1/rest");

	/** 接口方法名 */
	public static final String api_GetSmsCodeService_getRegSmsCode = "api.GetSmsCodeService.getRegSmsCode";
	public static final String api_SystemMsgService_getDict = "api.SystemMsgService.getDict";
	public static final String api_UserInfoService_register = "api.UserInfoService.register";
	public static final String api_UserInfoService_login = "api.UserInfoService.login";
	public static final String api_UserInfoService_registerThirdparty = "api.UserInfoService.registerThirdparty";
	public static final String api_UserInfoService_getUserSimpleInfo = "api.UserInfoService.getUserSimpleInfo";
	public static final String api_UserInfoService_forgetPwd = "api.UserInfoService.forgetPwd";
	public static final String api_UserInfoService_modifyPwd = "api.UserInfoService.modifyPwd";
	public static final String api_UserInfoService_getMyself = "api.UserInfoService.getMyself";
	public static final String api_UploadPicService_getQiniuToken = "api.UploadPicService.getQiniuToken";
	public static final String api_UserFeedbackService_feedback = "api.UserFeedbackService.feedback";
	public static final String api_UserInfoService_setting = "api.UserInfoService.setting";
	public static final String api_SystemMsgService_checkAppVersion = "api.SystemMsgService.checkAppVersion";
	public static final String api_UserInfoService_getUserInfo = "api.UserInfoService.getUserInfo";
	public static final String api_FeedsService_publish = "api.FeedsService.publish";
	public static final String api_UserInfoService_userHome = "api.UserInfoService.userHome";
	public static final String api_FeedsService_delete = "api.FeedsService.delete";
	public static final String api_CommentService_comment = "api.CommentService.comment";
	public static final String api_AgreeService_agree = "api.AgreeService.agree";
	public static final String api_CommentService_commentList = "api.CommentService.commentList";
	public static final String api_GetSmsCodeService_checkSmsCode = "api.GetSmsCodeService.checkSmsCode";
	public static final String api_UserInfoService_modify = "api.UserInfoService.modify";
	public static final String api_SystemMsgService_uploadMobile = "api.SystemMsgService.uploadMobile";
	public static final String api_HomeService_signIn = "api.HomeService.signIn";
	public static final String api_HomeService_fun = "api.HomeService.fun";
	public static final String api_HomeService_signFdRankList = "api.HomeService.signFdRankList";
	public static final String api_HomeService_funList = "api.HomeService.funList";
	public static final String api_EventService_subscribe = "api.EventService.subscribe";
	public static final String api_EventService_unsubscribe = "api.EventService.unsubscribe";
	public static final String api_EventService_homeList = "api.EventService.homeList";
	public static final String api_UserInfoService_logout = "api.UserInfoService.logout";
	public static final String api_FeedsService_eventFeedsList = "api.FeedsService.eventFeedsList";
	public static final String api_EventService_publish = "api.EventService.publish";
	public static final String api_RongyunService_token = "api.RongyunService.token";
	public static final String api_FeedsService_followFeedsList = "api.FeedsService.followFeedsList";
	public static final String api_UserInfoService_setTheme = "api.UserInfoService.setTheme";
	public static final String api_ReportService_report = "api.ReportService.report";
	public static final String api_FeedsService_userFeedsList = "api.FeedsService.userFeedsList";
	public static final String api_UserInfoService_getLevel = "api.UserInfoService.getLevel";
	public static final String api_HomeService_setClock = "api.HomeService.setClock";
	public static final String api_HomeService_publish = "api.HomeService.publish";
	public static final String api_ShareService_share = "api.ShareService.share";
	public static final String api_HomeService_list = "api.HomeService.list";
	public static final String api_GetSmsCodeService_checkMobile = "api.GetSmsCodeService.checkMobile";
	
	/**
	 * Password-reset codes come in SMS and mail variants that share the GetSmsCodeService prefix
	 * with the registration code.
	 */
	public static final String api_GetSmsCodeService_getPwdSmsCode = "api.GetSmsCodeService.getPwdSmsCode";
	
	public static final String api_GetSmsCodeService_getPwdMailCode = "api.GetSmsCodeService.getPwdMailCode";
	
	public static final String api_FeedsService_getFeedsByIds = "api.FeedsService.getFeedsByIds";
	
	public static final String api_SystemMsgService_deleteTempFd = "api.SystemMsgService.deleteTempFd";
	
	/** api图片上传接口 */
	public static final String api_uploadFile_logo = System.getProperty("dreamnauting.upload_url", "http://image.service.example/uploadFile/");
	/**
	 * Unlike the two addresses above, this and the policy URLs below are constants with no
	 * system-property override.
	 */
	public static final String api_share_url = "http://www.service.example/shareuserup";
	/** 用户注册协议 */
	public static final String regist_policy_url = "http://api.service.example/policy.html";
	/** 支付协议 */
	public static final String pay_policy_url = "http://api.payinfo.example/pay.html";
	
	
}
