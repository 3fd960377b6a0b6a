package software.cylalia.top.apps.store.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * A screen to return to on Up: the activity that opened a list, with the extras it was started
 * with. Pushed onto MainActivity.backStack by each opener, popped by AppListActivity.
 */
public class BackStackEntry {

    private final Class<? extends Activity> activityClass;
    private final Bundle extras;

    public BackStackEntry(Class<? extends Activity> activityClass, Bundle extras) {
        this.activityClass = activityClass;
        this.extras = extras;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    /** May be null when the activity was started without extras. */
    public Bundle getExtras() {
        return extras;
    }
}
