/*
 * Covers the settings screens against the stub server, each test starting from a freshly signed-up
 * and logged-in user. System settings rows must start their sub-screens, clear an image cache
 * file, and check for updates with and without a newer version on the server. The theme choice
 * must recolour title bars and be stored locally and on the server, and the two reminder switches
 * likewise. The about, contact and share screens must show their data and report a share. Several
 * screens are built only to check their titles.
 */
package com.veltevan.dreamnauting.ui.activity;

import static com.veltevan.dreamnauting.ui.activity.SignInTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoSettingsModel;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Issue 10: system settings, theme, reminder settings, about, contact, invite, and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        // A fresh account per test keeps settings and the share count from carrying over between
        // tests.
        Accounts.signUp("设置者");
        Accounts.logIn();
    }

    @Test
    public void systemSettingsOpenRowsClearTheCacheAndCheckForUpdates() throws Exception {
        Activity act = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        int[] rows = {R.id.txt_01, R.id.txt_02, R.id.txt_04};
        Class<?>[] opened = {GlobalAlertSettingsActivity.class, ThemeSettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each tapped row must start its paired activity; intents are taken from the
            // application shadow in start order.
            act.findViewById(rows[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // A file is created under the cache's img directory, so clearing the cache has something
        // to remove; confirming the dialog must delete it.
        File cached = new File(app.getCacheDir(), "img/1.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        act.findViewById(R.id.txt_03).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertFalse(cached.exists());

        act.findViewById(R.id.txt_05).performClick();
        TestSupport.settle();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        // The newer version is set on the shared stub server and reset in finally, so other tests
        // still see no update.
        ApiServer.shared().setNewestVersion("99.0", "http://127.0.0.1/nauting.apk");
        try {
            act.findViewById(R.id.txt_05).performClick();
            TestSupport.settle();
            assertTrue(text(ShadowDialog.getLatestDialog(), R.id.content_txt).contains("新版本"));
        } finally {
            ApiServer.shared().setNewestVersion(null, null);
        }
    }

    @Test
    public void themeIsSavedAndRecoloursTheTitleBarsAndHome() throws Exception {
        // The home screen is built before the theme change, to show that an already open screen is
        // recoloured too.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity act = Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
        TestSupport.settle();
        act.findViewById(R.id.radio_02).performClick();
        TestSupport.settle();

        // Choosing radio_02 is expected to give theme value 2 and the pink_app colour, checked on
        // both title bars, the local user row and the server.
        int pink = app.getResources().getColor(R.color.pink_app);
        assertEquals(pink, titleColour(act));
        assertEquals(pink, titleColour(home));
        assertEquals(2, new UserDBManager(app).getUser().mUserInfoSettingsModel.theme);
        assertEquals(2, serverSettings().getInt("theme"));
    }

    @Test
    public void reminderSwitchesAreSavedOnTheDeviceAndTheServer() throws Exception {
        Activity act = Robolectric.buildActivity(GlobalAlertSettingsActivity.class).setup().get();
        TestSupport.settle();
        View mute = act.findViewById(R.id.switch_02);
        assertEquals(View.GONE, mute.getVisibility()); // follow is on for a new user
        act.findViewById(R.id.switch_01).performClick();
        TestSupport.settle(); // each switch sends its own request: let the first land first
        // Turning follow off reveals the mute switch, which is then turned on.
        assertEquals(View.VISIBLE, mute.getVisibility());
        mute.performClick();
        TestSupport.settle();

        // Expected state is follow 0 and mute 1, both in the local user row and in the server's
        // setting_infos.
        UserInfoSettingsModel saved = new UserDBManager(app).getUser().mUserInfoSettingsModel;
        assertEquals(0, saved.follow);
        assertEquals(1, saved.mute);
        assertEquals(0, serverSettings().getInt("follow"));
        assertEquals(1, serverSettings().getInt("mute"));
    }

    @Test
    public void aboutShowsTheVersionAndInvitingReportsTheShare() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is "v" followed by the package's versionName.
        assertEquals("v" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                text(about, R.id.version_txt));
        Activity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals(app.getString(R.string.title_contact_us), text(contact, R.id.title_txt));

        // The share screen opens its dialog on setup; after the qzone_img tap, this fresh user's
        // share_num on the server must be 1.
        Robolectric.buildActivity(ShareActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.qzone_img).performClick();
        TestSupport.settle();
        assertEquals("+1", text(ShadowDialog.getLatestDialog(), R.id.num_txt));
        assertEquals(1, Accounts.call("api.UserInfoService.getMyself", new JSONObject()).getJSONObject("data")
                .getJSONObject("user_infos").getJSONObject("candy_infos").getInt("share_num"));
    }

    @Test
    public void screensNothingStartsShowTheirLayouts() {
        // These screens are only built and their title checked; WarnActivity is expected to show
        // the about title.
        assertEquals(app.getString(R.string.title_about), text(Robolectric.buildActivity(WarnActivity.class).setup().get(), R.id.title_txt));
        assertEquals(app.getString(R.string.title_user_home), text(Robolectric.buildActivity(UserHomeActivity.class).setup().get(), R.id.title_txt));
        assertEquals(app.getString(R.string.title_resetpwd), text(Robolectric.buildActivity(ResetPwdActivity.class).setup().get(), R.id.title_txt));
    }

    /**
     * Reads the title bar background as a ColorDrawable; the cast fails for any other drawable
     * type.
     */
    private static int titleColour(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.title_bar_bg).getBackground()).getColor();
    }

    /**
     * Reads the signed-in user's setting_infos from the server's getMyself reply.
     */
    private static JSONObject serverSettings() throws Exception {
        return Accounts.call("api.UserInfoService.getMyself", new JSONObject()).getJSONObject("data")
                .getJSONObject("user_infos").getJSONObject("setting_infos");
    }
}
