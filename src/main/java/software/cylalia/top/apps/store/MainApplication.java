/*
 * Keeps one Google Analytics tracker for the whole app, created from the global_tracker XML
 * configuration the first time it is asked for.
 */
package software.cylalia.top.apps.store;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MainApplication extends Application {

    private Tracker tracker;

    /**
     * synchronized, so concurrent first calls create only one tracker; later calls return the
     * cached one.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return this.tracker;
    }
}
