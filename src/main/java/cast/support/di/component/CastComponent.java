package cast.support.di.component;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The cast part's hook into each screen: every activity attaches itself when it is created, so
 * cast callbacks reach the screen that is showing now.
 */
public class CastComponent {

    private WeakReference<Activity> attached = new WeakReference<>(null);

    public void attachTo(Activity activity) {
        attached = new WeakReference<>(activity);
    }

    /** The screen attached last, or null once it is gone. */
    public Activity getAttachedActivity() {
        return attached.get();
    }
}
