/*
 * Wraps View.postOnAnimation, available from API 16, to run a task on the next animation frame.
 */
package com.veltevan.dreamnauting.ui.widget;

import android.annotation.TargetApi;
import android.view.View;

/*
 * 16 and over case
 */
@TargetApi(16)
public class SDK16
{
    public static void postOnAnimation(View view, Runnable r)
    {
        view.postOnAnimation(r);
    }
}
