/*
 * Checks the proposal form's validation and publishing. Pressing submit while fields are empty
 * must raise each field's refusal toast in a fixed order. Each loop pass fills only the field just
 * refused, so the next press reaches the next check. With all four filled, the proposal is sent,
 * the success dialog is confirmed, the screen finishes, and the server's home list is read back
 * for the title.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.veltevan.dreamnauting.R;
import com.veltevan.dreamnauting.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicCaseActivityTest {

    /** Each empty field is refused in order; a full proposal is published and shows in the event list. */
    @Test
    public void proposalIsCheckedThenPublished() throws Exception {
        EventsData.signIn("发起人");
        PublicCaseActivity a = Robolectric.buildActivity(PublicCaseActivity.class).setup().get();
        // The nanoTime suffix makes the title unique, so searching the server's list cannot match
        // another test's proposal.
        String title = "夜跑" + System.nanoTime();
        int[] ids = {R.id.case_title_edit, R.id.case_time_edit, R.id.case_content_edit, R.id.case_phone_edit};
        String[] refusals = {"请填写事件标题", "请设置事件提醒时间", "请填写事件内容", "请填写联系方式"};
        String[] values = {title, "每天21:00", "一起跑五公里", "qq 10001"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(R.id.sub_btn).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        a.findViewById(R.id.sub_btn).performClick();
        TestSupport.settle();

        TextView alert = ShadowDialog.getLatestDialog().findViewById(R.id.alert_txt);
        assertTrue(alert.getText().toString().startsWith("提交成功"));
        // Confirming the dialog's single button is what finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.single_btn).performClick();
        assertTrue(a.isFinishing());
        JSONObject list = EventsData.post("api.EventService.homeList", new JSONObject());
        assertTrue(list.getJSONArray("unsubList").toString().contains(title));
    }
}
