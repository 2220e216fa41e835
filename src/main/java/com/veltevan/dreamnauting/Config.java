/*
 * Gathers the app's shared constants: server result codes, broadcast action names, temporary file
 * names, theme identifiers with per-theme resource arrays, and alarm sounds, plus one logout
 * helper. Callers read nearly everything directly as statics. Some fields are not final (debug,
 * the NOTICE_ action strings, the theme arrays, round and r_s), so they can be reassigned at
 * runtime and every reader sees the latest value. voice_chat_path reads the clock once, when the
 * class initializes, so every read returns the same timestamped path for the life of the process.
 */
package com.veltevan.dreamnauting;

import android.app.Activity;
import android.os.Build;

import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;
import com.igexin.sdk.PushManager;

public class Config {


    public static final boolean DEVELOPER_MODE = false;

    /**
     * Evaluated once when the class loads by comparing the running device's SDK level to KitKat,
     * so it is true on KitKat and every later release.
     */
    public static final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;


    public static final String encode_charect = "UTF8";

    /**
     * Unlike DEVELOPER_MODE this is not final, so it starts false but can be switched at runtime.
     */
    public static boolean debug = false;

    public static final String jida_id = "6001";
    public static final String package_name = "com.veltevan.bravelove";
    public static final int re_login_code = 9999;
    public static final int token_invalid_code = 1006;
    public static final int USER_DONOT_HAVE_ENOUGHT_MONEY = 10033;
    public static final int date_exceed_num_code = 10029;
    public static final int default_h = 7;
    public static final int default_m = 30;
    public static final int default_0 = 0;
    public final static String appId = "";
    //分享内容
    public static final String share_content = "安逸的生活需要点‘闹停’ ！";
    //分享内容web路径
    public static final String share_app_url = "";
    public static final int alarm_id = -1000;
    public static final String ACTION_ALARM = "action_alarm";
    public static final String ACTION_AVATAR_CHANGE = "case_avatar_change";
    public static final String ACTION_CASE_ALARM = "action_case_alarm";
    public static final String ACTION_CASE_ALARM_CHANGE = "case_alarm_change";
    public static final String ACTION_CASE_ALARM_NOTIFY = "action_case_alarm_notify";
    public static final int logo = 1;

    public static final int dynamic = 2;

    public static final String temp_pic_name = "temp_pic.jpg";
    public static final String temp_video_name = "temp_video.mp4";
    public static final String avatar_temp = "avatar_temp.jpg";//头像的临时名字
    public static final String head_pic_name = "head.jpg";
    public static final String voice_name = "voice";//用来拼接语音的名字
    public static final String voice_format = "";

    public static final String pre_base_params_name = "tokenvdevice_typedevice_idapp_versiondataapi";

    /**
     * 主题参数
     */
    public static final int ORANGE = 1;
    public static final int FEN = 2;
    public static final int QING = 3;
    public static final int BLACK = 4;

    /**
     * 推送消息相关常量
     */
    public static String
            NOTICE_SUB_MSG_RECEIVE = "com.veltevan.nauting.sub.msg.receive",
            NOTICE_TRACE_MSG_RECEIVE = "com.veltevan.nauting.trace.msg.receive",
            NOTICE_THEME_CHANGE = "com.veltevan.nauting.theme_change",
            NOTICE_OTHER_INFO_CHANGE = "com.veltevan.bravelove.change_other_info",
            NOTICE_CHAT_INFO_CHANGE = "com.veltevan.bravelove.change_chat_info";//更改了聊天信息

    public static final String device_type = "1";

    public static final String v = "1";


    /**
     * Four distinct values, 1 to 4, whose names pair two on/off states.
     */
    public static final int on_on = 1;
    public static final int on_off = 2;
    public static final int off_on = 3;
    public static final int off_off = 4;

    /**
     * Instance fields set only in the constructor, to 1, 2 and 3, in the same order as
     * member_type.
     */
    public final int member;
    public final int model_member;
    public final int vip_member;

    public Config() {
        member = 1;
        model_member = 2;
        vip_member = 3;
    }

    /**
     * 会员类型
     */
    public enum member_type {
        /**
         * Declaration order fixes ordinal() and values(): member is 0, model_member 1 and
         * vip_member 2, so each ordinal is one less than the matching instance field.
         */
        member, model_member, vip_member;
    }

    // 主题颜色
    public static int[] THEME_COLOR = new int[]{R.color.orange_app, R.color.pink_app, R.color.qing_app, R.color.black_app};
    /**
     * Each THEME_ array, THEME_COLOR included, holds four entries ordered orange, fen (pink),
     * qing, black, the same order as ORANGE to BLACK. Those constants run from 1 to 4 while array
     * indices run from 0 to 3, so BLACK (4) lines up with index 3.
     */
    public static int[] THEME_LEVEL_COLOR = new int[]{R.drawable.corners_10_orange, R.drawable.corners_10_fen, R.drawable.corners_10_qing, R.drawable.corners_10_black};
    public static int[] THEME_TIME = new int[]{R.drawable.orange_line, R.drawable.fen_line, R.drawable.qing_line, R.drawable.black_line};
    public static int[] THEME_MORE = new int[]{R.drawable.ic_more, R.drawable.ic_more_fen, R.drawable.ic_more_qing, R.drawable.ic_more_black};
    public static int[] THEME_SHARE = new int[]{R.drawable.ic_share_list, R.drawable.ic_share_list_fen, R.drawable.ic_share_list_qing, R.drawable.ic_share_list_black};
    public static int[] THEME_TAB_01 = new int[]{R.drawable.tab_01_drawable, R.drawable.tab_01_fen_drawable, R.drawable.tab_01_qing_drawable, R.drawable.tab_01_black_drawable};
    public static int[] THEME_TAB_02 = new int[]{R.drawable.tab_02_drawable, R.drawable.tab_02_fen_drawable, R.drawable.tab_02_qing_drawable, R.drawable.tab_02_black_drawable};
    public static int[] THEME_TAB_03 = new int[]{R.drawable.tab_03_drawable, R.drawable.tab_03_fen_drawable, R.drawable.tab_03_qing_drawable, R.drawable.tab_03_black_drawable};
    public static int[] THEME_SEEK_DRAWABLE = new int[]{R.drawable.voice_seekbar_style, R.drawable.voice_seekbar_style_fen, R.drawable.voice_seekbar_style_qing, R.drawable.voice_seekbar_style_black};
    public static int[] THEME_ADD_CASE_DRAWABLE = new int[]{R.drawable.add_btn_drawable, R.drawable.add_btn_fen_drawable, R.drawable.add_btn_qing_drawable, R.drawable.add_btn_black_drawable};
    /**
     * Mutable statics, unlike offset and offset_max just below, which are final.
     */
    public static int round = 200;
    public static int r_s = 10;
    public static final int offset = 10;
    public static final int offset_max = 2000;


    public static final String card_front_temp = "card_front_temp.jpg";
    public static final String card_back_temp = "card_back_temp.jpg";

    public static final String album_pic_temp = "album_pic_temp.jpg";
    public static final String video_pic_temp = "video_pic_temp.jpg";


    //地址城市
    public static final String city_file_name = "city.txt";

    /**
     * The push alias is built from uin by string concatenation, so uin 1024 becomes "1024". After
     * unbinding it, the method saves null for both the token and the login password through
     * SharedPreferencesUtil, passing activity to all three calls.
     */
    public static void logout(Activity activity, int uin) {
        // The unbind runs before the credentials are cleared, so it happens while the token is
        // still saved.
        PushManager.getInstance().unBindAlias(activity, "" + uin);
        SharedPreferencesUtil.saveToken(activity, null);
        SharedPreferencesUtil.saveLoginPwd(activity, null);
    }



    //语音文件与 SD 存储位置
    public static final String voice_path = "my/voice.amr";
    // 聊天录音
    public static final String voice_chat_path = "my/voice_" + System.currentTimeMillis() + "";
    public static final int offset_chat = 100;
    // 闹铃声
    public static final int[] ring_raws = {
            R.raw.voice01,
            R.raw.voice02,
            R.raw.voice03
    };
}
