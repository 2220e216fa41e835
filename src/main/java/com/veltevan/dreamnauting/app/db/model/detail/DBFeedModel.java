/*
 * Feed row pairing raw jsonContent with a FeedModel object and a DBReplyModel list that starts
 * empty.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import java.util.ArrayList;
import java.util.List;

public class DBFeedModel {
    public int feedid;
    public int userid;
    public int uin;
    public int fuin;
    public String jsonContent = "";
    public FeedModel mFeedModel;
    public List<DBReplyModel> reply_list = new ArrayList<>();
}
