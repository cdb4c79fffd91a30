package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test (the default test run leaves it out): starts the app under
 * Robolectric as the launcher would, and prints each activity that comes on screen with the texts
 * that it shows. In a screen of fragments (the debugging suite) it taps each button and list row,
 * two screens deep, prints what that shows, and goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int DEPTH = 2;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                System.out.println("on screen: " + activity.getClass().getSimpleName());
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        // The device's id, which Robolectric's device lacks (the consent's debug geography reads it).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Set<String> shown = new HashSet<>();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            if (intent.getComponent() != null && shown.add(intent.toUri(0))) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle(10);
                printTexts(activity.getWindow().getDecorView(), "  ");
                if (activity instanceof FragmentActivity) {
                    explore((FragmentActivity) activity, 1);
                }
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Taps each target of the screen in turn: prints what it opens, then goes back. */
    private static void explore(FragmentActivity activity, int depth) throws InterruptedException {
        String indent = "  ".repeat(depth + 1);
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        // A tap that closes the screen (a save) ends its round.
        for (int i = 0; i < targets(activity).size() && activity.getSupportFragmentManager().getBackStackEntryCount() == screens; i++) {
            View target = targets(activity).get(i);
            System.out.println(indent.substring(2) + "tap: " + firstText(target));
            if (target.hasOnClickListeners()) {
                target.performClick();
            } else {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            }
            settle(2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                printTexts(dialog.getWindow().getDecorView(), indent);
                dialog.dismiss();
            } else if (activity.getSupportFragmentManager().getBackStackEntryCount() > screens) {
                printTexts(activity.getWindow().getDecorView(), indent);
                if (depth < DEPTH) {
                    explore(activity, depth + 1);
                }
                activity.onBackPressed();
                settle(2);
            }
        }
    }

    /** The visible buttons and list rows of the screen's content that a tap does something with. */
    private static List<View> targets(Activity activity) {
        List<View> targets = new ArrayList<>();
        collectTargets(activity.findViewById(android.R.id.content), targets);
        return targets;
    }

    private static void collectTargets(View view, List<View> targets) {
        if (!view.isShown() || !view.isEnabled()) {
            return;
        }
        if (view.hasOnClickListeners() || (view.getParent() instanceof AdapterView
                && ((AdapterView<?>) view.getParent()).getOnItemClickListener() != null)) {
            targets.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTargets(((ViewGroup) view).getChildAt(i), targets);
            }
        }
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    /** Prints each text that the screen shows. */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Lets the app run for some seconds of its time: background work, then what it posts back. */
    private static void settle(int seconds) throws InterruptedException {
        for (int second = 0; second < seconds; second++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
