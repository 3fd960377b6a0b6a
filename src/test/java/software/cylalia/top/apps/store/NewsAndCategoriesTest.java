/*
 * Opens the news and category screens from MainActivity's drawer against the local catalog server,
 * reads their rows by child position, taps them and follows the intents they start into detail and
 * list activities. A shadow of NavUtils replaces navigateUpTo so that the news detail's Up target
 * can be read back. Category taps are checked to push CategoryActivity with its type extra onto
 * MainActivity.backStack before AppListActivity is started with URL, nav type, category id and
 * title extras.
 */
package software.cylalia.top.apps.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import software.cylalia.top.apps.store.model.App;
import software.cylalia.top.apps.store.model.NewsItem;
import software.cylalia.top.apps.store.util.BackStackEntry;

/** News and categories from the drawer, against the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class NewsAndCategoriesTest {

    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        TestCatalog.start();
        // The back stack is static, and openCategory reads its top entry, so it must start empty.
        MainActivity.backStack.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a drawer entry and builds the activity it starts. */
    private Activity fromDrawer(int navId, Class<? extends Activity> expected) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(navId));
        Intent started = shadowOf(main).getNextStartedActivity();
        // The started intent is checked for its target, then built with its own extras, so the
        // screen sees what the drawer passed.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    private static ListView listOf(Activity activity) {
        // The news and category screens are expected to have a ListView as the only child of their
        // content view.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String line(View root, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(text.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        return text.toString();
    }

    /** Records where NavUtils sends Up; the framework's navigateUpTo leaves no trace here. */
    @Implements(NavUtils.class)
    public static class UpRecorder {
        /**
         * Shadow methods are static, so the captured intent lives in a static field; it is cleared
         * before the Up click so a value left by an earlier test cannot pass.
         */
        static Intent upIntent;

        @Implementation
        protected static void navigateUpTo(Activity source, Intent upIntent) {
            UpRecorder.upIntent = upIntent;
        }
    }

    @Test
    @Config(shadows = UpRecorder.class)
    public void newsListOpensAnItemWhoseDetailShowsItAndUpReturnsToTheList() throws Exception {
        Activity news = fromDrawer(R.id.nav_news, NewsActivity.class);
        ListView list = listOf(news);
        // The news feed holds three items, and all are laid out on the tall screen.
        TestCatalog.waitFor(() -> list.getChildCount() == 3);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            rows.append(line(list.getChildAt(i), R.id.news_item_title, R.id.news_item_subtitle, R.id.news_item_time)).append(";");
        }
        assertEquals("Winter picks|Ten apps for cold mornings|2026-11-30 10:00;"
                + "Faster search|Find apps by developer name|2026-11-18 16:30;"
                + "Watch face week|New faces every day|2026-11-02 09:15;", rows.toString());

        // Position 1 is the second row, whose item is expected to be Faster search.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Faster search", ((NewsItem) open.getSerializableExtra("news")).getTitle());

        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        View shown = detail.findViewById(R.id.detail_layout);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Faster search|Find apps by developer name|2026-11-18 16:30", 
                line(shown, R.id.news_title, R.id.news_subtitle, R.id.news_insertTime));
        assertTrue(line(shown, R.id.news_content).startsWith("Search now also looks at developer names"));
        // Drawables are compared by the resource they were created from, because two inflated
        // drawables are never the same object.
        assertEquals(R.drawable.placeholder,
                shadowOf(shown.findViewById(R.id.news_image).getBackground()).getCreatedFromResId());

        // Tests the home-as-up bit of the action bar's display options.
        assertTrue("Up shown", (detail.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        UpRecorder.upIntent = null;
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(NewsActivity.class.getName(), UpRecorder.upIntent.getComponent().getClassName());
    }

    /** Checks the categories a drawer entry lists, taps one; returns the list intent. */
    private Intent openCategory(int navId, String type, String names, int pos) throws Exception {
        Activity categories = fromDrawer(navId, CategoryActivity.class);
        ListView list = listOf(categories);
        // The expected names are split on comma and space, so a name may contain an ampersand but
        // not that separator.
        int count = names.split(", ").length;
        TestCatalog.waitFor(() -> list.getChildCount() == count);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < count; i++) shown.append(i > 0 ? ", " : "").append(((TextView) list.getChildAt(i)).getText());
        assertEquals(names, shown.toString());

        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        // The tap must push CategoryActivity with the extras it was started with before opening
        // the list.
        BackStackEntry entry = MainActivity.backStack.peek();
        assertEquals(CategoryActivity.class, entry.getActivityClass());
        assertEquals(type, entry.getExtras().getString("type"));
        Intent open = shadowOf(categories).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void appAndGameCategoriesOpenTheAppListOfTheTappedCategory() throws Exception {
        // Position 3 of the App categories is Watch Faces, whose id is 4.
        Intent faces = openCategory(R.id.nav_app, "App", "Tools, Health & Fitness, Productivity, Watch Faces", 3);
        assertEquals("list?c=4&p=0&page=0", faces.getStringExtra("url"));
        // Nav type 6 is the app category type, which buildListUrl turns into the c parameter.
        assertEquals(6, faces.getIntExtra("navType", -1));
        assertEquals(4L, faces.getLongExtra("category", -1));  // later pages stay in this category
        assertEquals("Watch Faces", faces.getCharSequenceExtra("title").toString());
        AppListActivity apps = Robolectric.buildActivity(AppListActivity.class, faces).setup().get();
        ListView appList = apps.findViewById(R.id.listView_app);
        TestCatalog.waitFor(() -> appList.getAdapter().getCount() == 3);
        StringBuilder titles = new StringBuilder();
        // Titles are read from the adapter, so rows need not all be laid out.
        for (int i = 0; i < 3; i++) titles.append(((App) appList.getAdapter().getItem(i)).getTitle()).append(';');
        assertEquals("Orbit Face;Retro Segments Face;Ink Dial;", titles.toString());

        Intent puzzle = openCategory(R.id.nav_game, "Game", "Puzzle, Arcade", 0);
        assertEquals("list?c=10&p=0&page=0", puzzle.getStringExtra("url"));
        // Game categories use nav type 7 with the same URL form, here Puzzle with id 10.
        assertEquals(7, puzzle.getIntExtra("navType", -1));
    }
}
