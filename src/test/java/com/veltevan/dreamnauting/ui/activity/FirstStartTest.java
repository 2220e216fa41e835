/*
 * Checks the first-start route under Robolectric. launch() starts the manifest's launcher
 * activity, lets the splash delay pass and answers the intent it started. The first launch leads
 * to the guide, NavigateActivity; the guide's start button opens RegistActivity and finishes the
 * guide; a later launch in the same application goes straight to RegistActivity. That last check
 * depends on the guide's click having been recorded.
 */
package com.veltevan.dreamnauting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.veltevan.dreamnauting.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** First start: splash → guide; the guide's button → registration; the next start skips the guide. */
    @Test
    public void firstStartShowsTheGuideOnce() throws Exception {
        assertEquals(NavigateActivity.class.getName(), launch().getComponent().getClassName());

        // The guide is built directly, so its button is tested apart from the splash.
        Activity guide = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        guide.findViewById(R.id.start_btn).performClick();
        assertEquals(RegistActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        assertEquals(RegistActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** Starts the manifest's launcher activity and lets the splash delay pass. */
    private Intent launch() throws Exception {
        // The launcher class comes from the package manager rather than being named here, so the
        // test follows whatever the manifest marks as launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        // Two seconds of looper time runs the splash's delayed task; getNextStartedActivity then
        // consumes the intent that task started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }
}
