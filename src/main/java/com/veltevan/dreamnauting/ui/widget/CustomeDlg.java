/*
 * Builds one of several app dialogs chosen by a style id. onCreate switches on dlg_style_id to set
 * the window gravity and inflate the matching layout, and show then sizes the window as a fraction
 * of the screen width. Callers set the public content fields (content_str, mUserInfoModel,
 * recnt_rank, has_photo) before the first show, because they are read only while the layout is
 * built. Action buttons call the caller's mOnClickListener, while cancel-style buttons call this
 * dialog's onClick, which dismisses. Text the user types is exposed through comment_edit so the
 * caller's click handler can read it.
 */
package com.veltevan.dreamnauting.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 对话框的实现 - 在父类构造器实现一个style
 */
public class CustomeDlg extends Dialog implements android.view.View.OnClickListener
{
    /**
     * Used by show to measure the screen, and cast to an Activity by ListDlg.
     */
    protected Context context;
    /**
     * Selects the layout built in onCreate. A value matching no case there leaves this class
     * without a content view.
     */
    protected int dlg_style_id;
    

    /**
     * With this constructor and the next, dlg_style_id stays 0, which matches no case in onCreate,
     * so no layout is set by this class.
     */
    public CustomeDlg(Context context)
    {
        super(context);
        this.context = context;
    }

    public CustomeDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public CustomeDlg(Context context, int theme, int dlg_style_id)
    {
        super(context, theme);
        this.dlg_style_id = dlg_style_id;
        this.context = context;
    }

    /**
     * The layout's action buttons call mOnClickListener, so the caller decides what each one does,
     * including whether to dismiss.
     */
    public CustomeDlg(Context context, int theme, int dlg_style_id, android.view.View.OnClickListener mOnClickListener)
    {
        super(context, theme);
        this.dlg_style_id = dlg_style_id;
        this.mOnClickListener = mOnClickListener;
        this.context = context;
    }
    
    public CustomeDlg(Context context, int theme, int dlg_style_id, android.view.View.OnClickListener mOnClickListener, android.view.View.OnClickListener option_dlg_click)
    {
        super(context, theme);
        this.dlg_style_id = dlg_style_id;
        this.mOnClickListener = mOnClickListener;
        this.option_dlg_click = option_dlg_click;
        this.context = context;
    }
    
    // 单选和普通点击
    public CustomeDlg(Context context, int theme, int dlg_style_id, RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener, android.view.View.OnClickListener mOnClickListener)
    {
        super(context, theme);
        this.dlg_style_id = dlg_style_id;
        this.mOnCheckedChangeListener = mOnCheckedChangeListener;
        this.mOnClickListener = mOnClickListener;
        this.context = context;
    }
    
    /**
     * common text
     */
    public SpannableString content_span;
    /**
     * Main text for most layouts. The builders leave the layout's own text in place when it is
     * null, and several also do so when ConfigUtil.isEmpty reports it empty.
     */
    public String content_str;
    /**
     * Assigned during onCreate for the comment, laugh and modify styles so the caller's
     * sure-button handler can read the typed text. It is null before the first show.
     */
    public EditText comment_edit;
    public SpannableString remark_span;
    
    /**
     * laugh / receive laugh
     */
    public UserInfoModel mUserInfoModel;
    
    /**
     * sign
     */
    public int recnt_rank;
    
    protected View.OnClickListener mOnClickListener;
    public View.OnClickListener option_dlg_click;
    public View.OnTouchListener mOnTouchListener;
    public View.OnLongClickListener mOnLongClickListener;
    public RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    
    public int choose_num_type;
    public int getcoin_type;
    public int check_genter;
    public int check_fee;
    /**
     * dialog params
     */
    public float with_x = 0.8f;
    public float height_x = 0.8f;
    /**
     * whether the delete button of the photo dialog is shown
     */
    public boolean has_photo = false;
    
    /**
     * Dialog.show calls onCreate the first time, so each builder below runs before show resizes
     * the window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        switch (dlg_style_id)
        {
            case DLG_SINGLE:
                win.setGravity(Gravity.CENTER);
                singleDlg();
                break;
            case DLG_DOUBLE:
                win.setGravity(Gravity.CENTER);
                doubleDlg();
                break;
            case DLG_PROGRESS:
                with_x = 0.6f;
                win.setGravity(Gravity.CENTER);
                progressDlg();
                break;
            case DLG_SHARE:
                win.setGravity(Gravity.CENTER);
                shareDlg();
                break;
            case DLG_UPDATE:
                win.setGravity(Gravity.CENTER);
                doubleDlgUpdate();
                break;
            case DLG_CHOOSE_PHOTO:
                win.setGravity(Gravity.CENTER);
                doubleChoosePhoto();
                break;
            case DLG_LOGINOUT:
                win.setGravity(Gravity.CENTER);
                loginoutDlg();
                break;
            case DLG_SHARE_SUCCESS:
                win.setGravity(Gravity.CENTER);
                shareSuccessDlg();
                break;
            case DLG_COMMENT:
                win.setGravity(Gravity.CENTER);
                commentDlg();
                break;
            case DLG_LAUGH:
                win.setGravity(Gravity.CENTER);
                laughDlg();
                break;
            case DLG_RECEIVE_LAUGH:
                win.setGravity(Gravity.CENTER);
                receiveLaughDlg();
                break;
            case DLG_SIGN:
                win.setGravity(Gravity.CENTER);
                sign_dlg();
                break;
            case DLG_MODIFY:
                win.setGravity(Gravity.CENTER);
                input_dlg();
                break;
            case DLG_OPTION:
                // The option and report sheets sit at the bottom of the screen, and show also
                // stretches them to the full screen width.
                win.setGravity(Gravity.BOTTOM);
                option_dlg();
                break;
            case DLG_DEL:
                win.setGravity(Gravity.CENTER);
                del_dlg();
                break;
            case DLG_REPORT:
                win.setGravity(Gravity.BOTTOM);
                report_dlg();
                break;
            case DLG_REPORT_ALERT:
                win.setGravity(Gravity.CENTER);
                report_alert_dlg();
                break;
        }
    }
    
    /**
     * The layout params are changed after super.show because onCreate has then run and may have
     * changed with_x. Width is the screen width times with_x: a 1080 px screen gives 864 px at the
     * default 0.8.
     */
    @Override
    public void show()
    {
        super.show();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = (int) (ConfigUtil.getScreenWidth(context) * with_x);
        if (dlg_style_id == DLG_PROGRESS)
        {
            // Makes the progress window square: at 0.4 on a 1080 px screen it is 432 by 432.
            params.height = params.width;
        }
        // Applied after the fractional width, so it replaces that width for these two
        // bottom-anchored styles.
        if(dlg_style_id == DLG_OPTION || dlg_style_id == DLG_REPORT)
        {
            params.width = ConfigUtil.getScreenWidth(context);
        }
        this.getWindow().setAttributes(params);
    }
    
    /**
     * progress dlg
     */
    private void progressDlg()
    {
        setContentView(R.layout.dlg_progress);
        TextView content_txt = (TextView) findViewById(R.id.content_txt);
        if (content_str != null)
        {
            content_txt.setText(content_str);
            content_txt.setVisibility(View.VISIBLE);
        }
        // Read by show after onCreate, so this value, not the 0.6 set in onCreate, fixes the
        // progress dialog's size.
        with_x = 0.4f;
    }
    
    /**
     * single dlg
     */
    private void singleDlg()
    {
        // Single-button alert whose button goes to the caller's listener, so the caller must
        // dismiss it.
        setContentView(R.layout.dlg_single);
        // btn
        findViewById(R.id.single_btn).setOnClickListener(mOnClickListener);
        TextView alert_txt = (TextView) findViewById(R.id.alert_txt);
        findViewById(R.id.single_btn).setOnClickListener(mOnClickListener);
        // content
        if (content_str != null)
        {
            alert_txt.setText(content_str);
        }
    }
    
    /**
     * double dlg
     */
    private void doubleDlg()
    {
        // Cancel dismisses through onClick, while sure is left to mOnClickListener.
        setContentView(R.layout.dlg_double);
        // btn
        findViewById(R.id.sure_btn).setOnClickListener(mOnClickListener);
        TextView remind_txt = (TextView) findViewById(R.id.remind_txt);
        Button btn_cancel = (Button) findViewById(R.id.cancel_btn);
        btn_cancel.setOnClickListener(this);
        // content
        if (content_str != null)
        {
            remind_txt.setText(content_str);
        }
    }
    
    private void loginoutDlg()
    {
        setContentView(R.layout.dlg_loginout);
        // content
        TextView view = ((TextView) findViewById(R.id.remark_txt));
        // btn
        Button sure_btn = (Button) findViewById(R.id.sure_btn);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        sure_btn.setOnClickListener(mOnClickListener);
    }
    
    /**
     * update dlg
     */
    private void doubleDlgUpdate()
    {
        setContentView(R.layout.dlg_update);
        TextView content_txt = (TextView) findViewById(R.id.content_txt);
        Button btn_cancel = (Button) findViewById(R.id.cancel_btn);
        // Both buttons go to the caller here, unlike the other two-button layouts. The caller
        // therefore tells cancel_btn from sure_btn by id and dismisses on its own.
        btn_cancel.setOnClickListener(mOnClickListener);
        Button btn_sure = (Button) findViewById(R.id.sure_btn);
        btn_sure.setOnClickListener(mOnClickListener);
        if(!ConfigUtil.isEmpty(content_str))
        {
            content_txt.setText(content_str);
        }
    }
    
    /**
     * 修改头像
     */
    private void doubleChoosePhoto()
    {
        this.setContentView(R.layout.dlg_choose_photo);
        // btn
        findViewById(R.id.btn_album).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_camara).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_del).setOnClickListener(mOnClickListener);
        // The delete option appears only when has_photo was set true before showing.
        if (has_photo)
        {
            findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.btn_del).setVisibility(View.GONE);
        }
        // Cancel dismisses locally, while album, camera and delete are handled by the caller.
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }
    
    /**
     * 选择相片来源
     */
    public static final int DLG_CHOOSE_PHOTO_FROM_CAMARA = 98;
    public static final int DLG_CHOOSE_PHOTO = 99;
    
    public static final int DLG_DOUBLE = 100;
    public static final int DLG_PROGRESS = 101;
    public static final int DLG_UPDATE = 102;
    
    public static final int DLG_LOGINOUT = 103;
    
    public static final int DLG_SHOW_OPTION = 104;
    public static final int DLG_TEL = 105;
    
    public static final int DLG_FILTER = 106;
    public static final int DLG_MORE = 107;
    public static final int DLG_REPORT = 108;
    public static final int DLG_SHARE = 109;
    public static final int DLG_EDIT_DATE = 110;
    public static final int DLG_REPUBLIC_DATE = 111;
    public static final int DLG_PIC_OPTION = 112;
    
    public static final int DLG_RECORD = 113;   
    public static final int DLG_MY_VOICE_OPTION = 114;
    
    public static final int DLG_DEL = 115;
    public static final int DLG_GET_COIN = 116;
    public static final int DLG_SINGLE = 117;
    public static final int DLG_DOUBLE_FILTER = 118;
    public static final int DLG_REJECT = 119;
    public static final int DLG_DELETE = 120;
    public static final int DLG_SHARE_SUCCESS = 121;
    public static final int DLG_COMMENT = 122;
    public static final int DLG_LAUGH = 123;
    public static final int DLG_RECEIVE_LAUGH = 124;
    public static final int DLG_SIGN = 125;
    public static final int DLG_MODIFY = 126;
    public static final int DLG_OPTION = 127;
    public static final int DLG_REPORT_ALERT = 128;
    
    
    private void shareDlg()
    {
        this.setContentView(R.layout.dlg_share);
        // Each share target is reported to the caller by view id. The dialog itself does nothing
        // when one is tapped.
        findViewById(R.id.wx_img).setOnClickListener(mOnClickListener);
        findViewById(R.id.sina_img).setOnClickListener(mOnClickListener);
        findViewById(R.id.qzone_img).setOnClickListener(mOnClickListener);
    }

    private void shareSuccessDlg()
    {
        this.setContentView(R.layout.dlg_share_success);
        TextView num_txt = (TextView) findViewById(R.id.num_txt);
        if(!ConfigUtil.isEmpty(content_str))
        {
            num_txt.setText(content_str);
        }
    }
    
    private void commentDlg()
    {
        this.setContentView(R.layout.dlg_comment);
        View reply_view = findViewById(R.id.reply_view);
        TextView reply_txt = (TextView) findViewById(R.id.reply_txt);
        // The quoted reply block is hidden when there is no text to reply to, and shows
        // content_str otherwise.
        if(ConfigUtil.isEmpty(content_str))
        {
            reply_view.setVisibility(View.GONE);
        }
        else
        {
            reply_view.setVisibility(View.VISIBLE);
            reply_txt.setText(content_str);
        }
        comment_edit = (EditText) findViewById(R.id.comment_edit);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.sure_btn).setOnClickListener(mOnClickListener);
    }

    /**
     * Fills avatar, gender, level, name and college views from the user.
     */
    private void initInfo(UserInfoModel user, ImageView avatar_img, ImageView gender_img, TextView level_txt, TextView name_txt, TextView college_txt)
    {
        // Loads the avatar asynchronously and caches it in memory and on disk. The default avatar
        // shows while loading, for an empty URL and on failure.
        ImageLoader.getInstance().displayImage(user.logo_url, avatar_img, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
        // Gender 1 shows the male icon, and any other value, including 0, shows the female one.
        if (user.gender == 1)
        {
            gender_img.setImageResource(R.drawable.ic_mail_small);
        } else
        {
            gender_img.setImageResource(R.drawable.ic_femail_small);
        }
        level_txt.setText("Lv." + user.level);
        name_txt.setText(user.nick_name);
        // Needs mUserInfoSchoolModel to be non-null. The line reads as the school, a tab, then
        // e_date followed by the 级 suffix.
        college_txt.setText(user.mUserInfoSchoolModel.school + "\t" +user.mUserInfoSchoolModel.e_date+"级");
    }

    private void laughDlg()
    {
        this.setContentView(R.layout.dlg_laugh);
        ImageView avatar_img = (ImageView) findViewById(R.id.avatar_img);
        ImageView gender_img = (ImageView) findViewById(R.id.gender_img);
        TextView college_txt = (TextView) findViewById(R.id.college_txt);
        TextView level_txt = (TextView) findViewById(R.id.level_txt);
        TextView name_txt = (TextView) findViewById(R.id.name_txt);
        // mUserInfoModel must be set before show, since initInfo dereferences it.
        initInfo(mUserInfoModel, avatar_img, gender_img, level_txt, name_txt, college_txt);
        comment_edit = (EditText) findViewById(R.id.edit);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.sure_btn).setOnClickListener(mOnClickListener);
    }

    private void receiveLaughDlg()
    {
        this.setContentView(R.layout.dlg_receive_laugh);
        ImageView avatar_img = (ImageView) findViewById(R.id.avatar_img);
        ImageView gender_img = (ImageView) findViewById(R.id.gender_img);
        TextView college_txt = (TextView) findViewById(R.id.college_txt);
        TextView level_txt = (TextView) findViewById(R.id.level_txt);
        TextView name_txt = (TextView) findViewById(R.id.name_txt);
        TextView content_txt = (TextView) findViewById(R.id.content_txt);
        initInfo(mUserInfoModel, avatar_img, gender_img, level_txt, name_txt, college_txt);
        // The message comes from the user model rather than content_str.
        content_txt.setText(mUserInfoModel.fun_content);
        // The only button just dismisses, through onClick.
        findViewById(R.id.single_btn).setOnClickListener(this);
    }
    
    private void sign_dlg()
    {
        this.setContentView(R.layout.dlg_sign);
        TextView recnt_rank_txt = (TextView) findViewById(R.id.recnt_rank_txt);
        // No button is wired in this layout, so only the Dialog's own cancel handling can close
        // it.
        recnt_rank_txt.setText("今日排名：NO."+recnt_rank);
    }
    
    private void del_dlg()
    {
        this.setContentView(R.layout.dlg_del);
        TextView content_txt = (TextView)findViewById(R.id.content_txt);
        if(!ConfigUtil.isEmpty(content_str))
        {
            content_txt.setText(content_str);
        }
        // Unlike the other single-button layouts, this button goes to the caller, which must
        // dismiss.
        findViewById(R.id.single_btn).setOnClickListener(mOnClickListener);
    }
    
    private void input_dlg()
    {
        this.setContentView(R.layout.dlg_input_double);
        comment_edit = (EditText) findViewById(R.id.edit);
        if(!ConfigUtil.isEmpty(content_str))
        {
            // Prefills the edit box with the current value so the user edits it instead of typing
            // it again.
            comment_edit.setText(content_str);
            ConfigUtil.setLastSelection(comment_edit);
        }
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.sure_btn).setOnClickListener(mOnClickListener);
    }
    
    private void option_dlg()
    {
        this.setContentView(R.layout.dlg_option_more);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Cancel dismisses locally, and only the report entry reaches the caller.
        findViewById(R.id.report_txt).setOnClickListener(mOnClickListener);
    }
    
    private void report_dlg()
    {
        this.setContentView(R.layout.dlg_report);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // The caller's listener tells the four report entries apart by view id.
        findViewById(R.id.report_txt_01).setOnClickListener(mOnClickListener);
        findViewById(R.id.report_txt_02).setOnClickListener(mOnClickListener);
        findViewById(R.id.report_txt_03).setOnClickListener(mOnClickListener);
        findViewById(R.id.report_txt_04).setOnClickListener(mOnClickListener);
    }

    private void report_alert_dlg()
    {
        this.setContentView(R.layout.dlg_report_alert);
        findViewById(R.id.single_btn).setOnClickListener(this);
    }
    /*-------------------- public --------------------*/

    @Override
    public void onClick(View v)
    {
        // Only the three local dismiss ids are handled here. Any other id that reaches this method
        // is ignored.
        switch (v.getId())
        {
            case R.id.btn_cancel:
                dismiss();
                break;      
            case R.id.cancel_btn:
                dismiss();
                break;      
            case R.id.single_btn:
                dismiss();
                break;      
        }
    }

}
