package software.cylalia.top.apps.store.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screens that can be returned to. Activities register themselves in onCreate; a screen going
 * back asks for a live instance of a class, so that it returns to that instance instead of
 * starting a second one. References are weak, so registering keeps no activity alive.
 */
public final class ActivityRegistry {

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityRegistry() {
    }

    public static synchronized void register(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /** The newest registered instance of the class that is neither finishing nor destroyed. */
    public static synchronized Activity findAlive(Class<? extends Activity> activityClass) {
        Activity found = null;
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            if (activity == null || activity.isDestroyed()) {
                it.remove();
            } else if (activity.getClass() == activityClass && !activity.isFinishing()) {
                found = activity;
            }
        }
        return found;
    }
}
