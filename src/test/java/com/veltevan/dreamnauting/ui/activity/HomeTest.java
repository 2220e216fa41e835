package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltevan.dreamnauting.Config;
import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.http.HttpUtils;
import com.veltevan.dreamnauting.http.JsonUtils;
import com.veltevan.dreamnauting.http.Urls;
import com.veltevan.dreamnauting.ui.fragment.MenuFragment;
import com.veltevan.dreamnauting.utils.MD5;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** Home's shell, its side menu and logging out, for a user logged in on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer server = ApiServer.shared();

    /** Update offer, side menu behind the content, tab 2's add button, the red dot and the theme. */
    @Test
    public void homeShellFollowsTabsMessagesAndTheme() throws Exception {
        logIn("13700600011", "早起鸟");
        server.setNewestVersion("99.0", "http://127.0.0.1/app.apk");
        HomeActivity home;
        try {
            home = Robolectric.setupActivity(HomeActivity.class);
            TestSupport.settle();
        } finally {
            server.setNewestVersion(null, null);
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.dismiss();

        Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
        assertTrue(menu instanceof MenuFragment);
        assertFalse(menu.getView().isShown());
        click(home, R.id.left_view);
        assertTrue(menu.getView().isShown());
        home.getSlidingMenu().showContent();

        View add = home.findViewById(R.id.right_view);
        assertEquals(View.GONE, add.getVisibility());
        click(home, R.id.rbTwo);
        assertEquals(View.VISIBLE, add.getVisibility());
        click(home, R.id.right_view);
        assertEquals(PublicCaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        home.sendBroadcast(new Intent(Config.NOTICE_TRACE_MSG_RECEIVE));
        TestSupport.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.warn_img).getVisibility());
        click(home, R.id.rbThree);
        assertEquals(View.GONE, home.findViewById(R.id.warn_img).getVisibility());

        UserDBManager mgr = new UserDBManager(app);
        UserInfoModel user = mgr.getUser();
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
        UserInfoModel me = logIn("13700600012", "夜猫");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        TestSupport.settle();
        assertEquals("夜猫", ((TextView) home.findViewById(R.id.nick_txt)).getText().toString());

        ListView rows = (ListView) home.findViewById(R.id.list_menu);
        Class<?>[] screens = {MemberHomeActivity.class, MyGradeActivity.class, SystemSettingsActivity.class,
                ShareActivity.class, ContactUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(null, i, i);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 0) {
                assertEquals(me.uin, next.getIntExtra("fuin", -1));
            }
        }

        UserDBManager mgr = new UserDBManager(app);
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
        logIn("13700600013", "早起鸟");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        TestSupport.settle();
        ((ListView) home.findViewById(R.id.list_menu)).performItemClick(null, 5, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();

        assertEquals("", SharedPreferencesUtil.getToken(app));
        assertEquals("", SharedPreferencesUtil.getLoginPwd(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** Signs a user up and logs it in on this device as LoginActivity leaves it: saved login and the user's row. */
    private UserInfoModel logIn(String mobile, String nick) throws Exception {
        post("api.GetSmsCodeService.getRegSmsCode", new JSONObject().put("mobile", mobile));
        String pwd = new MD5().getMD5ofStr("abc123");
        String token = post("api.UserInfoService.register", new JSONObject().put("mobile", mobile)
                .put("code", server.smsCode(mobile)).put("pwd", pwd).put("nick_name", nick))
                .getJSONObject("data").getString("token");
        SharedPreferencesUtil.saveLoginMobile(app, mobile);
        SharedPreferencesUtil.saveLoginPwd(app, "abc123");
        SharedPreferencesUtil.saveToken(app, token);
        UserInfoModel me = JsonUtils.getMyself(post("api.UserInfoService.getMyself", new JSONObject()).toString()).mUserInfoModel;
        UserDBManager mgr = new UserDBManager(app);
        mgr.add(me);
        mgr.closeDB();
        return me;
    }

    private static JSONObject post(String api, JSONObject data) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data.toString()));
        params.add(new BasicNameValuePair("api", api));
        return new JSONObject(HttpUtils.doPost(Urls.url_pre, params));
    }

    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        TestSupport.settle();
    }
}
