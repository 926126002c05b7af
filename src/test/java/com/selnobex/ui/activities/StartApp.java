package com.selnobex.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command (not a test of its own: surefire runs it only when named with -Dtest=StartApp).
 * Robolectric boots the application named in the manifest; this launches the manifest's MAIN/LAUNCHER
 * activity through its lifecycle, runs the main looper past each hand-off to the next activity, and prints
 * which activity shows and the text of its visible views. -Dstarts=2 starts the app a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        int starts = Integer.getInteger("starts", 1);
        for (int i = 1; i <= starts; i++) {
            System.out.println("--- start " + i);
            Activity shown = launch(app);
            System.out.println("showing: " + shown.getClass().getName());
            print(shown.getWindow().getDecorView(), "  ");
        }
    }

    private static Activity launch(Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
        }
        Intent intent = new Intent(main).setClassName(app, launchers.get(0).activityInfo.name);
        Activity activity = null;
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            activity = build(intent).get();
            System.out.println("started: " + activity.getClass().getName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            if (intent == null && !activity.isFinishing()) {
                break;
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
