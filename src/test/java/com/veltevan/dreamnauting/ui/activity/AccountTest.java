/*
 * Drives the account screens through their real activities against the shared server replacement.
 * Each next screen is built by hand from the intent the previous step started, taken in order with
 * next(), and picker results are fed back with receiveResult. Every click and list pick is
 * followed by TestSupport.settle(), so background requests finish and their replies run on the
 * main looper before the checks. The helpers signUp() and logIn() prepare an account through
 * Accounts without going through the screens.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.AlarmDBManager;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.AlarmModel;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.ui.fragment.MenuFragment;
import com.veltevan.dreamnauting.utils.MD5;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The account jobs and Home's shell, through the real screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One server shared by all tests; state set on it, such as the newest version, is reset by the
     * test that sets it.
     */
    private final ApiServer server = ApiServer.shared();

    /** Sign-up: mobile and code, then nickname, university, institute and a cropped, uploaded avatar → Home. */
    @Test
    public void signUpRegistersAndGoesHome() throws Exception {
        String mobile = "13700600001";
        RegistActivity reg = Robolectric.setupActivity(RegistActivity.class);
        type(reg, R.id.phone_edit, mobile);
        // smsCode then reads back the code the server replacement holds for this number, once the
        // click has requested it.
        click(reg, R.id.get_code_btn);
        type(reg, R.id.code_edit, server.smsCode(mobile));
        type(reg, R.id.pwd_edit, "abc123");
        click(reg, R.id.sub_btn);

        // Submitting starts the info screen, which is built from that intent.
        Intent next = next();
        CompleteInfoActivity info = (CompleteInfoActivity) Robolectric.buildActivity(CompleteInfoActivity.class, next).setup().get();
        // Settles after setup so requests started on create have their replies in before the
        // checks.
        TestSupport.settle();
        // Start is refused in order: first for a missing nickname, then for a missing avatar, each
        // with its own toast.
        click(info, R.id.start_btn);
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        type(info, R.id.nick_edit, "早起鸟");
        click(info, R.id.start_btn);
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        click(info, R.id.college_txt);
        // Row 0 of each list dialog, college then institute; the institute list opens only after
        // the college is set.
        pick(0);
        click(info, R.id.institute_txt);
        pick(0);

        click(info, R.id.avatar_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        // The album's result is a file Uri to a real 300×200 JPEG in the cache, answered to the
        // request the album button started.
        File pic = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // The picked image goes to the crop screen, whose result code and intent are passed back
        // to the info screen.
        Intent crop = next();
        ClipPictureActivity clip = (ClipPictureActivity) Robolectric.buildActivity(ClipPictureActivity.class, crop).setup().get();
        click(clip, R.id.btn_sure);
        shadowOf(info).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // Settling here lets the avatar request finish, so the stored logo_url is a server URL by
        // the end.
        TestSupport.settle();
        click(info, R.id.start_btn);

        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        UserInfoModel user = new UserDBManager(app).getUser();
        assertEquals(mobile, user.mobile);
        assertEquals("早起鸟", user.nick_name);
        // The school stored is whatever college text row 0 put on screen.
        assertEquals(((TextView) info.findViewById(R.id.college_txt)).getText().toString(), user.mUserInfoSchoolModel.school);
        assertTrue(user.logo_url, user.logo_url.startsWith("http"));
        assertEquals(mobile, SharedPreferencesUtil.getLoginMobile(app));
    }

    /**
     * Login: empty fields do nothing, a wrong password shows the server's msg, the right one goes Home and stores the
     * wake-up alarm that the member saved on another phone (AlarmSettings sends it to the server).
     */
    @Test
    public void loginGoesHomeAndStoresTheServersAlarm() throws Exception {
        String mobile = "13700600002";
        // Accounts is given the new token, so the settings save below reaches the server as this
        // user.
        Accounts.use(signUp(mobile, "abc123"));
        Accounts.logIn();
        // Volume 9 of 15 is 60 percent, the volumePercent the server reports later.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0); // of 15
        AlarmSettingsActivity settings = Robolectric.setupActivity(AlarmSettingsActivity.class);
        int[] days = {R.id.radio_day_1, R.id.radio_day_2, R.id.radio_day_3, R.id.radio_day_4, R.id.radio_day_5, R.id.radio_day_6, R.id.radio_day_7};
        // Checks boxes 0, 2 and 5 and unchecks the rest; the server then holds listRepeat [0,2,5].
        for (int i = 0; i < days.length; i++) {
            ((CheckBox) settings.findViewById(days[i])).setChecked(i == 0 || i == 2 || i == 5);
        }
        ((TimePicker) settings.findViewById(R.id.timepicker)).setCurrentHour(6);
        ((TimePicker) settings.findViewById(R.id.timepicker)).setCurrentMinute(45);
        settings.findViewById(R.id.ringtone_view).performClick();
        // Answers the ringtone screen's request as if row 2 were chosen.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ring", 2).putExtra("ring_name", RingtonesActivity.ring_array[2]));
        settings.findViewById(R.id.right_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();
        JSONObject clock = Accounts.call("api.UserInfoService.getMyself", new JSONObject()).getJSONObject("data")
                .getJSONObject("user_infos").getJSONObject("clock_infos");
        assertEquals("[0,2,5]", clock.getJSONArray("listRepeat").toString());
        // Ringtone 2 is sent as lingNumber 3, and after login the stored ringtone is 2 again.
        assertEquals(3, clock.getInt("lingNumber"));
        assertEquals(60, clock.getInt("volumePercent")); // the new alarm keeps the untouched slider's volume
        // Removing local alarms and the Accounts token leaves the login below as the only source
        // of the alarm.
        new AlarmDBManager(app).deleteAll(); // a fresh phone
        Accounts.use(null);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.phone_edit, mobile);
        // With the password empty the click shows no toast; the check holds because no toast has
        // shown earlier in this test.
        click(login, R.id.login_btn);
        assertNull(ShadowToast.getTextOfLatestToast());
        type(login, R.id.pwd_edit, "wrong");
        click(login, R.id.login_btn);
        // The toast text is the msg the server sent back, and no screen starts.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        type(login, R.id.pwd_edit, "abc123");
        click(login, R.id.login_btn);

        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The alarm is read under the uin of the user the login stored.
        AlarmModel alarm = new AlarmDBManager(app).getAlarm(new UserDBManager(app).getUser().uin);
        assertEquals("0,2,5", alarm.repeat_day_of_week);
        assertEquals(2, alarm.ringtone);
        Activity shown = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home shows the server's 6:45 zero-padded as 06:45.
        assertEquals("06:45", ((TextView) shown.findViewById(R.id.time_txt)).getText().toString());
    }

    /** A start whose saved password the server refuses lands on Login (the accepted one: GetMyselfTest). */
    @Test
    public void refusedAutoLoginLandsOnLogin() throws Exception {
        // logIn() leaves a working saved password; replacing it with one the server refuses makes
        // the automatic login fail.
        SharedPreferencesUtil.saveLoginMobile(app, logIn().mobile);
        SharedPreferencesUtil.saveLoginPwd(app, "changed");

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Two seconds covers the splash wait before the welcome screen tries to log in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.settle();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Forgotten password: code, check, reset → Login, where the new password logs in. */
    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        String mobile = logIn().mobile;
        ForgetPwdActivity forget = Robolectric.setupActivity(ForgetPwdActivity.class);
        type(forget, R.id.phone_edit, mobile);
        click(forget, R.id.get_code_btn);
        type(forget, R.id.code_edit, server.smsCode(mobile));
        type(forget, R.id.pwd_edit, "newpwd");
        click(forget, R.id.sub_btn);

        // The reset starts Login; that screen is built from the started intent and logs in with
        // the new password.
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        type(login, R.id.phone_edit, mobile);
        type(login, R.id.pwd_edit, "newpwd");
        click(login, R.id.login_btn);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Update offer, side menu behind the content, tab 2's add button, the red dot and the theme. */
    @Test
    public void homeShellFollowsTabsMessagesAndTheme() throws Exception {
        logIn();
        // A newer version on the server makes Home offer an update; the finally clears it for
        // other tests on the shared server.
        server.setNewestVersion("99.0", "http://127.0.0.1/app.apk");
        HomeActivity home;
        try {
            home = Robolectric.setupActivity(HomeActivity.class);
            TestSupport.settle();
        } finally {
            server.setNewestVersion(null, null);
        }
        // The latest dialog is the update offer.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.dismiss();

        Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
        assertTrue(menu instanceof MenuFragment);
        // The menu sits behind the content and shows only after the left title button opens it;
        // showContent closes it again.
        assertFalse(menu.getView().isShown());
        click(home, R.id.left_view);
        assertTrue(menu.getView().isShown());
        home.getSlidingMenu().showContent();

        View add = home.findViewById(R.id.right_view);
        // The add button shows only on tab 2, where it opens PublicCaseActivity.
        assertEquals(View.GONE, add.getVisibility());
        click(home, R.id.rbTwo);
        assertEquals(View.VISIBLE, add.getVisibility());
        click(home, R.id.right_view);
        assertEquals(PublicCaseActivity.class.getName(), next().getComponent().getClassName());

        // A message-received broadcast lights the dot on tab 3, and opening that tab clears it.
        home.sendBroadcast(new Intent(Config.NOTICE_TRACE_MSG_RECEIVE));
        TestSupport.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rbThree).findViewById(R.id.warn_img).getVisibility());
        click(home, R.id.rbThree);
        assertEquals(View.GONE, home.findViewById(R.id.rbThree).findViewById(R.id.warn_img).getVisibility());

        UserDBManager mgr = new UserDBManager(app);
        UserInfoModel user = mgr.getUser();
        // Theme 2 paints the title bar in pink_app once the theme broadcast makes Home reread the
        // user.
        user.mUserInfoSettingsModel.theme = 2;
        mgr.updateUser(user);
        home.sendBroadcast(new Intent(Config.NOTICE_THEME_CHANGE));
        TestSupport.settle();
        assertEquals(home.getResources().getColor(R.color.pink_app),
                ((ColorDrawable) home.findViewById(R.id.title_bar_bg).getBackground()).getColor());
    }

    /** The menu shows the user, its rows open their screens, and a changed avatar is reloaded. */
    @Test
    public void menuShowsTheUserAndOpensItsScreens() throws Exception {
        UserInfoModel me = logIn();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        TestSupport.settle();
        // The nickname is the one logIn() registered.
        assertEquals("夜猫", ((TextView) home.findViewById(R.id.nick_txt)).getText().toString());

        ListView rows = (ListView) home.findViewById(R.id.list_menu);
        Class<?>[] screens = {MemberHomeActivity.class, MyGradeActivity.class, SystemSettingsActivity.class,
                ShareActivity.class, ContactUsActivity.class};
        // Rows 0 to 4 open these screens in order; each next() consumes the intent so the next
        // row's check sees its own. Row 0 also carries the user's uin as fuin.
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(null, i, i);
            Intent next = next();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 0) {
                assertEquals(me.uin, next.getIntExtra("fuin", -1));
            }
        }

        UserDBManager mgr = new UserDBManager(app);
        // After the avatar broadcast Home hands the new logo_url to ImageLoader; only the start of
        // the loading URI is compared.
        me.logo_url = "http://127.0.0.1/new_avatar.jpg";
        mgr.updateUser(me);
        home.sendBroadcast(new Intent(Config.ACTION_AVATAR_CHANGE));
        shadowOf(Looper.getMainLooper()).idle();
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) home.findViewById(R.id.avatar_img));
        assertTrue(loading, loading.startsWith(me.logo_url));
    }

    /** Logout (menu row 6, then confirm): the token and password are cleared, Login shows, Home is finished. */
    @Test
    public void logoutClearsTheLoginAndShowsLogin() throws Exception {
        logIn();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        TestSupport.settle();
        ((ListView) home.findViewById(R.id.list_menu)).performItemClick(null, 5, 5);
        // Row 5, the sixth row, asks to log out and sure_btn confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();

        // Both come back as the empty default, so each key was either removed or set to an empty
        // string.
        assertEquals("", SharedPreferencesUtil.getToken(app));
        assertEquals("", SharedPreferencesUtil.getLoginPwd(app));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** Signs a user up with a password that the app can log in with (the app sends its MD5); returns its token. */
    private String signUp(String mobile, String pwd) throws Exception {
        // Returns data.token from the register reply; no login happens here.
        Accounts.call("api.GetSmsCodeService.getRegSmsCode", new JSONObject().put("mobile", mobile));
        return Accounts.call("api.UserInfoService.register", new JSONObject().put("mobile", mobile).put("code", server.smsCode(mobile))
                .put("pwd", new MD5().getMD5ofStr(pwd)).put("nick_name", "夜猫")).getJSONObject("data").getString("token");
    }

    /** A new user logged in on this device, its password saved as LoginActivity leaves it. */
    private UserInfoModel logIn() throws Exception {
        Accounts.signUp("夜猫");
        SharedPreferencesUtil.saveLoginPwd(app, "123456");
        return Accounts.logIn();
    }

    /**
     * Each call removes one started intent, so successive calls see starts in the order they
     * happened.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Settles after every click so requests it started finish and their replies run before the
     * caller checks; type() does not settle.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.settle();
    }

    /** Picks a row of the list dialog that is showing. */
    private static void pick(int position) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, position, position);
        TestSupport.settle();
    }
}
