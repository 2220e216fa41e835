package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Getui push SDK's PushManager: it is not rebuilt here, and nothing here pushes.
 * Calls are only logged. Pushes reach the app as the broadcast that PushReceiver handles.
 */
public class PushManager {

    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Log.d(TAG, "initialize " + context.getPackageName());
    }

    public boolean bindAlias(Context context, String alias) {
        Log.d(TAG, "bindAlias " + alias);
        return true;
    }

    public boolean unBindAlias(Context context, String alias) {
        Log.d(TAG, "unBindAlias " + alias);
        return true;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        Log.d(TAG, "feedback " + taskid + "/" + messageid + " " + actionid);
        return true;
    }
}
