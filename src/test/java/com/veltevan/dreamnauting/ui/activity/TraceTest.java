package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;
import com.veltevan.dreamnauting.app.db.ChatDBManager;
import com.veltevan.dreamnauting.app.db.UserInfoDBManager;
import com.veltevan.dreamnauting.app.db.model.detail.DBChatModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TraceTest extends MemberTestBase {

    /** Home tab 3: conversations newest first with their profiles fetched and kept; delete one; open one. */
    @Test
    public void conversations() throws Exception {
        int b = Integer.parseInt(register("小明")[0]);
        int c = Integer.parseInt(register("小红")[0]);
        long now = System.currentTimeMillis();
        chat(c, 0, now - 30L * 24 * 3600 * 1000);
        chat(b, 2, now);
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.settle();
        home.findViewById(R.id.rbThree).performClick();
        TestSupport.settle();
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.fragement_trace).getView();
        texts("FragmentTrace", tab);
        assertEquals("小红", new UserInfoDBManager(app).queryUserInfoByUin(c, me).nick_name);
        ListView list = (ListView) tab.findViewById(R.id.xlistview);
        assertEquals("小明", text(list.getChildAt(2), R.id.name_txt));
        assertEquals("2", text(list.getChildAt(2), R.id.warn_num_txt));
        assertEquals("小红", text(list.getChildAt(3), R.id.name_txt));

        int rows = list.getCount();
        longPress(list, list.getChildAt(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.single_btn).performClick();
        TestSupport.settle();
        assertNull(new ChatDBManager(app).queryChatByUin(c, me));
        assertEquals(rows - 1, list.getCount());

        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(0, new ChatDBManager(app).queryChatByUin(b, me).alertcount);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TraceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b, next.getIntExtra("fuin", 0));
    }

    private void chat(int uin, int alerts, long time) {
        DBChatModel chat = new DBChatModel();
        chat.uin = uin;
        chat.userid = me;
        chat.alertcount = alerts;
        chat.time = time;
        new ChatDBManager(app).add(chat);
    }
}
