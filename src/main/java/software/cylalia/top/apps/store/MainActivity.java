/*
 * Hosts the start screen and the navigation drawer: onCreate sets up the toolbar, the drawer
 * toggle and a StartFragment, and then the drawer, the options menu and the search box open other
 * activities. Drawer choices set the shared title and navType fields, and openAppList then reads
 * both to build the list activity's arguments, so those fields must be set before the call. Each
 * list it opens pushes an entry onto the static backStack, which other code can reach. Analytics
 * start and stop are reported in onStart and onStop, and onCreate asks the application for its
 * tracker.
 */
package software.cylalia.top.apps.store;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Stack;

import software.cylalia.top.apps.store.fragment.StartFragment;
import software.cylalia.top.apps.store.util.ActivityRegistry;
import software.cylalia.top.apps.store.util.BackStackEntry;
import software.cylalia.top.apps.store.util.Utils;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so one stack is shared by every instance and every class that can reach it.
     * openAppList pushes to it, and nothing in this class pops it.
     */
    public static Stack<BackStackEntry> backStack = new Stack<BackStackEntry>();
    /**
     * Set in onCreate; onOptionsItemSelected uses it to open the drawer from the home button.
     */
    private DrawerLayout drawerLayout;
    /**
     * Maps a list type to a query string and always appends the page. categoryId is used only for
     * types 6 and 7. A type that matches no case keeps the bare base: type 5 with page 0 gives
     * list?&page=0, while type 1 with page 2 gives list?n=1&p=0&page=2.
     */
    public static String buildListUrl(int type, Long categoryId, int page) {
        String url = "list?";
        switch (type) {
            case 1:
                url = "list?n=1&p=0";
                break;
            case 3:
                url = "list?recommended=1";
                break;
            case 4:
                url = "list?t=1&l=100";
                break;
            case 6:
            case 7:
                url = "list?c=" + categoryId + "&p=0";
                break;
            case 8:
                url = "list?w=1";
                break;
            case 9:
                url = "list?p=1";
                break;
        }
        url += "&page=" + page;
        return url;
    }

    /**
     * Goes through Utils, so market links open here the same way they do in DetailFragment.
     */
    private void openLink(String url) {
        Utils.openMarketIntent(this, url);
    }

    /**
     * Pushes this activity's current extras before starting the list, on every call.
     */
    private void openAppList(String url, boolean allowScrolling) {
        // Records this class and its launch extras; getExtras returns null when the activity was
        // started without extras.
        backStack.push(new BackStackEntry(MainActivity.class, getIntent().getExtras()));

        Intent appIntent = new Intent(this, AppListActivity.class);
        // Reads the title and navType fields, so callers set both first; the third argument is
        // always 0L here.
        Bundle extras = AppListActivity.buildArguments(url, navType, 0L, title, allowScrolling);
        appIntent.putExtras(extras);
        startActivity(appIntent);
    }

    /**
     * target becomes the "type" extra; the drawer passes "App" or "Game".
     */
    private void openCategory(String target) {
        Intent categoryIntent = new Intent(this, CategoryActivity.class);
        Bundle extras = new Bundle();
        extras.putString("type", target);
        categoryIntent.putExtras(extras);
        startActivity(categoryIntent);
    }

    /**
     * Title for the next list screen, set by each drawer choice and by a search submit before
     * openAppList reads it.
     */
    private CharSequence title;
    /**
     * Last list type chosen in the drawer; pageUrl turns it into a query. A search does not change
     * it, so a search list receives the previous drawer type.
     */
    private int navType;

    /**
     * The category id is fixed at 0, so types 6 and 7 would give c=0. The drawer sends those types
     * to CategoryActivity instead of calling this.
     */
    private String pageUrl(int page) {
        return buildListUrl(navType, 0L, page);
    }

    private void openNews() {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        // Each list branch sets title and navType before openAppList, because openAppList and
        // pageUrl read those fields. The top entry uses type 5, which matches no case in
        // buildListUrl, so its URL carries only the page parameter.
        if (id == R.id.nav_new) {
            title = getString(R.string.title_section1);
            navType = 1;
            openAppList(pageUrl(0), true);
        } else if (id == R.id.nav_recommended) {
            title = getString(R.string.title_section7);
            navType = 3;
            openAppList(pageUrl(0), true);
        } else if (id == R.id.nav_top) {
            title = getString(R.string.title_section2);
            navType = 5;
            openAppList(pageUrl(0), true);
        } else if (id == R.id.nav_watchface) {
            title = getString(R.string.title_section5);
            navType = 8;
            openAppList(pageUrl(0), true);
        } else if (id == R.id.nav_promo) {
            title = getString(R.string.title_section6);
            navType = 9;
            openAppList(pageUrl(0), true);
        } else if (id == R.id.nav_trend) {
            title = getString(R.string.title_section9);
            navType = 4;
            openAppList(pageUrl(0), true);
        } else if (id == R.id.nav_news) {
            // The news and category branches also set the fields, but the activities they start do
            // not get them from here.
            title = getText(R.string.news_list_title);
            navType = 2;
            openNews();
        } else if (id == R.id.nav_app) {
            title = getText(R.string.title_choose_category);
            navType = 6;
            openCategory("App");
        } else if (id == R.id.nav_game) {
            title = getText(R.string.title_choose_category);
            navType = 7;
            openCategory("Game");
        }

        // The drawer closes after every selection, including ids that match no branch. Returning
        // true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Called when the search view closes, to restore the standard action bar mode with the up
     * arrow.
     */
    public void enableHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; the default back handling runs only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar must be made the action bar before the toggle binds to it, and syncState matches
     * the toggle icon to the drawer's current open or closed state.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        MainApplication application = (MainApplication) getApplication();
        // Called for its side effect: the first call creates the analytics tracker and caches it
        // in MainApplication.
        application.getTracker();

        // StartFragment fills the start_frag container; the refresh item replaces it the same way.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.start_frag, new StartFragment());
        transaction.commit();

        ActivityRegistry.register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // The search item's action view is a SearchView bound to this activity's searchable
        // configuration from the SearchManager.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Returning false lets the SearchView still clear and collapse itself after enableHomeUp
        // runs.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                enableHomeUp();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    title = getString(R.string.search);

                    openAppList("list?l=50&s=" + URLEncoder.encode(query, "UTF-8"), false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The home button opens the drawer instead of navigating up.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        if (id == R.id.action_refresh) {

            // A new StartFragment replaces the old instance in the same container.
            StartFragment fragment = new StartFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.start_frag, fragment);
            transaction.commit();

            return true;
        }
        if (id == R.id.action_submit) {

            Intent intent = new Intent(this, SubmitActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_rate) {

            // Opens the store listing for this app's own package.
            openLink("market://details?id=software.cylalia.top.apps.store");
            return true;
        }

        if (id == R.id.action_app_manager) {
            Intent intent = new Intent(this, AppManagerActivity.class);
            startActivity(intent);
            return true;
        }

        // The two follow items start a browser view and then fall through to super, unlike the
        // earlier items, which return true.
        if (id == R.id.action_follow_google) {
            Intent goProfile = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://plus.google.com/000000000000000000000/posts"));
            startActivity(goProfile);

        } else if (id == R.id.action_follow_fb) {
            Intent goProfile = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com//pages/Example-Page/000000000000000"));
            startActivity(goProfile);
        }

        return super.onOptionsItemSelected(item);
    }

    
    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported in pairs so Google Analytics can track this activity's
        // visible time.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
