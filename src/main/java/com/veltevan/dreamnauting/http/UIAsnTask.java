/*
 * Runs one request chosen by an integer code, off the caller's thread, and hands the parsed reply
 * back through an Android Handler. A caller builds an instance with a Handler, a request code and,
 * depending on the request, POST params, a Context, a uid or image paths, then runs it as a
 * Runnable. run() switches on the code to one of three sources: a form POST to the single endpoint
 * Urls.url_pre, a multipart file upload, or a bundled asset file cached in static fields. Each
 * branch parses the text with a matching JsonUtils method and sends the model to the Handler as a
 * TASK_NOTIFY_RETURN_DATA message.
 */
package com.veltevan.dreamnauting.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.CheckAppVersionModel;
import com.veltevan.dreamnauting.app.db.model.ChecknicknameModel;
import com.veltevan.dreamnauting.app.db.model.GetCommentListModel;
import com.veltevan.dreamnauting.app.db.model.GetEventFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.GetEventListModel;
import com.veltevan.dreamnauting.app.db.model.GetFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.GetFunListModel;
import com.veltevan.dreamnauting.app.db.model.GetMyselfModel;
import com.veltevan.dreamnauting.app.db.model.GetQiniuTokenModel;
import com.veltevan.dreamnauting.app.db.model.GetSchoolModel;
import com.veltevan.dreamnauting.app.db.model.GetUnivModel;
import com.veltevan.dreamnauting.app.db.model.GetUserFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.SignModel;
import com.veltevan.dreamnauting.app.db.model.UploadFileModel;
import com.veltevan.dreamnauting.app.db.model.UploadModel;
import com.veltevan.dreamnauting.utils.BitmapUtil;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.veltevan.dreamnauting.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Request codes such as GetSchoolList_code and TASK_NOTIFY_RETURN_DATA are referenced without
 * qualification, so they come from BaseHandlerUI or its supertypes.
 */
public class UIAsnTask extends BaseHandlerUI implements Runnable {
	/**
	 * Defaults to an empty list, so a POST branch run on an instance built without params sends no
	 * form fields.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Every constructor calls initParams, so this default Handler is always replaced by the
	 * caller's Handler, which may be null.
	 */
	private Handler mHandler = new Handler();
	private String uid;
	/**
	 * Raw response text or asset text from the latest run, kept on the instance but only read
	 * inside excute.
	 */
	private String result;
	public int uin;
	/**
	 * Local image paths for the uploadFile_logo_code branch; no constructor sets them, so the
	 * caller must assign them before the task runs.
	 */
	public List<String> paths;
	private boolean show_all = true;
	/**
	 * Static, so the schools asset is read at most once per process while it is non-empty, and
	 * every later task reuses the text.
	 */
	public static String school_json_data = "";
	public static String univ_json_data = "";
	/**
	 * Needed only by the asset branches to open bundled files; the first two constructors leave it
	 * null.
	 */
	private Context context;
	/**
	 * Chooses the branch in excute; a code with no matching case makes the task finish without
	 * sending any message.
	 */
	private int request_code;

	public UIAsnTask(Handler mHandler, List<NameValuePair> params,
			int request_code) {
		initParams(mHandler, request_code);
		this.params = params;
	}
	
	public UIAsnTask(Handler mHandler, int request_code) {
		initParams(mHandler, request_code);
	}

	/**
	 * Only constructor that sets uid, which GetSchoolListById_code needs to filter the school
	 * list.
	 */
	public UIAsnTask(Context context, Handler mHandler,
			List<NameValuePair> params, int request_code, String uid) {
		initParams(mHandler, request_code);
		this.context = context;
		this.params = params;
		this.uid = uid;
	}

	public UIAsnTask(Context context, Handler mHandler,
			Map<String, String> map, int request_code) {
		initParams(mHandler, request_code);
		this.map = map;
		this.context = context;
	}

	public UIAsnTask(Context context, Handler mHandler, int request_code) {
		initParams(mHandler, request_code);
		this.context = context;
	}

	/**
	 * city_name is accepted but not stored; only the handler, code and context are kept.
	 */
	public UIAsnTask(Handler mHandler, String city_name, int request_code,
			Activity context) {
		initParams(mHandler, request_code);
		this.context = context;
	}

	public UIAsnTask(Context context, Handler mHandler,
			Map<String, String> map, int request_code, boolean show_all) {
		initParams(mHandler, request_code);
		this.map = map;
		this.context = context;
		this.show_all = show_all;
	}

	/**
	 * Shared by every constructor, so mHandler and request_code are always set from the arguments
	 * even when other fields keep their defaults.
	 */
	private void initParams(Handler mHandler, int request_code) {
		this.mHandler = mHandler;
		this.request_code = request_code;
	}

	@Override
	public void run() {
		// The work is synchronous here, so the thread that calls run blocks for the network or
		// asset read; the reply reaches the UI only through the Handler message.
		excute();
	}

	/**
	 * Every branch follows the same order: get text, parse it, then post to mHandler only if it is
	 * non-null, so a null handler silently drops the result.
	 */
	private void excute() {
		switch (request_code) {

		// Posts params to the shared endpoint and reports the generic BaseModel, the same handling
		// as most codes below.
		case 19999:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel));
			}
			break;

		// Reads schools.txt from assets on first use, stores it in the static cache, then parses
		// the whole list.
		case GetSchoolList_code:
			// The cache is refilled whenever it is empty, so an empty asset read is retried on the
			// next request instead of being cached.
			if (ConfigUtil.isEmpty(school_json_data)) {
				result = FileUtil.readFromAsset(context, "schools.txt");
				school_json_data = result;

			} else {
				result = school_json_data;
			}

			GetSchoolModel mGetSchoolModel = JsonUtils.getSchoolList(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetSchoolModel));
			}
			break;

		// Same cache-then-parse flow as schools, but with univs.txt and univ_json_data.
		case GetUnivList_code:
			if (ConfigUtil.isEmpty(univ_json_data)) {
				result = FileUtil.readFromAsset(context, "univs.txt");
				univ_json_data = result;

			} else {
				result = univ_json_data;
			}
			GetUnivModel mGetUnivModel = JsonUtils.getUnivList(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetUnivModel));

			}
			break;
		// Shares the schools cache with GetSchoolList_code, so whichever request runs first loads
		// the asset for both; the list is then filtered by uid.
		case GetSchoolListById_code:
			if (ConfigUtil.isEmpty(school_json_data)) {
				result = FileUtil.readFromAsset(context, "schools.txt");
				school_json_data = result;

			} else {
				result = school_json_data;
			}
			GetSchoolModel mGetSchoolModel1 = JsonUtils.getSchoolListById(
					result, uid);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetSchoolModel1));
			}
			break;
		// The service-call branches differ only in which JsonUtils parser turns the reply into a
		// model; the request itself is identical, so the server's operation must be chosen by the
		// posted params.
		case GetSmsCodeService_getRegSmsCode_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel2 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel2));
			}
			break;

		case UserInfoService_register_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel3 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel3));
			}
			break;
		case UserInfoService_login_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel4 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel4));
			}
			break;
		// Parsed with getUserSimpleInfo, while UserInfoService_getMyself_code and
		// UserInfoService_userHome_code use getMyself and home, though all three yield a
		// GetMyselfModel.
		case UserInfoService_getUserInfo_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetMyselfModel mGetMyselfModel = JsonUtils
					.getUserSimpleInfo(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetMyselfModel));
			}
			break;
		case UserInfoService_modifyPwd_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel5 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel5));
			}
			break;
		case UserInfoService_logout_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel6 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel6));
			}
			break;
		case UserInfoService_forgetPwd_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel7 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel7));
			}
			break;
		case UserInfoService_modify_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel8 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel8));
			}
			break;
		case UserInfoService_getMyself_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetMyselfModel mGetMyselfModel1 = JsonUtils.getMyself(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetMyselfModel1));
			}
			break;
		case UserFeedbackService_feedback_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel9 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel9));
			}
			break;
		case SystemMsgService_checkAppVersion_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			CheckAppVersionModel mCheckAppVersionModel = JsonUtils
					.checkAppVersion(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mCheckAppVersionModel));
			}
			break;
		case UploadPicService_getQiniuToken_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetQiniuTokenModel mGetQiniuTokenModel = JsonUtils
					.getQiniuToken(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetQiniuTokenModel));
			}
			break;
		case UserPhotosService_upload_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			UploadModel mUploadModel = JsonUtils.upload(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mUploadModel));
			}
			break;
		case ReportService_report_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel10 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel10));
			}
			break;
		case GetSmsCodeService_checkSmsCode_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			ChecknicknameModel mChecknicknameModel = JsonUtils
					.checknickname(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mChecknicknameModel));
			}
			break;
		case UserInfoService_userHome_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetMyselfModel mGetMyselfModel2 = JsonUtils.home(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetMyselfModel2));
			}
			break;
		case RongyunService_token_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel11 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel11));
			}
			break;
		case CommentService_commentList_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetCommentListModel mGetCommentListModel = JsonUtils
					.getCommentList(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetCommentListModel));
			}
			break;
		// The only multipart branch: images in paths are compressed first, and the resulting files
		// are posted to the separate upload URL instead of url_pre.
		case uploadFile_logo_code:
			result = HttpUtils.doPostFile(Urls.api_uploadFile_logo,
					getCompressImgs(paths));
			UploadFileModel mModel = JsonUtils.uploadFile(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mModel));
			}
			break;
		case FeedsService_userFeedsList_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetUserFeedsListModel mGetUserFeedsListModel = JsonUtils
					.userFeedsList(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetUserFeedsListModel));
			}
			break;
		case UserInfoService_setting_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel12 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel12));
			}
			break;
		case UserInfoService_getLevel_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel13 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel13));
			}
			break;
		case HomeService_setClock_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel14 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel14));
			}
			break;
		case HomeService_signIn_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			SignModel mSignModel = JsonUtils.sign(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mSignModel));
			}
			break;
		case HomeService_signFdRankList_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			// Uses a dedicated parser but still reports the result as a BaseModel, so the handler
			// must cast it to read ranking data.
			BaseModel mBaseModel15 = JsonUtils.signFdRankList(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel15));
			}
			break;
		case HomeService_fun_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel16 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel16));
			}
			break;
		case HomeService_funList_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetFunListModel mGetFunListModel = JsonUtils.funList(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetFunListModel));
			}
			break;
		case EventService_homeList_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetEventListModel mGetEventListModel = JsonUtils.event_list(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetEventListModel));
			}
			break;
		case EventService_subscribe_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel17 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel17));
			}
			break;
		case EventService_unsubscribe_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel18 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel18));
			}
			break;
		case EventService_publish_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel19 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel19));
			}
			break;
		case FeedsService_eventFeedsList_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetEventFeedsListModel mGetEventFeedsListModel = JsonUtils
					.eventFeedsList(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetEventFeedsListModel));
			}
			break;
		case FeedsService_getFeedsByIds_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			GetFeedsListModel mGetFeedsListModel = JsonUtils
					.getFeedsList(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mGetFeedsListModel));
			}
			break;
		case SystemMsgService_uploadMobile_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			BaseModel mBaseModel20 = JsonUtils.getResult(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel20));
			}
			break;
		case GetSmsCodeService_checkMobile_code:
			result = HttpUtils.doPost(Urls.url_pre, params);
			// Unlike the other plain BaseModel branches, the mobile check uses its own parser,
			// checkMobile, instead of getResult.
			BaseModel mBaseModel21 = JsonUtils.checkMobile(result);
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(
						TASK_NOTIFY_RETURN_DATA, mBaseModel21));
			}
			break;
		// Unknown codes fall through with no message, so a caller waiting on the handler gets no
		// reply.
		default:
			break;

		}
	}

	/**
	 * 压缩本地图片
	 * 
	 * @param selectedDataList
	 * @return
	 */
	private List<File> getCompressImgs(List<String> selectedDataList) {
		// Returned even on empty input, so an upload with no paths posts an empty file list
		// instead of failing here.
		List<File> fileList = new ArrayList<File>();
		if (ConfigUtil.isEmpty(selectedDataList)) {
			return fileList;
		}
		// Each image is compressed into the temp directory under a name built from its index, so
		// the first image becomes temp_0.jpg and the second temp_1.jpg on every call.
		for (int i = 0; i < selectedDataList.size(); i++) {
			String compressPath = BitmapUtil.getCompressImagePath(
					selectedDataList.get(i), FileUtil.getTempDir(), "/temp_" + i + ".jpg");
			// The File wraps whatever path getCompressImagePath returns, so its existence depends
			// on that compression succeeding.
			File file = new File(compressPath); 
			fileList.add(file);
		}
		return fileList;
	}
}
