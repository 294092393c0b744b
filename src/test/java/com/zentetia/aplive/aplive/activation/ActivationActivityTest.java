package com.zentetia.aplive.aplive.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    /** Starts the app from its launcher entry, as the home screen does. */
    @Test
    public void launcherChecksLicenceAndStopsWithoutServer() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(ActivationActivity.class.getName(), info.activityInfo.name);

        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, launch).setup().get();
        assertEquals("Validating License", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog alert = null;
        for (int i = 0; i < 200 && alert == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest.isShowing() && !(latest instanceof android.app.ProgressDialog)) {
                alert = (AlertDialog) latest;
            }
        }
        assertEquals("Failed to connect to the server.", shadowOf(alert).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
