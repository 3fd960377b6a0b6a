package software.cylalia.top.apps.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import software.cylalia.top.apps.store.fragment.AppListFragment;
import software.cylalia.top.apps.store.util.ActivityRegistry;
import software.cylalia.top.apps.store.util.BackStackEntry;

/**
 * Shows one list of apps (a section, a category or search results) in AppListFragment. Up returns
 * to the screen that opened it, taken from MainActivity.backStack.
 */
public class AppListActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_NAV_TYPE = "navType";
    private static final String EXTRA_CATEGORY = "category";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ALLOW_SCROLLING = "allowScrolling";

    /**
     * The extras that start this activity. allowScrolling tells whether the list loads further
     * pages as it is scrolled.
     */
    public static Bundle buildArguments(String url, int navType, Long category, CharSequence title, boolean allowScrolling) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_URL, url);
        extras.putInt(EXTRA_NAV_TYPE, navType);
        if (category != null) extras.putLong(EXTRA_CATEGORY, category);
        extras.putCharSequence(EXTRA_TITLE, title);
        extras.putBoolean(EXTRA_ALLOW_SCROLLING, allowScrolling);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        Bundle extras = getIntent().getExtras();
        setTitle(extras.getCharSequence(EXTRA_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            AppListFragment fragment = AppListFragment.newInstance(extras.getString(EXTRA_URL),
                    extras.getInt(EXTRA_NAV_TYPE), extras.getLong(EXTRA_CATEGORY),
                    extras.getBoolean(EXTRA_ALLOW_SCROLLING));
            getSupportFragmentManager().beginTransaction().add(R.id.app_list_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns to the live opener when it is still there, else starts it again with the
            // extras it had.
            if (!MainActivity.backStack.isEmpty()) {
                BackStackEntry entry = MainActivity.backStack.pop();
                Activity opener = ActivityRegistry.findAlive(entry.getActivityClass());
                if (opener == null) {
                    Intent intent = new Intent(this, entry.getActivityClass());
                    if (entry.getExtras() != null) intent.putExtras(entry.getExtras());
                    startActivity(intent);
                }
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
