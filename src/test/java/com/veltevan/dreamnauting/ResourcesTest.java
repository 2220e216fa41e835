/*
 * Checks that the build's resources work under Robolectric: a layout inflates with the app theme,
 * its loading bar starts hidden and the app name resolves.
 */
package com.veltevan.dreamnauting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The build's resources load: an app layout inflates under the manifest's theme. */
    @Test
    public void appLayoutInflatesUnderTheManifestTheme() {
        // get() without setup() gives an activity whose lifecycle has not run, so only its theme
        // and inflater are used here.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme);
        View root = activity.getLayoutInflater().inflate(R.layout.activity_welcome, null);
        ProgressBar loading = root.findViewById(R.id.loading);
        assertNotNull(loading);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("闹停", activity.getString(R.string.app_name));
    }
}
