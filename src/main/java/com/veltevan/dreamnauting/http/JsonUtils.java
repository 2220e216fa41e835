/*
 * Turns JSON reply strings from the server into model objects, with one public parser per reply
 * type, plus lookups over city, university and school JSON arrays. Each String parser first
 * creates an empty bean, then fills it inside one try block. It reads retcode (or errcode) and
 * msg, then the reply's own fields, mostly from under "data". Any exception is swallowed, so
 * callers always get a bean back, possibly only partly filled, and must check its fields rather
 * than wait for an exception. Nested records come from shared helpers (getFeed, getComment,
 * getCase, getUserInfo, getRankInfo) that throw to their caller. Lists built in loops are mostly
 * stored on the bean only after the loop ends, so a failure part way leaves them unset rather than
 * partial.
 */
package com.veltevan.dreamnauting.http;

import com.veltevan.dreamnauting.app.db.model.BaseModel;
import com.veltevan.dreamnauting.app.db.model.CheckAppVersionModel;
import com.veltevan.dreamnauting.app.db.model.CheckMobileModel;
import com.veltevan.dreamnauting.app.db.model.ChecknicknameModel;
import com.veltevan.dreamnauting.app.db.model.GetCommentListModel;
import com.veltevan.dreamnauting.app.db.model.GetEventFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.GetEventListModel;
import com.veltevan.dreamnauting.app.db.model.GetFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.GetFunListModel;
import com.veltevan.dreamnauting.app.db.model.GetMyselfModel;
import com.veltevan.dreamnauting.app.db.model.GetQiniuTokenModel;
import com.veltevan.dreamnauting.app.db.model.GetRankListModel;
import com.veltevan.dreamnauting.app.db.model.GetSchoolModel;
import com.veltevan.dreamnauting.app.db.model.GetUnivModel;
import com.veltevan.dreamnauting.app.db.model.GetUserFeedsListModel;
import com.veltevan.dreamnauting.app.db.model.GetWxAccessTokenModel;
import com.veltevan.dreamnauting.app.db.model.SignModel;
import com.veltevan.dreamnauting.app.db.model.UploadFileModel;
import com.veltevan.dreamnauting.app.db.model.UploadModel;
import com.veltevan.dreamnauting.app.db.model.detail.CaseAlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.CommentModel;
import com.veltevan.dreamnauting.app.db.model.detail.FeedModel;
import com.veltevan.dreamnauting.app.db.model.detail.FunModel;
import com.veltevan.dreamnauting.app.db.model.detail.RankInfoModel;
import com.veltevan.dreamnauting.app.db.model.detail.SchoolModel;
import com.veltevan.dreamnauting.app.db.model.detail.UnivModel;
import com.veltevan.dreamnauting.app.db.model.detail.UploadPathModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoCandyModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoClockModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoSchoolModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoSettingsModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoSignModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Parses a generic reply. retcode is required, and if it is missing nothing else gets set,
	 * leaving a bean with only defaults. token and num come from the "data" object. server_time
	 * sits at the top level but is read only when "data" exists.
	 */
	public static BaseModel getResult(String result){
		BaseModel bean = new BaseModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getInt throws when retcode is missing or not numeric, which skips msg and every
			// later field.
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				// getJSONObject throws if "data" is present but not an object, for example JSON
				// null. By then server_time has already been stored.
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("token")){
					bean.token = json_data.getString("token");
				}
				if(json_data.has("num")){
					bean.num = json_data.getInt("num");
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Same shape as getResult, reading only the integer status from "data".
	 */
	public static CheckMobileModel checkMobile(String result){
		CheckMobileModel bean = new CheckMobileModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("status")){
					bean.status = json_data.getInt("status");
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Reads a flat reply with no "data" wrapper and no required key. errcode and errmsg map onto
	 * the shared retcode and msg fields, and each token field is copied only when present. A reply
	 * that carries only an access token therefore leaves retcode at the model's default.
	 */
	public static GetWxAccessTokenModel getWxAccessToken(String result){
		GetWxAccessTokenModel bean = new GetWxAccessTokenModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.has("errcode")){
				bean.retcode = jsonObject.getInt("errcode");
			}
			if(jsonObject.has("errmsg")){
				bean.msg = jsonObject.getString("errmsg");
			}
			if(jsonObject.has("access_token")){
				bean.access_token = jsonObject.getString("access_token");
			}
			if(jsonObject.has("expires_in")){
				bean.expires_in = jsonObject.getString("expires_in");
			}
			if(jsonObject.has("refresh_token")){
				bean.refresh_token = jsonObject.getString("refresh_token");
			}
			if(jsonObject.has("openid")){
				bean.openid = jsonObject.getString("openid");
			}
			if(jsonObject.has("scope")){
				bean.scope = jsonObject.getString("scope");
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Reads sign-in counts from "data". Unlike most parsers here, it never reads server_time.
	 */
	public static SignModel sign(String result){
		SignModel bean = new SignModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				JSONObject j_data = jsonObject.getJSONObject("data");
				if(j_data.has("cont_num")){
					bean.cont_num = j_data.getInt("cont_num");
				}
				if(j_data.has("cumu_num")){
					bean.cumu_num = j_data.getInt("cumu_num");
				}
				if(j_data.has("recnt_rank")){
					bean.recnt_rank = j_data.getInt("recnt_rank");
				}
				if(j_data.has("recnt_time")){
					bean.recnt_time = j_data.getLong("recnt_time");
				}
				if(j_data.has("candy_num")){
					bean.candy_num = j_data.getInt("candy_num");
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Parses one page of a paged list. next_start and have_next form the cursor, and each "items"
	 * entry becomes a FunModel holding only the keys it carries.
	 */
	public static GetFunListModel funList(String result) {
		GetFunListModel bean = new GetFunListModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("next_start")){
					bean.next_start = json_data.getLong("next_start");
				}
				if(json_data.has("have_next")){
					bean.have_next = json_data.getBoolean("have_next");
				}
				if(json_data.has("items")){
					List<FunModel> fun_list = new ArrayList<FunModel>();
					JSONArray j_array = json_data.getJSONArray("items");
					for(int i = 0;i < j_array.length();i++){
						FunModel mFunModel = new FunModel();
						// getJSONObject throws on a non-object entry. That abandons the whole
						// list, because fun_list is assigned only after the loop.
						JSONObject j_fun = j_array.getJSONObject(i);
						if(j_fun.has("uin")){
							mFunModel.uin = j_fun.getInt("uin");
						}
						if(j_fun.has("nick_name")){
							mFunModel.nick_name = j_fun.getString("nick_name");
						}
						if(j_fun.has("create_time")){
							mFunModel.create_time = j_fun.getLong("create_time");
						}
						if(j_fun.has("content")){
							mFunModel.content = j_fun.getString("content");
						}
						fun_list.add(mFunModel);
					}
					bean.fun_list = fun_list;
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Splits events into two lists and tags each CaseAlarmModel through getCase's is_sub argument:
	 * 0 for entries from "unsubList", 1 for entries from "subList".
	 */
	public static GetEventListModel event_list(String result) {
		GetEventListModel bean = new GetEventListModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("unsubList")){
					List<CaseAlarmModel> unsub_list = new ArrayList<CaseAlarmModel>();
					JSONArray j_array = json_data.getJSONArray("unsubList");
					for(int i = 0;i < j_array.length();i++){
						// One failing entry ends the parse here, so unsub_list stays unset and
						// "subList" is never read.
						unsub_list.add(getCase(j_array.getJSONObject(i), 0));
					}
					bean.unsub_list = unsub_list;
				}
				if(json_data.has("subList")){
					List<CaseAlarmModel> sub_list = new ArrayList<CaseAlarmModel>();
					JSONArray j_array = json_data.getJSONArray("subList");
					for(int i = 0;i < j_array.length();i++){
						sub_list.add(getCase(j_array.getJSONObject(i),1));
					}
					bean.sub_list = sub_list;
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Reads only the comment items. This reply's paging keys are not read here, unlike the nested
	 * comment block in getFeed.
	 */
	public static GetCommentListModel getCommentList(String result) {
		GetCommentListModel bean=new GetCommentListModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode =jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("items")){
					List<CommentModel> cmt_list = new ArrayList<CommentModel>();
					JSONArray j_array = json_data.getJSONArray("items");
					for(int i = 0;i < j_array.length();i++){
						// optJSONObject gives null for an entry that is not an object. getComment
						// then throws on its first has() call, and the catch leaves cmt_list
						// unset.
						cmt_list.add(getComment(j_array.optJSONObject(i)));
					}
					bean.cmt_list = cmt_list;
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Builds one CommentModel, copying each known key only when present; cmt_id is stored in the
	 * model's id field. A wrongly typed value throws, and the caller's try handles it.
	 */
	public static CommentModel getComment(JSONObject comment_data) throws Exception{
		CommentModel mCommentModel = new CommentModel();
		if(comment_data.has("cmt_id")){
			mCommentModel.id = comment_data.getInt("cmt_id");
		}
		if(comment_data.has("feed_id")){
			mCommentModel.feed_id = comment_data.getInt("feed_id");
		}
		if(comment_data.has("content")){
			mCommentModel.content = comment_data.getString("content");
		}
		if(comment_data.has("uin")){
			mCommentModel.uin = comment_data.getInt("uin");
		}
		if(comment_data.has("nick_name")){
			mCommentModel.nick_name = comment_data.getString("nick_name");
		}
		if(comment_data.has("reply_uin")){
			mCommentModel.reply_uin = comment_data.getInt("reply_uin");
		}
		if(comment_data.has("reply_nick_name")){
			mCommentModel.reply_nick_name = comment_data.getString("reply_nick_name");
		}
		if(comment_data.has("create_time")){
			mCommentModel.create_time = comment_data.getLong("create_time");
		}
		return mCommentModel;
	}
	/**
	 * Builds a FeedModel from one feed object. It keeps the object's JSON text, reads single
	 * fields, nests the author through getUserInfo, and builds the comment block through
	 * getComment.
	 */
	public static FeedModel getFeed(JSONObject feed_json) throws Exception {
		FeedModel mFeedModel = new FeedModel();
		// Holds the whole feed object serialised as text, including keys this method does not map
		// to fields.
		mFeedModel.json_content = feed_json.toString();
		if(feed_json.has("feed_id")){
			mFeedModel.feed_id = feed_json.getInt("feed_id");
		}
		if(feed_json.has("feed_id")){
			mFeedModel.feed_id = feed_json.getInt("feed_id");
		}
		if(feed_json.has("event_id")){
			mFeedModel.event_id = feed_json.getInt("event_id");
		}
		if(feed_json.has("agree_num")){
			mFeedModel.agree_num = feed_json.getInt("agree_num");
		}
		if(feed_json.has("cmt_num")){
			mFeedModel.cmt_num = feed_json.getInt("cmt_num");
		}
		if(feed_json.has("content")){
			mFeedModel.content = feed_json.getString("content");
		}
		if(feed_json.has("place")){
			mFeedModel.place = feed_json.getString("place");
		}
		if(feed_json.has("url")){
			mFeedModel.url = feed_json.getString("url");
		}
		if(feed_json.has("create_time")){
			mFeedModel.create_time = feed_json.getLong("create_time");
		}
		if(feed_json.has("is_agree")){
			mFeedModel.is_agree = feed_json.getInt("is_agree");
		}
		if(feed_json.has("user_infos")){
			// The author profile is parsed with all of getUserInfo's optional blocks, so a failure
			// inside it ends this feed and, through the caller, its list.
			mFeedModel.mUserInfoModel = getUserInfo(feed_json.getJSONObject("user_infos"));
		}
		if(feed_json.has("cmt_infos")){
			// The nested comment model gets its own paging cursor. It is attached to the feed even
			// when "items" is missing, and in that case cmt_list keeps the model's default.
			GetCommentListModel mGetCommentListModel = new GetCommentListModel();
			List<CommentModel> cmt_list = new ArrayList<CommentModel>();
			JSONObject cmt_json = feed_json.getJSONObject("cmt_infos");
			if(cmt_json.has("next_start")){
				mGetCommentListModel.next_start = cmt_json.getLong("next_start");
			}
			if(cmt_json.has("have_next")){
				mGetCommentListModel.have_next = cmt_json.getBoolean("have_next");
			}
			if(cmt_json.has("items")){
				JSONArray cmt_array = cmt_json.getJSONArray("items");
				for(int j = 0;j < cmt_array.length();j++){
					cmt_list.add(getComment(cmt_array.optJSONObject(j)));
				}
				mGetCommentListModel.cmt_list = cmt_list;
			}
			mFeedModel.mGetCommentListModel = mGetCommentListModel;
		}
		return mFeedModel;
	}

	/**
	 * Parses an event's feed page: the cursor, the feeds from "feed_list", and the event itself
	 * from "event_infos". The event is tagged with is_sub -1, a value neither event_list nor
	 * getMyself passes.
	 */
	public static GetEventFeedsListModel eventFeedsList(String result) {
		GetEventFeedsListModel bean=new GetEventFeedsListModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode =jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("next_start")){
					bean.next_start = json_data.getLong("next_start");
				}
				if(json_data.has("have_next")){
					bean.have_next = json_data.getBoolean("have_next");
				}
				if(json_data.has("feed_list")){
					List<FeedModel> feed_list = new ArrayList<FeedModel>();
					JSONArray feed_array = json_data.getJSONArray("feed_list");
					for(int i = 0;i < feed_array.length();i++){
						// Each feed goes through getFeed, so the whole feed list is dropped if any
						// one feed throws.
						feed_list.add(getFeed(feed_array.optJSONObject(i)));
					}
					bean.feed_list = feed_list;
				}
				if(json_data.has("event_infos")){
					CaseAlarmModel mCaseAlarmModel = new CaseAlarmModel();
					// getCase builds and returns its own model, so the event stored on the bean is
					// the one it returns.
					mCaseAlarmModel = getCase(json_data.getJSONObject("event_infos"),-1);
					bean.mCaseAlarmModel = mCaseAlarmModel;
				}
			}
		} catch (Exception e) {
			// The exception is only queried and then dropped. The bean comes back with whatever
			// was set before the failure.
			e.getMessage();
		}
		return bean;
	}
	/**
	 * Same flow as eventFeedsList, but the feeds come from "items" and there is no event block.
	 */
	public static GetFeedsListModel getFeedsList(String result) {
		GetFeedsListModel bean=new GetFeedsListModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode =jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("next_start")){
					bean.next_start = json_data.getLong("next_start");
				}
				if(json_data.has("have_next")){
					bean.have_next = json_data.getBoolean("have_next");
				}
				if(json_data.has("items")){
					List<FeedModel> feed_list = new ArrayList<FeedModel>();
					JSONArray feed_array = json_data.getJSONArray("items");
					for(int i = 0;i < feed_array.length();i++){
						feed_list.add(getFeed(feed_array.optJSONObject(i)));
					}
					bean.feed_list = feed_list;
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return bean;
	}
	/**
	 * Reads one user's feed page from "feed_list", plus the owning user's profile from
	 * "user_infos" in the same "data" object.
	 */
	public static GetUserFeedsListModel userFeedsList(String result) {
		GetUserFeedsListModel bean=new GetUserFeedsListModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode =jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("next_start")){
					bean.next_start = json_data.getLong("next_start");
				}
				if(json_data.has("have_next")){
					bean.have_next = json_data.getBoolean("have_next");
				}
				if(json_data.has("feed_list")){
					List<FeedModel> feed_list = new ArrayList<FeedModel>();
					JSONArray feed_array = json_data.getJSONArray("feed_list");
					for(int i = 0;i < feed_array.length();i++){
						feed_list.add(getFeed(feed_array.optJSONObject(i)));
					}
					bean.feed_list = feed_list;
				}
				if(json_data.has("user_infos")){
					// Read after the feed list, so a failing feed means the profile is never
					// parsed.
					bean.mUserInfoModel = getUserInfo(json_data.getJSONObject("user_infos"));
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return bean;
	}
	/**
	 * Builds the rank list through getRankInfo. Each item carries its user data under its own
	 * "user_infos" key.
	 */
	public static GetRankListModel signFdRankList(String result) {
		GetRankListModel bean=new GetRankListModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode =jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("next_start")){
					bean.next_start = json_data.getLong("next_start");
				}
				if(json_data.has("have_next")){
					bean.have_next = json_data.getBoolean("have_next");
				}
				if(json_data.has("items")){
					List<RankInfoModel> rank_list = new ArrayList<RankInfoModel>();
					JSONArray rank_array = json_data.getJSONArray("items");
					for(int j = 0;j < rank_array.length();j++){
						rank_list.add(getRankInfo(rank_array.optJSONObject(j)));
					}
					bean.rank_list = rank_list;
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return bean;
	}
	/**
	 * Builds one CaseAlarmModel. is_sub is stored as the caller gives it, not read from the JSON.
	 * Scalar keys are copied when present, and "abstract" goes to abstract_. The "repeats" array
	 * is flattened to one comma-separated string, and "sub_list" users are parsed one by one.
	 */
	private static CaseAlarmModel getCase(JSONObject case_data,int is_sub) throws Exception{
		CaseAlarmModel mCaseModel = new CaseAlarmModel();
		mCaseModel.is_sub = is_sub;
		if(case_data.has("repeats")){
			JSONArray repeat_array = case_data.getJSONArray("repeats");
			// The JSON array is first copied into a String array, then joined in a second pass.
			String[] repeats_array = new String[repeat_array.length()];
			String repeats = "";
			for (int j = 0; j < repeat_array.length(); j++) {
				repeats_array[j] = repeat_array.getString(j);
			}
			for(int i=0;i<repeats_array.length;i++){
				// A comma goes before an element only when ConfigUtil.isEmpty reports the text
				// built so far as non-empty.
				if(ConfigUtil.isEmpty(repeats)){
					repeats =repeats+ repeats_array[i];
				}else{
					repeats = repeats+ ","+repeats_array[i];
				}
			}
			mCaseModel.repeats = repeats;
		}
		if(case_data.has("comment_num")){
			mCaseModel.comment_num = case_data.getInt("comment_num");
		}
		if(case_data.has("time_type")){
			mCaseModel.time_type = case_data.getInt("time_type");
		}
		if(case_data.has("create_time")){
			mCaseModel.create_time = case_data.getLong("create_time");
		}
		if(case_data.has("logo_url")){
			mCaseModel.logo_url = case_data.getString("logo_url");
		}
		if(case_data.has("author")){
			mCaseModel.author = case_data.getString("author");
		}
		if(case_data.has("subscribe_num")){
			mCaseModel.subscribe_num = case_data.getInt("subscribe_num");
		}
		if(case_data.has("abstract")){
			mCaseModel.abstract_ = case_data.getString("abstract");
		}
		if(case_data.has("title")){
			mCaseModel.title = case_data.getString("title");
		}
		if(case_data.has("feed_num")){
			mCaseModel.feed_num = case_data.getInt("feed_num");
		}
		if(case_data.has("encourage")){
			mCaseModel.encourage = case_data.getString("encourage");
		}
		if(case_data.has("details")){
			mCaseModel.details = case_data.getString("details");
		}
		if(case_data.has("id")){
			mCaseModel.id = case_data.getInt("id");
		}
		if(case_data.has("order_num")){
			mCaseModel.order_num = case_data.getInt("order_num");
		}
		if(case_data.has("timestamp")){
			mCaseModel.timestamp = case_data.getLong("timestamp");
		}
		
		if(case_data.has("sub_list")){
			List<UserInfoModel> sub_list = new ArrayList<UserInfoModel>();
			JSONArray sub_array = case_data.getJSONArray("sub_list");
			for(int j = 0;j < sub_array.length();j++){
				// Each subscriber has its own try, so a malformed entry is skipped and the rest of
				// the list, and the case itself, still parse.
				try {
					UserInfoModel mUserInfoModel = getUserInfo(sub_array.getJSONObject(j));
					sub_list.add(mUserInfoModel);
				} catch (Exception e) {
				}
			}
			mCaseModel.sub_list = sub_list;
		}
		return mCaseModel;
	}

	/**
	 * Reads the list of integer ids from "data", along with the usual retcode, msg and
	 * server_time.
	 */
	public static UploadModel upload(String result) {
		UploadModel bean = new UploadModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("ids")){
					List<Integer> upload_list = new ArrayList<Integer>();
					JSONArray id_array = json_data.getJSONArray("ids");
					for(int j = 0;j < id_array.length();j++){
						// opt returns an Object, and the cast needs each entry to have been parsed
						// as an Integer. A number org.json parses as Long or Double, a string, or
						// null makes this line throw, leaving ids unset.
						int id = (Integer) id_array.opt(j);
						upload_list.add(id);
					}
					bean.ids = upload_list;
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Same structure as checkMobile, reading the status code from "data".
	 */
	public static ChecknicknameModel checknickname(String result) {
		ChecknicknameModel bean = new ChecknicknameModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("status")){
					bean.status = json_data.getInt("status");
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}

	/**
	 * Reads uploaded file locations. Each "urls" entry becomes an UploadPathModel holding url and
	 * blur_url when present.
	 */
	public static UploadFileModel uploadFile(String result) {
		UploadFileModel bean = new UploadFileModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("urls")){
					List<UploadPathModel> upload_list = new ArrayList<UploadPathModel>();
					JSONArray url_array = json_data.getJSONArray("urls");
					// The raw array is stored before the loop, so it stays on the bean even when a
					// later entry fails and upload_list is left unset.
					bean.json_array=url_array;
					for(int j = 0;j < url_array.length();j++){
						// A non-object entry makes this cast throw. A missing entry gives null,
						// and the has() call below then throws.
						JSONObject json_url = (JSONObject) url_array.opt(j);
						UploadPathModel mUploadPathModel = new UploadPathModel();
						if(json_url.has("blur_url")){
							mUploadPathModel.blur_url = json_url.getString("blur_url");
						}
						if(json_url.has("url")){
							mUploadPathModel.url = json_url.getString("url");
						}
						upload_list.add(mUploadPathModel);
					}
					bean.upload_list = upload_list;
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}

	/**
	 * Reads an upload token. "data.token" goes into uptoken here, not into token as in getResult.
	 */
	public static GetQiniuTokenModel getQiniuToken(String result) {
		GetQiniuTokenModel bean = new GetQiniuTokenModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("token")){
					bean.uptoken = json_data.getString("token");
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}

	/**
	 * Reads the version check fields (newest, downurl, version, is_update and a token) from
	 * "data".
	 */
	public static CheckAppVersionModel checkAppVersion(String result) {
		CheckAppVersionModel bean = new CheckAppVersionModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				if(json_data.has("token")){
					bean.token = json_data.getString("token");
				}
				if(json_data.has("newest")){
					bean.newest = json_data.getBoolean("newest");
				}
				if(json_data.has("downurl")){
					bean.downurl = json_data.getString("downurl");
				}
				if(json_data.has("version")){
					bean.version = json_data.getString("version");
				}
				// A msg inside "data" replaces the top-level msg read above. For example,
				// top-level "ok" plus data msg "update" leaves "update".
				if(json_data.has("msg")){
					bean.msg = json_data.getString("msg");
				}
				if(json_data.has("is_update")){
					bean.is_update = json_data.getInt("is_update");
				}
			}
		} catch (Exception e) {
		}
		return bean;
	}
	/**
	 * Builds a UserInfoModel from a user object. Flat profile keys come first, then the optional
	 * blocks "infos", "setting_infos", "clock_infos", "candy_infos" and "sign_infos". Each block
	 * becomes its own sub-model only when its key is present, so an absent block leaves that field
	 * at the model's default.
	 */
	private static UserInfoModel getUserInfo(JSONObject json_data_user) throws Exception{
		UserInfoModel mUserInfoModel = new UserInfoModel();
		if(json_data_user.has("uin")){
			mUserInfoModel.uin = json_data_user.getInt("uin");
		}
		if(json_data_user.has("declaration")){
			mUserInfoModel.declaration = json_data_user.getString("declaration");
		}
		if(json_data_user.has("fun_content")){
			mUserInfoModel.fun_content = json_data_user.getString("fun_content");
		}
		if(json_data_user.has("gender")){
			mUserInfoModel.gender = json_data_user.getInt("gender");
		}
		if(json_data_user.has("logo_url")){
			mUserInfoModel.logo_url = json_data_user.getString("logo_url");
		}
		if(json_data_user.has("level")){
			mUserInfoModel.level = json_data_user.getInt("level");
		}
		if(json_data_user.has("feeds_num")){
			mUserInfoModel.feeds_num = json_data_user.getInt("feeds_num");
		}
		if(json_data_user.has("mobile")){
			mUserInfoModel.mobile = json_data_user.getString("mobile");
		}
		if(json_data_user.has("nick_name")){
			mUserInfoModel.nick_name = json_data_user.getString("nick_name");
		}
		// The "infos" block keeps e_date as text, whereas the sign block below reads its
		// recnt_time as a long.
		if(json_data_user.has("infos")){
			UserInfoSchoolModel mUserInfoSchoolModel = new UserInfoSchoolModel();
			JSONObject infos_json = json_data_user.getJSONObject("infos");
			if(infos_json.has("college")){
				mUserInfoSchoolModel.college = infos_json.getString("college");
			}
			if(infos_json.has("school")){
				mUserInfoSchoolModel.school = infos_json.getString("school");
			}
			if(infos_json.has("e_date")){
				mUserInfoSchoolModel.e_date = infos_json.getString("e_date");
			}
			mUserInfoModel.mUserInfoSchoolModel = mUserInfoSchoolModel;
		}
		if(json_data_user.has("setting_infos")){
			UserInfoSettingsModel mUserInfoSettingsModel = new UserInfoSettingsModel();
			JSONObject infos_json = json_data_user.getJSONObject("setting_infos");
			if(infos_json.has("shake")){
				mUserInfoSettingsModel.shake = infos_json.getInt("shake");
			}
			if(infos_json.has("mute")){
				mUserInfoSettingsModel.mute = infos_json.getInt("mute");
			}
			if(infos_json.has("theme")){
				mUserInfoSettingsModel.theme = infos_json.getInt("theme");
			}
			if(infos_json.has("follow")){
				mUserInfoSettingsModel.follow = infos_json.getInt("follow");
			}
			mUserInfoModel.mUserInfoSettingsModel = mUserInfoSettingsModel;
		}
		if(json_data_user.has("clock_infos")){
			UserInfoClockModel mUserInfoClockModel = new UserInfoClockModel();
			JSONObject infos_json = json_data_user.getJSONObject("clock_infos");
			if(infos_json.has("lingNumber")){
				mUserInfoClockModel.lingNumber = infos_json.getInt("lingNumber");
			}
			if(infos_json.has("listRepeat")){
				// Days are appended one at a time to the list the clock model already holds.
				// Entries before a failing one stay in that list while the exception propagates.
				JSONArray repeat_array = infos_json.getJSONArray("listRepeat");
				for(int j = 0;j < repeat_array.length();j++){
					// Same cast rule as in upload: each entry must have been parsed as an Integer.
					int d = (Integer) repeat_array.opt(j);
					mUserInfoClockModel.listRepeat.add(d);
				}
			}
			if(infos_json.has("isShake")){
				mUserInfoClockModel.isShake = infos_json.getInt("isShake");
			}
			if(infos_json.has("volumePercent")){
				mUserInfoClockModel.volumePercent = infos_json.getInt("volumePercent");
			}
			if(infos_json.has("declaration")){
				mUserInfoClockModel.declaration = infos_json.getString("declaration");
			}
			if(infos_json.has("timestamp")){
				// Here timestamp is read as a string, whereas getCase reads its timestamp as a
				// long.
				mUserInfoClockModel.timestamp = infos_json.getString("timestamp");
			}
			mUserInfoModel.mUserInfoClockModel = mUserInfoClockModel;
		}
		if(json_data_user.has("candy_infos")){
			UserInfoCandyModel mUserInfoCandyModel = new UserInfoCandyModel();
			JSONObject infos_json = json_data_user.getJSONObject("candy_infos");
			if(infos_json.has("feeds_num")){
				mUserInfoCandyModel.feeds_num = infos_json.getInt("feeds_num");
			}
			if(infos_json.has("sign_num")){
				mUserInfoCandyModel.sign_num = infos_json.getInt("sign_num");
			}
			if(infos_json.has("share_num")){
				mUserInfoCandyModel.share_num = infos_json.getInt("share_num");
			}
			mUserInfoModel.mUserInfoCandyModel = mUserInfoCandyModel;
		}
		if(json_data_user.has("sign_infos")){
			UserInfoSignModel mUserInfoSignModel = new UserInfoSignModel();
			JSONObject infos_json = json_data_user.getJSONObject("sign_infos");
			if(infos_json.has("cont_num")){
				mUserInfoSignModel.cont_num = infos_json.getInt("cont_num");
			}
			if(infos_json.has("cumu_num")){
				mUserInfoSignModel.cumu_num = infos_json.getInt("cumu_num");
			}
			if(infos_json.has("recnt_rank")){
				mUserInfoSignModel.recnt_rank = infos_json.getInt("recnt_rank");
			}
			if(infos_json.has("recnt_time")){
				mUserInfoSignModel.recnt_time = infos_json.getLong("recnt_time");
			}
			mUserInfoModel.mUserInfoSignModel = mUserInfoSignModel;
		}
		return mUserInfoModel;
	}
	/**
	 * Wraps the nested "user_infos" of a rank item and copies its fun_content up onto the rank
	 * model itself.
	 */
	private static RankInfoModel getRankInfo(JSONObject json_data_user) throws Exception{
		RankInfoModel mRankInfoModel = new RankInfoModel();
		if(json_data_user.has("user_infos")){
			mRankInfoModel.mUserInfoModel = getUserInfo(json_data_user.getJSONObject("user_infos"));
		}
		mRankInfoModel.fun_content = mRankInfoModel.mUserInfoModel.fun_content;
		return mRankInfoModel;
	}
	/**
	 * Reads the caller's own profile from "data.user_infos" and their subscribed events from
	 * "data.sub_event_list". invite_code, like server_time, is a top-level key but is read only
	 * when "data" exists.
	 */
	public static GetMyselfModel getMyself(String result) {
		GetMyselfModel bean = new GetMyselfModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				if(jsonObject.has("invite_code")){
					bean.invite_code = jsonObject.getString("invite_code");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				// Starts from an empty model, so the event list has a holder even when
				// "user_infos" is absent.
				UserInfoModel mUserInfoModel = new UserInfoModel();
				if(json_data.has("user_infos")){
					JSONObject json_data_user = json_data.getJSONObject("user_infos");
					mUserInfoModel = getUserInfo(json_data_user);
				}
				if(json_data.has("sub_event_list")){
					List<CaseAlarmModel> case_list = new ArrayList<CaseAlarmModel>();
					JSONArray case_array = json_data.getJSONArray("sub_event_list");
					for(int j = 0;j < case_array.length();j++){
						// Events here are tagged is_sub 1, the same tag event_list gives to
						// "subList" entries.
						case_list.add(getCase(case_array.getJSONObject(j), 1));
					}
					mUserInfoModel.sub_event_list = case_list;
				}
				// Set only after both parts parse. Any failure above leaves mUserInfoModel unset
				// on the bean.
				bean.mUserInfoModel = mUserInfoModel;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return bean;
	}
	/**
	 * Treats the "data" object itself as the user record, with no "user_infos" wrapper around it.
	 */
	public static GetMyselfModel home(String result) {
		GetMyselfModel bean = new GetMyselfModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				UserInfoModel mUserInfoModel = getUserInfo(json_data);
				bean.mUserInfoModel = mUserInfoModel;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return bean;
	}
	/**
	 * Same body as home: "data" itself is parsed as the user record.
	 */
	public static GetMyselfModel getUserSimpleInfo(String result) {
		GetMyselfModel bean = new GetMyselfModel();
		try {
			JSONObject jsonObject = new JSONObject(result);
			bean.retcode = jsonObject.getInt("retcode");
			if(jsonObject.has("msg")){
				bean.msg = jsonObject.getString("msg");
			}
			if(jsonObject.has("data")){
				if(jsonObject.has("server_time")){
					bean.server_time=jsonObject.getLong("server_time");
				}
				JSONObject json_data = jsonObject.getJSONObject("data");
				UserInfoModel mUserInfoModel = getUserInfo(json_data);
				bean.mUserInfoModel = mUserInfoModel;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return bean;
	}
	/**
	 * Looks up a city name by id. The input is a JSON array of groups, each with a "cityList" of
	 * objects holding cityId and cityName. The result is "" when no id matches or the input fails
	 * to parse.
	 */
	public static String getCityNameFormLoc(String result,String location) {
		String city_name="";
		try {
			JSONArray array = new JSONArray(result);
			for(int i=0;i < array.length();i++){
				// The cast throws if an entry is not an object. That ends the search, and the name
				// found so far, if any, is returned.
				JSONObject p_j = (JSONObject) array.opt(i);
				if(p_j.has("cityList")){
					JSONArray city_array = p_j.getJSONArray("cityList");
					for(int j=0;j < city_array.length();j++){
						JSONObject c_j = (JSONObject) city_array.opt(j);
						if(c_j.has("cityId")){
							// location is the receiver here, so a null location throws, and the
							// catch returns the name found so far, "" if none.
							if(location.equals(c_j.getString("cityId"))){
								city_name = c_j.getString("cityName");
								// break leaves only the inner loop, so the outer loop goes on. If
								// two groups both list the id, the later group's name is returned.
								break;
							}
						}
					}
				}
			}
			return city_name;
		} catch (Exception e) {
			e.getStackTrace();
			return city_name;
		}
	}
	/**
	 * Reverse of getCityNameFormLoc: it finds the cityId for an exact cityName match. The later
	 * group wins in the same way, and "" comes back when nothing matches.
	 */
	public static String getLocationFormCityName(String result,String city) {
		String location="";
		try {
			JSONArray array = new JSONArray(result);
			for(int i=0;i < array.length();i++){
				JSONObject p_j = (JSONObject) array.opt(i);
				if(p_j.has("cityList")){
					JSONArray city_array = p_j.getJSONArray("cityList");
					for(int j=0;j < city_array.length();j++){
						JSONObject c_j = (JSONObject) city_array.opt(j);
						if(c_j.has("cityName")){
							if(city.equals(c_j.getString("cityName"))){
								location = c_j.getString("cityId");
								break;
							}
						}
					}
				}
			}
			return location;
		} catch (Exception e) {
			e.getStackTrace();
			return location;
		}
	}
	/**
	 * Parses a flat array of university entries into UnivModel objects and a parallel list of
	 * names.
	 */
	public static GetUnivModel getUnivList(String result) {
		GetUnivModel bean = new GetUnivModel();
		try {
			JSONArray array = new JSONArray(result);
			ArrayList<UnivModel> univ_list = new ArrayList<UnivModel>();
			List<String> name_list = new ArrayList<String>();
			for(int i=0;i < array.length();i++){
				UnivModel model = new UnivModel();
				JSONObject s_j = (JSONObject) array.opt(i);
				if(s_j.has("id")){
					model.id = s_j.getString("id");
				}
				if(s_j.has("name")){
					model.name = s_j.getString("name");
					// Names are added only for entries with a "name" key, so one nameless entry
					// makes name_list shorter than univs and their indexes stop lining up. With
					// entries A, (no name), C, univs has 3 items and name_list has 2.
					name_list.add(model.name);
				}
				if(s_j.has("pid")){
					model.pid = s_j.getString("pid");
				}
				univ_list.add(model);
			}
			bean.univs = univ_list;
			bean.name_list = name_list;
			return bean;
		} catch (Exception e) {
			e.getStackTrace();
			return bean;
		}
	}
	/**
	 * Like getUnivList, but keeps only the first entry whose id equals "6001" and stops there, so
	 * both lists hold at most one element. With no match, both lists come back empty.
	 */
	public static GetUnivModel getUnivJDList(String result) {
		GetUnivModel bean = new GetUnivModel();
		try {
			JSONArray array = new JSONArray(result);
			List<UnivModel> univ_list = new ArrayList<UnivModel>();
			List<String> name_list = new ArrayList<String>();
			for(int i=0;i < array.length();i++){
				UnivModel model = new UnivModel();
				JSONObject s_j = (JSONObject) array.opt(i);
				if(s_j.has("id")){
					model.id = s_j.getString("id");
				}
				if(s_j.has("name")){
					model.name = s_j.getString("name");
				}
				if(s_j.has("pid")){
					model.pid = s_j.getString("pid");
				}
				if(model.id.equals("6001")){
					univ_list.add(model);
					name_list.add(model.name);
					break;
				}
			}
			bean.univs = univ_list;
			bean.name_list = name_list;
			return bean;
		} catch (Exception e) {
			e.getStackTrace();
			return bean;
		}
	}
	/**
	 * Same as getUnivList but for schools, with uid in place of pid. name_list can again fall out
	 * of step with schools when an entry has no name.
	 */
	public static GetSchoolModel getSchoolList(String result) {
		GetSchoolModel bean = new GetSchoolModel();
		try {
			JSONArray array = new JSONArray(result);
			List<SchoolModel> school_list = new ArrayList<SchoolModel>();
			List<String> name_list = new ArrayList<String>();
			for(int i=0;i < array.length();i++){
				SchoolModel model = new SchoolModel();
				JSONObject s_j = (JSONObject) array.opt(i);
				if(s_j.has("id")){
					model.id = s_j.getString("id");
				}
				if(s_j.has("name")){
					model.name = s_j.getString("name");
					name_list.add(model.name);
				}
				if(s_j.has("uid")){
					model.uid = s_j.getString("uid");
				}
				school_list.add(model);
			}
			bean.schools = school_list;
			bean.name_list = name_list;
			return bean;
		} catch (Exception e) {
			e.getStackTrace();
			return bean;
		}
	}
	/**
	 * Keeps every school whose uid equals the given id. Model and name are added together, so both
	 * lists stay index-aligned, and with no match both come back empty.
	 */
	public static GetSchoolModel getSchoolListById(String result,String id) {
		GetSchoolModel bean = new GetSchoolModel();
		try {
			JSONArray array = new JSONArray(result);
			List<String> name_list = new ArrayList<String>();
			List<SchoolModel> school_list = new ArrayList<SchoolModel>();
			for(int i=0;i < array.length();i++){
				SchoolModel model = new SchoolModel();
				JSONObject s_j = (JSONObject) array.opt(i);
				if(s_j.has("id")){
					model.id = s_j.getString("id");
				}
				if(s_j.has("name")){
					model.name = s_j.getString("name");
				}
				if(s_j.has("uid")){
					model.uid = s_j.getString("uid");
				}
				if(model.uid.equals(id)){
					school_list.add(model);
					name_list.add(model.name);
				}
			}
			bean.name_list = name_list;
			bean.schools = school_list;
			return bean;
		} catch (Exception e) {
			e.getStackTrace();
			return bean;
		}
	}
}
