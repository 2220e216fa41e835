package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.UserDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.UserInfoModel;
import com.veltevan.dreamnauting.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: sign-in, who rose earlier and later, laughs, the early-rise record and the grade. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Matched against row texts by equality, so it must equal the more-row's text character for
     * character.
     */
    private static final String MORE_EARLIER = "点击显示更多比你早起的人...";
    /** Today on the server: 12 earlier risers (each laughed at me), me, then one later riser. */
    private static String me, late;
    /**
     * Checked against the fuin extra when the late riser's avatar is tapped.
     */
    private static int lateUin;
    /** My sign-in rank today, as the server gave it. */
    private int rank;

    @Before
    public void today() throws Exception {
        // The day is built only while me is null, and me is assigned last, so a failure partway
        // through leaves it null and the next test builds the day again.
        if (me == null) {
            String myToken = Accounts.signUp("签到我");
            // My uin is needed as the fuin each early riser laughs at.
            int myUin = Accounts.logIn().uin;
            // After each signUp the calls act for the new account, which is why the loop ends by
            // switching back to my token.
            for (int i = 0; i < 12; i++) {
                Accounts.signUp("早鸟" + i);
                Accounts.call("api.HomeService.signIn", new JSONObject());
                Accounts.call("api.HomeService.fun", new JSONObject().put("fuin", myUin).put("content", "太阳晒屁股啦"));
            }
            Accounts.use(myToken);
            // Signing in after the twelve places me below all of them in today's ranking.
            Accounts.call("api.HomeService.signIn", new JSONObject());
            // The late riser signs in right after me, which is why the tests expect its row number
            // to be rank + 1.
            late = Accounts.signUp("晚起乙");
            lateUin = Accounts.logIn().uin;
            Accounts.call("api.HomeService.signIn", new JSONObject());
            me = myToken;
        }
        Accounts.use(me);
        // Read fresh each time, from the server's answer to logIn.
        rank = Accounts.logIn().mUserInfoSignModel.recnt_rank;
    }

    @Test
    public void signInShowsTheRankAndSavesTheSignTime() throws Exception {
        // A fresh account that has not yet signed in today, so the button is still enabled.
        Accounts.signUp("刚醒");
        Accounts.logIn();
        SignInActivity act = Robolectric.buildActivity(SignInActivity.class).setup().get();
        act.onRefresh(); // pulled down before signing in
        TestSupport.settle();
        // The second text collected is recorded before signing in, to show after the sign-in that
        // the top of the list stayed put.
        String earliest = names(act).get(1);
        act.findViewById(R.id.signin_btn).performClick();
        TestSupport.settle();

        UserInfoModel user = new UserDBManager(act).getUser();
        assertEquals(1, user.mUserInfoSignModel.cumu_num);
        assertTrue(user.mUserInfoSignModel.recnt_rank > 0);
        // Both the dialog and the screen must show the rank kept in the device's user row.
        assertEquals("今日排名：NO." + user.mUserInfoSignModel.recnt_rank, text(ShadowDialog.getLatestDialog(), R.id.recnt_rank_txt));
        assertEquals("本次签到排名：NO." + user.mUserInfoSignModel.recnt_rank, text(act, R.id.num_order_txt));
        assertFalse(act.findViewById(R.id.signin_btn).isEnabled());
        // AlarmActivity reads this back to skip the sign-in screen for the rest of the day
        assertTrue(System.currentTimeMillis() - SharedPreferencesUtil.getLastSignTime(act) < 60000);
        List<String> names = names(act);
        // Skipping the first text, the new name appears exactly once, so signing in did not add a
        // second row for it.
        assertEquals(1, names.subList(1, names.size()).stream().filter("刚醒"::equals).count());
        assertEquals(earliest, names.get(1));
    }

    @Test
    public void ranksListEarlierAndLaterRisersAndPage() throws Exception {
        SignInActivity act = Robolectric.buildActivity(SignInActivity.class).setup().get();
        act.onRefresh();
        TestSupport.settle();
        List<String> names = names(act);
        assertTrue(names.contains(MORE_EARLIER));
        // the later risers start from the first one, whatever paging the earlier list had
        assertEquals("晚起乙", names.get(names.lastIndexOf("签到我") + 1));
        // rows are numbered by the server's rank, not by their place below the more-row
        assertEquals(rank + "", number(row(act, "签到我")));
        assertEquals(rank + 1 + "", number(row(act, "晚起乙")));

        row(act, "晚起乙").findViewById(R.id.avatar_img).performClick();
        Intent member = shadowOf(act).getNextStartedActivity();
        assertEquals(MemberHomeActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(lateUin, member.getExtras().getInt("fuin"));

        row(act, MORE_EARLIER).findViewById(R.id.txt).performClick();
        // Built from the intent the tap started, so the screen receives its extras.
        FdRankActivity earlier = Robolectric.buildActivity(FdRankActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("比我早起的人", text(earlier, R.id.title_txt));
        // The earlier riser is found only after paging.
        assertTrue(rowPaging(earlier, "早鸟10") != null);
        // Rows are read right after the call, before settling, while the answer is still pending.
        act.onRefresh(); // pulled down again: the old rows go until the answer comes
        // Only the text naming me stays while the refresh is pending.
        assertEquals(List.of("签到我"), names(act));
        // Settling lets the refresh's answer land within this test.
        TestSupport.settle();
    }

    @Test
    public void laughsAreReadAndSentOnTheRankScreens() throws Exception {
        // Type 1 lists the earlier risers and type 2 the later ones, as the assertions below show.
        Activity earlier = fdRank(1);
        // An earlier riser's option opens the laugh they sent me.
        rowPaging(earlier, "早鸟10").findViewById(R.id.option_txt).performClick();
        assertEquals("太阳晒屁股啦", text(ShadowDialog.getLatestDialog(), R.id.content_txt));

        // Opens the list of later risers, where a laugh can be sent.
        Activity later = fdRank(2);
        assertEquals(rank + 1 + "", number(row(later, "晚起乙")));
        ((FdRankActivity) later).onRefresh(); // pulled down: the rows go until the answer comes
        // No row survives while the refresh is pending.
        assertNull(row(later, "晚起乙"));
        TestSupport.settle();
        row(later, "晚起乙").findViewById(R.id.option_txt).performClick();
        Dialog laugh = ShadowDialog.getLatestDialog();
        ((EditText) laugh.findViewById(R.id.edit)).setText("懒虫起床");
        laugh.findViewById(R.id.sure_btn).performClick();
        TestSupport.settle();
        // Switching to the late riser shows the server stored my laugh for them; the next @Before
        // switches back to me.
        Accounts.use(late);
        assertTrue(Accounts.call("api.HomeService.funList", new JSONObject()).toString().contains("懒虫起床"));
    }

    @Test
    public void dreamRecordListsLaughsAndSharesTheRecord() throws Exception {
        DreamRecordActivity act = Robolectric.buildActivity(DreamRecordActivity.class).setup().get();
        TestSupport.settle();
        // One day, since this account has signed in once.
        assertEquals("连续签到\n1天", text(act, R.id.txt02));
        // Twelve laughs, newest first: the first page ends at 早鸟2 after 早鸟11 down to 早鸟10 and on,
        // so 早鸟0 is still absent.
        assertTrue(names(act).contains("早鸟10："));
        assertFalse(names(act).contains("早鸟0："));
        act.onLoadMore(); // pulled up: the 11th and 12th laugh
        TestSupport.settle();
        assertTrue(names(act).containsAll(List.of("早鸟1：", "早鸟0：")));

        act.findViewById(R.id.right_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_img).performClick();
        TestSupport.settle();
        // The server must have counted exactly one share.
        int shares = Accounts.call("api.UserInfoService.getMyself", new JSONObject()).getJSONObject("data")
                .getJSONObject("user_infos").getJSONObject("candy_infos").getInt("share_num");
        assertEquals(1, shares);
        assertEquals("+1", text(ShadowDialog.getLatestDialog(), R.id.num_txt));
    }

    @Test
    public void gradeIsRefreshedFromTheServer() throws Exception {
        Accounts.signUp("糖果");
        // The device's row is written before the sign-in, so the screen shows the candy only if it
        // refreshes from the server.
        Accounts.logIn(); // the row on the device still holds no candies
        Accounts.call("api.HomeService.signIn", new JSONObject());
        MyGradeActivity act = Robolectric.buildActivity(MyGradeActivity.class).setup().get();
        TestSupport.settle();
        // The 1 before the slash comes from the sign-in made just above.
        assertEquals("早起糖果\n1/0", text(act, R.id.get_up_txt));
        assertEquals("Lv.1", text(act, R.id.level_txt));
        assertEquals("北大\t2014级", text(act, R.id.college_txt));
    }

    private static Activity fdRank(int type) {
        // The type extra picks which list the screen loads; settling lets its first page arrive.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FdRankActivity.class).putExtra("type", type);
        Activity act = Robolectric.buildActivity(FdRankActivity.class, intent).setup().get();
        TestSupport.settle();
        return act;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String number(View row) {
        // The rank number cell, compared with the server rank as text.
        return ((TextView) row.findViewById(R.id.no_txt)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The list rows on screen. */
    private static List<View> rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.xlistview);
        // A tall 20000-pixel layout makes the ListView create child views for every row that fits,
        // not only a phone screen's worth.
        list.measure(480, 20000);
        list.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The last row named so (the screen's header may name the member too). */
    private static View row(Activity a, String name) {
        // Keeps overwriting, so the last matching row wins.
        View found = null;
        for (View r : rows(a)) {
            if (names(r).contains(name)) {
                found = r;
            }
        }
        return found;
    }

    /** The row named so, loading further pages as the list's load-more does. */
    private static View rowPaging(Activity a, String name) {
        // Loads at most five more pages and stops as soon as the row appears; returns null if it
        // never does.
        for (int page = 0; page < 5 && row(a, name) == null; page++) {
            ((FdRankActivity) a).onLoadMore();
            TestSupport.settle();
        }
        return row(a, name);
    }

    private static List<String> names(Activity a) {
        List<String> names = new ArrayList<String>();
        for (View r : rows(a)) {
            names.addAll(names(r));
        }
        return names;
    }

    private static List<String> names(View r) {
        List<String> names = new ArrayList<String>();
        // Only views that are TextViews are read; rows lacking both ids add nothing.
        for (int id : new int[] {R.id.name_txt, R.id.txt}) {
            View v = r.findViewById(id);
            if (v instanceof TextView) {
                names.add(((TextView) v).getText().toString());
            }
        }
        return names;
    }
}
