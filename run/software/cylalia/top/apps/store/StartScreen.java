/*
 * Starts the test catalog server and MainActivity against it, waits until the start screen's grid
 * is visible and has rows, and prints the title and every laid-out row. The very tall screen
 * qualifier lets many rows become children of the grid, and only children are printed. A header
 * line gets "[more]" when its more_header is visible. Each app row prints its name and status.
 */
package software.cylalia.top.apps.store;

import android.view.View;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the program: the catalog stand-in on 127.0.0.1, then MainActivity under Robolectric
 * pointed at it, and prints what the start screen shows. Run: mvn -q test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class StartScreen {

    @Test
    public void run() throws Exception {
        System.out.println("Catalog stand-in on 127.0.0.1:" + TestCatalog.start().port());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.gridview);
        TestCatalog.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);

        System.out.println(activity.getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only positions that have a header print a "==" line.
            View header = grid.getHeaderAt(i);
            if (header != null) {
                boolean more = header.findViewById(R.id.more_header).getVisibility() == View.VISIBLE;
                System.out.println("== " + ((TextView) header.findViewById(R.id.text_header)).getText()
                        + (more ? "  [more]" : ""));
            }
            // Children without an app_name view are not app rows and are skipped.
            TextView title = grid.getChildAt(i).findViewById(R.id.app_name);
            if (title != null) {
                TextView status = grid.getChildAt(i).findViewById(R.id.app_status);
                System.out.println("   " + title.getText() + " - " + status.getText());
            }
        }
    }
}
