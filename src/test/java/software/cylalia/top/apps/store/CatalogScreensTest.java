/*
 * Drives the store's screens under Robolectric against the local catalog server that TestCatalog
 * starts, checking what they show and which intents they start, then calls the list URL builder,
 * the endless scroll listener and the rate menu item directly. Each test begins with a freshly
 * set-up MainActivity and an emptied static back stack, and reads the server's received POSTs
 * through the shared posts list. Helpers build activities from intents, read text views and list
 * rows, and pump the main looper through TestCatalog.waitFor until background downloads have
 * delivered. The very tall screen qualifier keeps whole lists laid out, so rows can be read by
 * child index.
 */
package software.cylalia.top.apps.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import software.cylalia.top.apps.store.model.App;
import software.cylalia.top.apps.store.util.AppListDownloadTask;
import software.cylalia.top.apps.store.util.Constants;

/** Details, lists, search and the options menu against the catalog stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class CatalogScreensTest {

    private MainActivity main;
    /**
     * The server's own list of received POST requests, which keeps growing while tests run, so
     * tests check it with contains or from a remembered size onwards.
     */
    private List<String> posts;

    @Before
    public void openMainActivity() throws Exception {
        // Must run before anything reads Constants, because it sets the catalog.host property;
        // later calls reuse the running server and only grant the permissions again.
        posts = TestCatalog.start().posts();
        // backStack is static and outlives a test, so entries pushed by an earlier test would
        // change the size checks and where Up goes.
        MainActivity.backStack.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Registers the package with the shadow package manager, so the screens see the app as
     * installed: its detail button turns to Uninstall and its list row says installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The stand-in's top list, page 0: Orbit Face, Moon Hop, Stepwise, ... */
    private static App topApp(int index) throws Exception {
        // get() blocks the test thread until doInBackground has returned, so the result is the
        // parsed page itself and no main looper pass is needed.
        return new AppListDownloadTask().execute(Constants.SERVICE_INTERFACE + "list?&page=0").get().get(index);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static DetailActivity details(App app) {
        return start(DetailActivity.class, new Intent().putExtra("app", app));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Calls the activity's navigation listener directly instead of tapping the drawer; the result
     * is null when the item started nothing.
     */
    private Intent drawer(int itemId) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        return shadowOf(main).getNextStartedActivity();
    }

    private static ListView openList(Intent intent) throws Exception {
        ListView list = start(AppListActivity.class, intent).findViewById(R.id.listView_app);
        // A visible list with at least one child means the first page has arrived and been bound
        // to the adapter.
        TestCatalog.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    /** The title and status line of a row on screen. */
    private static String row(ListView list, int i) {
        // Child indexes match adapter positions only while the list is still scrolled to its top.
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.firstline)).getText() + "="
                + ((TextView) row.findViewById(R.id.statusline)).getText();
    }

    /** The row count once requests that should not come have had time to arrive. */
    private static int settledCount(ListView list) throws Exception {
        // Ten rounds of 50 ms sleep with a looper pass each leave about half a second for requests
        // that should not happen, so a count read afterwards would include any extra page they
        // added.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            TestCatalog.waitFor(() -> true);
        }
        return list.getAdapter().getCount();
    }

    // ---- details and screenshot ----

    @Test
    public void detailsShowTheAppAndInstallOrUninstallIt() throws Exception {
        App stepwise = topApp(2);
        DetailActivity detail = details(stepwise);
        // Stepwise is not installed in this test, so the button reads Install; joining the four
        // fields shows all of them when one differs.
        assertEquals("Stepwise|Bramblewick Studio|free|Install", text(detail, R.id.detail_title) + "|"
                + text(detail, R.id.detail_developer) + "|" + text(detail, R.id.detail_price) + "|"
                + text(detail, R.id.detail_install));
        // Ensures the next check covers more text than the 100 characters a list row shows of the
        // description.
        assertTrue(stepwise.getDescription().length() > 150);
        assertEquals(stepwise.getDescription(), text(detail, R.id.detail_description));

        detail.findViewById(R.id.detail_install).performClick();
        Intent market = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.wear.stepwise",
                market.getAction() + " " + market.getDataString());
        // The redirect report is sent in the background after the store page intent, so the test
        // waits for the POST rather than checking at once.
        TestCatalog.waitFor(() -> posts.contains("submitredirect?id=1"));

        // Installed before the detail screen is built, because the screen decides between Install
        // and Uninstall when it is created.
        install("com.example.wear.orbitface");
        DetailActivity installed = details(topApp(0));
        assertEquals("$0.99|Uninstall", text(installed, R.id.detail_price) + "|" + text(installed, R.id.detail_install));
        installed.findViewById(R.id.detail_install).performClick();
        Intent delete = shadowOf(installed).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.wear.orbitface",
                delete.getAction() + " " + delete.getDataString());
    }

    @Test
    public void screenshotTapOpensThePagerWithThatScreenshot() throws Exception {
        App stepwise = topApp(2);
        DetailActivity detail = details(stepwise);

        detail.findViewById(R.id.screenshot).performClick();
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(stepwise.getScreenshotUrl(), pager.getStringExtra("screenshot"));
        // Building the pager from the started intent checks that it sets up with that extra
        // without throwing.
        start(ImagePagerActivity.class, pager);
    }

    // ---- lists, Up, search ----

    @Test
    public void drawerListShowsRowsAndTheCardMenuOpensStorePageOrDetails() throws Exception {
        // Installing Moon Hop first makes its row show installed in place of its price.
        install("com.example.wear.moonhop");
        Intent intent = drawer(R.id.nav_top);
        // The URL is relative, and the empty filter before the ampersand is what buildListUrl
        // gives nav type 5, as the rules test below shows.
        assertEquals(AppListActivity.class.getName() + " list?&page=0",
                intent.getComponent().getClassName() + " " + intent.getStringExtra("url"));
        ListView list = openList(intent);

        assertEquals("Orbit Face=$0.99 Moon Hop=installed Stepwise=free",
                row(list, 0) + " " + row(list, 1) + " " + row(list, 2));
        // A row's second line holds the first 100 characters of the description.
        assertEquals(topApp(2).getDescription().substring(0, 100),
                ((TextView) list.getChildAt(2).findViewById(R.id.secondline)).getText().toString());

        // The rows' context is the AppListActivity, whose shadow records the intents the card menu
        // starts.
        Activity listActivity = (Activity) list.getContext();
        Intent[] opened = new Intent[2];
        for (int item = 0; item < 2; item++) {
            // The menu is opened afresh for each item, since choosing an item closes the dialog;
            // item 0 opens the store page and item 1 the details.
            list.getChildAt(2).findViewById(R.id.cardMenu).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
            opened[item] = shadowOf(listActivity).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.example.wear.stepwise", opened[0].getDataString());
        assertEquals(DetailActivity.class.getName(), opened[1].getComponent().getClassName());
        assertEquals("Stepwise", ((App) opened[1].getSerializableExtra("app")).getTitle());
    }

    @Test
    @Config(qualifiers = "w400dp-h260dp")
    public void scrollingToTheEndLoadsTheNextPageOnce() throws Exception {
        ListView list = openList(drawer(R.id.nav_top));
        // The first page holds ten apps, and no second page arrives without scrolling.
        assertEquals(10, settledCount(list));

        list.setSelection(9);
        TestCatalog.waitFor(() -> list.getAdapter().getCount() > 10);
        // Fourteen rows after settling mean the second page held four apps and reaching its end
        // appended nothing more.
        list.setSelection(13);
        assertEquals(14, settledCount(list));
    }

    @Test
    public void upReturnsToTheOpenerThroughTheBackStack() throws Exception {
        AppListActivity list = start(AppListActivity.class, drawer(R.id.nav_new));
        // Opening a list from the drawer pushes MainActivity's entry.
        assertEquals(1, MainActivity.backStack.size());

        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing() && MainActivity.backStack.isEmpty());
        // MainActivity is still alive, so Up pops the entry and finishes the list without starting
        // a new activity.
        assertNull("the live opener is returned to", shadowOf(list).getNextStartedActivity());

        AppListActivity orphan = start(AppListActivity.class, drawer(R.id.nav_new));
        // With the back stack empty there is no opener to return to, and Up only finishes the
        // list.
        MainActivity.backStack.clear();
        shadowOf(orphan).clickMenuItem(android.R.id.home);
        assertTrue(orphan.isFinishing());
        assertNull(shadowOf(orphan).getNextStartedActivity());
    }

    @Test
    public void leavingAListBeforeItsDownloadFailsShowsNothingAndDoesNotCrash() throws Exception {
        TestCatalog.leaveThenFailDownloads(Robolectric.buildActivity(AppListActivity.class, drawer(R.id.nav_new)));
        // The downloads fail only after the screen is destroyed, so their failure handling must
        // not show a toast for a screen that is gone.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void searchSubmitOpensTheResultsWithoutPaging() throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar menu is filled after a looper pass, so the search item does not exist until
        // the menu has items.
        TestCatalog.waitFor(() -> toolbar.getMenu().size() > 0);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query as if the user pressed search.
        search.setQuery("moon hop", true);

        Intent intent = shadowOf(main).getNextStartedActivity();
        // The space is encoded as a plus, and the search URL has a row limit and no page
        // parameter.
        assertEquals("list?l=50&s=moon+hop", intent.getStringExtra("url"));
        ListView list = openList(intent);
        // One row after settling shows the results are not paged further when the list is laid
        // out.
        assertEquals(1, settledCount(list));
        assertEquals("Moon Hop=$2.99", row(list, 0));
    }

    // ---- the options menu ----

    @Test
    public void menuRefreshesTheStartPageAndRateAndFollowOpenTheirPages() throws Exception {
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.start_frag);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // A single looper pass lets the refresh's fragment replacement commit before the fragment
        // is looked up again.
        TestCatalog.waitFor(() -> true);
        Fragment after = main.getSupportFragmentManager().findFragmentById(R.id.start_frag);
        assertNotSame(before, after);

        List<String> opened = new ArrayList<>();
        for (int item : new int[]{R.id.action_rate, R.id.action_follow_google, R.id.action_follow_fb}) {
            shadowOf(main).clickMenuItem(item);
            Intent view = shadowOf(main).getNextStartedActivity();
            opened.add(view.getAction() + " " + view.getDataString());
        }
        assertEquals("[android.intent.action.VIEW market://details?id=software.cylalia.top.apps.store, "
                + "android.intent.action.VIEW https://plus.google.com/000000000000000000000/posts, "
                + "android.intent.action.VIEW https://www.facebook.com//pages/Example-Page/000000000000000]",
                opened.toString());
    }

    @Test
    public void submitRefusesAnEmptyNameAndPostsAName() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_submit);
        SubmitActivity submit = start(SubmitActivity.class, shadowOf(main).getNextStartedActivity());
        TextView field = submit.findViewById(R.id.submit_package);
        // Only POSTs made after this point belong to this test's clicks.
        int sent = posts.size();

        submit.findViewById(R.id.submit_send).performClick();
        // An empty package name sets an error on the field and posts nothing.
        assertEquals("Enter a package name", String.valueOf(field.getError()));

        field.setText("com.example.wear.newface");
        submit.findViewById(R.id.submit_send).performClick();
        TestCatalog.waitFor(() -> text(submit, R.id.submit_result).equals("Thank you: the app was submitted"));
        // the tasks run one after another, so a POST for the empty field would come first
        assertEquals("[submit?packageName=com.example.wear.newface]", posts.subList(sent, posts.size()).toString());
    }

    // ---- rules ----

    @Test
    public void buildListUrlGivesEachNavTypeItsFiltersAndPageLast() {
        StringBuilder urls = new StringBuilder();
        // Category 0 is passed to every type here, and in each result the page comes last: type 1
        // yields new apps, 3 recommended, 4 t=1 with a limit of 100, 5 no filter, 8 w=1 and 9 p=1.
        for (int type : new int[]{1, 3, 4, 5, 8, 9}) urls.append(MainActivity.buildListUrl(type, 0L, 2)).append(' ');
        assertEquals("list?n=1&p=0&page=2 list?recommended=1&page=2 list?t=1&l=100&page=2 list?&page=2 "
                + "list?w=1&page=2 list?p=1&page=2 ", urls.toString());
        // Types 6 and 7 put the category id into the c parameter, for example category 12 and page
        // 3 giving c=12 and page=3.
        assertEquals("list?c=12&p=0&page=3", MainActivity.buildListUrl(6, 12L, 3));
        assertEquals("list?c=10&p=0&page=0", MainActivity.buildListUrl(7, 10L, 0));
    }

    @Test
    public void endlessScrollAsksOncePerPageAndStopsWhenAPageAddsNothing() {
        List<Integer> asked = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override public void onLoadMore(int page, int totalItemsCount) {
                asked.add(page);
            }
        };
        // first visible, visible count, total: far from the end, then near it twice, then a page
        // of 10 more rows, near the end twice, and an empty page
        int[][] scrolls = {{0, 0, 0}, {0, 4, 10}, {6, 4, 10}, {6, 4, 10}, {6, 4, 20}, {16, 4, 20}, {16, 4, 20}};
        // Tracing the rows: nothing is asked while the list is empty or far from its end, page 1
        // is asked on the first near-end scroll of 10, the repeat asks nothing, page 2 is asked
        // once the total has grown to 20, and the last repeat with an unchanged total asks
        // nothing.
        for (int[] at : scrolls) listener.onScroll(null, at[0], at[1], at[2]);
        assertEquals("[1, 2]", asked.toString());
    }

    @Test
    public void aStorePageThatCannotOpenShowsTheUnknownErrorToast() {
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the rate item's failure path records no started activity and shows
        // the unknown_error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }
}
