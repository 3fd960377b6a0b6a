/*
 * Checks MainActivity's start grid against the local catalog server: its sticky section headers,
 * the app cells with their status, the more links, header and cell taps, a failed download after
 * leaving, and the analytics tracker. Setup waits until the grid is visible and has laid-out
 * children, so every test reads a filled grid. The headers helper walks the laid-out children
 * once, collecting headers by name in grid order and writing each section's apps as title=status
 * into one string.
 */
package software.cylalia.top.apps.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import software.cylalia.top.apps.store.model.App;

/** The start page, its headers, its apps and the tracker, against the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class StartPageTest {

    private MainActivity activity;
    private StickyGridHeadersGridView grid;

    @Before
    public void openStartPage() throws Exception {
        TestCatalog.start();
        // The back stack is static and a header tap pushes onto it, so it is emptied first.
        MainActivity.backStack.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.gridview);
        TestCatalog.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
    }

    /** Section name to its header, in grid order, and the section's app titles with status. */
    private Map<String, View> headers(StringBuilder apps) {
        Map<String, View> headers = new LinkedHashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The test treats a non-null header at child i as the start of a section, beginning a
            // new segment of the apps string.
            View header = grid.getHeaderAt(i);
            if (header != null) {
                String name = ((TextView) header.findViewById(R.id.text_header)).getText().toString();
                headers.put(name, header);
                apps.append('|').append(name).append(':');
            }
            // Children without an app_name view are skipped, so only app cells add a title and
            // status.
            TextView title = grid.getChildAt(i).findViewById(R.id.app_name);
            if (title != null) {
                TextView status = grid.getChildAt(i).findViewById(R.id.app_status);
                apps.append(title.getText()).append('=').append(status.getText()).append(',');
            }
        }
        return headers;
    }

    @Test
    public void startPageShowsTheSectionsTheirAppsAndMoreWhereAListExists() {
        StringBuilder apps = new StringBuilder();
        Map<String, View> headers = headers(apps);

        // The LinkedHashMap keeps the order in which headers appeared, so this also checks the
        // section order.
        assertEquals("[Promoted, Recommended, New, Top]", headers.keySet().toString());
        assertTrue(apps.toString(), apps.toString().startsWith(
                "|Promoted:Stepwise=free,Orbit Face=$0.99,Moon Hop=$2.99,|Recommended:Stepwise=free,"));
        // Promoted has no list of its own, so its more link stays hidden, while the other three
        // sections show one.
        assertEquals(View.GONE, headers.get("Promoted").findViewById(R.id.more_header).getVisibility());
        for (String listed : new String[]{"Recommended", "New", "Top"}) {
            assertEquals(listed, View.VISIBLE, headers.get(listed).findViewById(R.id.more_header).getVisibility());
        }
    }

    @Test
    public void headerOpensItsSectionListAndTappingAnAppOpensItsDetails() {
        View recommended = headers(new StringBuilder()).get("Recommended");
        // Position 1 is the second header, Recommended.
        grid.performHeaderClick(recommended, 1);

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("list?recommended=1&page=0", list.getStringExtra("url"));
        assertEquals("Recommended", list.getCharSequenceExtra("title").toString());
        // The header tap pushes MainActivity as the screen Up returns to.
        assertEquals(MainActivity.class, MainActivity.backStack.peek().getActivityClass());

        // Skips leading children without an app name, stopping at the first app cell, which is
        // Stepwise in Promoted.
        int first = 0;
        while (grid.getChildAt(first).findViewById(R.id.app_name) == null) first++;
        grid.performItemClick(grid.getChildAt(first), first, first);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Stepwise", ((App) detail.getSerializableExtra("app")).getTitle());
    }

    @Test
    public void leavingTheStartPageBeforeItsDownloadFailsShowsNothingAndDoesNotCrash() throws Exception {
        // Leaves MainActivity before its start page download runs, so its failure result reaches a
        // destroyed screen and must not show a toast.
        TestCatalog.leaveThenFailDownloads(Robolectric.buildActivity(MainActivity.class));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void trackerCarriesItsTrackingIdAndMainActivityReportsStartAndStop() {
        Tracker tracker = ((MainApplication) activity.getApplication()).getTracker();
        // The tracker is expected to hold the tracking id under the &tid parameter.
        assertEquals("UA-00000000-1", tracker.get("&tid"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs a second MainActivity through its whole lifecycle, so the tracker reports on start
        // and stop must complete without throwing.
        controller.pause().stop().destroy();
    }
}
