package com.veltevan.dreamnauting.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

/** Test data through the server replacement (a signed-in member, events, feeds), and list rows by their text. */
final class EventsData {
    private EventsData() {
    }

    /** Calls the server as the current user; answers the reply's data. */
    static JSONObject post(String api, JSONObject data) throws Exception {
        JSONObject reply = Accounts.call(api, data);
        return reply.has("data") ? reply.getJSONObject("data") : new JSONObject();
    }

    /** A new member, signed in on this device; answers its uin. */
    static int signIn(String nick) throws Exception {
        Accounts.signUp(nick);
        return Accounts.logIn().uin;
    }

    static int event(String title) throws Exception {
        return post("api.EventService.publish", new JSONObject().put("title", title).put("time", "每天07:30")
                .put("content", title + "的内容").put("contact", "qq 123")).getInt("event_id");
    }

    static int feed(int eventId, String content) throws Exception {
        return post("api.FeedsService.publish", new JSONObject().put("event_id", eventId).put("content", content))
                .getInt("feed_id");
    }

    /** The row (built through the list's adapter, as the list would) whose text view textId reads text, or null. */
    static View row(ListView list, int textId, String text) {
        int p = position(list, textId, text);
        return p < 0 ? null : list.getAdapter().getView(p, null, list);
    }

    /** The position (header included) of that row, or -1. */
    static int position(ListView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return i;
            }
        }
        return -1;
    }
}
