/*
 * Checks under Robolectric that SplashActivity, once created, takes its requested orientation from
 * a resource integer, shows a first content view painted in the splash colour, and starts
 * LoveActivity with the launch intent's action, data and extras before finishing itself.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchSetsOrientationShowsSplashAndHandsTheIntentToLoveActivity() {
        // A VIEW action, a data URI and one extra, so that each of the three can be checked to
        // reach LoveActivity unchanged.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")).putExtra("push_id", "42");
        // Only create() is driven, so the hand-off and the finish are expected to happen by then,
        // with no start or resume.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).create();
        SplashActivity splash = controller.get();

        assertEquals(splash.getResources().getInteger(R.integer.screen_orientation), splash.getRequestedOrientation());
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The cast fails the test unless the first child of the content frame carries a plain
        // ColorDrawable background.
        ColorDrawable splashLayout = (ColorDrawable) content.getChildAt(0).getBackground();
        assertEquals(splash.getColor(R.color.splash_background), splashLayout.getColor());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("game://open"), started.getData());
        assertEquals("42", started.getStringExtra("push_id"));
        assertTrue(splash.isFinishing());
    }
}
