/*
 * Shows a scrolling list of store apps downloaded page by page from a remote service, and opens an
 * app's details either in a detail fragment on the same screen or in a separate activity.
 * onCreateView reads the arguments, sets up the shared image loader and starts the first download
 * through showApps. The endless scroll listener calls showApps again for each later page without
 * clearing the list. Only the latest download is kept in mRefreshTask, and starting a new one
 * cancels a pending or running one. Its onPostExecute appends the results to the adapter and swaps
 * the loading screen for the list.
 */
package software.cylalia.top.apps.store.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import software.cylalia.top.apps.store.DetailActivity;
import software.cylalia.top.apps.store.EndlessScrollListener;
import software.cylalia.top.apps.store.MainActivity;
import software.cylalia.top.apps.store.R;
import software.cylalia.top.apps.store.model.App;
import software.cylalia.top.apps.store.util.AppListDownloadTask;
import software.cylalia.top.apps.store.util.Constants;
import software.cylalia.top.apps.store.util.Utils;

public class AppListFragment extends Fragment implements AdapterView.OnItemClickListener{

    private static final String TAG = AppListFragment.class.getCanonicalName();

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_COMMAND = "command";
    private static final String ARG_SECTION = "section";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_ALLOWSCROLLING = "allowScrolling";

    private View mView;
    /**
     * Set in onAttach, which runs before onCreateView, so every later use of the activity relies
     * on that order.
     */
    private AppCompatActivity mActivity;

    /**
     * Replaced on each showApps call and cancelled in onDestroyView, so a finished download does
     * not update views that are gone.
     */
    private DownloadTask mRefreshTask;
    private StoreItemArrayAdapter mAdapter;

    /**
     * Section and category are kept so the scroll listener can build next-page requests without
     * the original command string.
     */
    private int mCurrentSection = 0;
    private Long mCurrentCategory;

    private ListView mListView;
    private RelativeLayout mLoadingScreen;
    private RelativeLayout mProgressBar;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Package names that getView checks to label rows as installed; showApps reloads the list
     * before each download.
     */
    private ArrayList<String> mInstalledApps;

    public static AppListFragment newInstance(String command, int section, Long category, boolean allowScrolling) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMMAND, command);
        args.putInt(ARG_SECTION, section);
        // A null category is simply left out, and Bundle.getLong then returns 0L, so onCreateView
        // sees category 0 rather than null.
        if(category != null) args.putLong(ARG_CATEGORY, category);
        args.putBoolean(ARG_ALLOWSCROLLING, allowScrolling);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_app_list, container, false);

        // Used only when the fragment has no arguments, in which case scrolling also stays on;
        // with arguments, a missing scrolling flag reads as false.
        String initialCommand = MainActivity.buildListUrl(1,0L,0);
        boolean allowScrolling = true;
        if (getArguments() != null) {
            initialCommand = getArguments().getString(ARG_COMMAND, initialCommand);
            mCurrentSection = getArguments().getInt(ARG_SECTION);
            mCurrentCategory = getArguments().getLong(ARG_CATEGORY);
            allowScrolling = getArguments().getBoolean(ARG_ALLOWSCROLLING);
        }

        Log.d(TAG, "Start AppList with command: '" + initialCommand + "', section: '" + mCurrentSection + "', category: '" + mCurrentCategory + "'");

        // The disk cache sits in the app cache directory with no size limit, and the memory LRU
        // cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes.
        File cacheDir = StorageUtils.getCacheDirectory(mActivity);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mActivity.getApplicationContext())
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
        // The placeholder drawable covers three cases: while loading, for an empty URI and after a
        // failed load.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        mListView = mView.findViewById(R.id.listView_app);
        mListView.setOnItemClickListener(this);
        mInstalledApps = Utils.getInstalledApps(mActivity);

        mProgressBar = mView.findViewById(R.id.progressBar);
        // Starting state: full loading screen shown, list and small progress bar hidden, until the
        // first onPostExecute reverses it.
        mProgressBar.setVisibility(View.GONE);
        mLoadingScreen = mView.findViewById(R.id.loadingScreen);
        mLoadingScreen.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        // The adapter must exist before showApps, because onPostExecute adds to mAdapter, and
        // initArrayAdapter needs mListView found above.
        initArrayAdapter(allowScrolling);

        showApps(initialCommand, true, allowScrolling);

        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        mActivity = (AppCompatActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        if (mRefreshTask != null) mRefreshTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as the adapter index, which holds because the list
        // has no header views.
        App app = mAdapter.getItem(position);
        showAppDetails(app);
    }

    private void showAppDetails(App app) {
        // Two-pane case: if the detail fragment is on screen and added, it is updated in place.
        // Otherwise DetailActivity is started with the app as an extra, so App must be
        // Serializable or Parcelable.
        DetailFragment df = (DetailFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.app_detail_frag);
        if (df != null && df.isAdded()) {
            df.showDetail(app);
        } else {
            Intent myIntent = new Intent(mActivity, DetailActivity.class);
            myIntent.putExtra("app", app);
            mActivity.startActivity(myIntent);
        }
    }

    private void showApps(String command, boolean clearList, boolean allowScrolling) {
        // Refreshed on every load, so apps installed since the last page show as installed in new
        // rows.
        mInstalledApps = Utils.getInstalledApps(mActivity);

        String lang = Locale.getDefault().getLanguage();
        // Adds the device language as a query parameter; for example, a German locale gives
        // "&lang=de".
        command = command.concat(String.format("&lang=%s", lang));
        Log.d(MainActivity.class.getSimpleName(), String.format("Executing command %s", command));

        // A new list (clearList true) uses the full loading screen and hides the small progress
        // bar. Paging (false) shows the progress bar while the list stays visible.
        if (mProgressBar != null) {
            if (!clearList) mProgressBar.setVisibility(View.VISIBLE);
            else mProgressBar.setVisibility(View.GONE);
        }
        if (clearList && mLoadingScreen != null && mListView != null) {
            mLoadingScreen.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        // An older request still in flight is cancelled so its results are not appended after the
        // new ones. A cancelled AsyncTask gets onCancelled instead of onPostExecute.
        if (mRefreshTask != null && (mRefreshTask.getStatus() == AsyncTask.Status.PENDING || mRefreshTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mRefreshTask.cancel(true);
        }
        // When clearing, a fresh empty adapter and scroll listener replace the current ones before
        // the download starts.
        if (clearList && mAdapter != null && mListView != null) initArrayAdapter(allowScrolling);
        mRefreshTask = new DownloadTask();
        // The request URL is the service base followed by the command with its language parameter.
        mRefreshTask.execute(Constants.SERVICE_INTERFACE.concat(command));
    }

    private void initArrayAdapter(final boolean allowScrolling) {
        // Empties the old adapter before it is dropped, so the list view never shows stale rows.
        if (mAdapter != null) mAdapter.clear();
        mAdapter = new StoreItemArrayAdapter(getActivity(), new ArrayList<App>());
        mListView.setAdapter(mAdapter);
        // A new listener comes with each adapter, and onLoadMore passes the page number it gets
        // into the next URL.
        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override public void onLoadMore(int page, int totalItemsCount) {
                Log.d(MainActivity.class.getSimpleName(), String.format("Load more offset: %d, totalItems: %d", page, totalItemsCount));
                // With scrolling off, onLoadMore only logs, so the list stays at the first page.
                // Later pages always use the stored section and category, not the initial command.
                if (allowScrolling) {
                    showApps(MainActivity.buildListUrl(mCurrentSection, mCurrentCategory, page), false, true);
                }
            }
        });
    }

    private class DownloadTask extends AppListDownloadTask {
        @Override
        protected void onPostExecute(List<App> result) {
            super.onPostExecute(result);

            // A null result means the download failed: a toast is shown and the adapter is left
            // unchanged, while the screens below are still reset.
            if (result == null)
                Toast.makeText(mActivity, getText(R.string.connection_error), Toast.LENGTH_LONG).show();
            if (mAdapter != null && result != null) {
                mAdapter.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
            // Only a clearing load shows the loading screen, so on later pages this check fails
            // and only the progress bar is hidden.
            if (mLoadingScreen != null && mListView != null && mLoadingScreen.getVisibility() == View.VISIBLE) {
                mLoadingScreen.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    private class StoreItemArrayAdapter extends ArrayAdapter<App> {
        private final Context context;
        /**
         * ArrayAdapter keeps this same list as its backing store, so the entries added by addAll
         * are the ones getView reads here.
         */
        private final ArrayList<App> values;

        public StoreItemArrayAdapter(Context context, ArrayList<App> values) {
            super(context, R.layout.list_item, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_item, parent, false);

            TextView title = rowView.findViewById(R.id.firstline);
            TextView description = rowView.findViewById(R.id.secondline);
            ImageView logo = rowView.findViewById(R.id.icon);

            final App app = values.get(position);
            title.setText(app.getTitle());
            String descriptionText = app.getDescription();
            // Long descriptions are cut to their first 100 characters; for example, a
            // 150-character text shows characters 0 to 99.
            if (descriptionText.length() > 100) descriptionText = descriptionText.substring(0,100);
            description.setText(descriptionText);

            TextView statusLine = rowView.findViewById(R.id.statusline);

            // A zero price shows the free label, and any other price is formatted in the default
            // locale's currency, e.g. 1.99 as "$1.99" in a US locale.
            if(app.getPrice().doubleValue() == 0.0) {
                statusLine.setText(getText(R.string.text_free));
            } else {
                NumberFormat defaultFormat = NumberFormat.getCurrencyInstance();
                statusLine.setText(defaultFormat.format(app.getPrice()));
            }
            // The installed label replaces the price text whatever the price.
            if (mInstalledApps.contains(app.getPackageName())) {
                statusLine.setText(getText(R.string.installed));
            }

            RatingBar ratingBar = rowView.findViewById(R.id.ratingBar);
            ratingBar.setRating(app.getScore().floatValue());

            final ImageView cardMenu = rowView.findViewById(R.id.cardMenu);

            // Item ids 0 and 1 match the items added in onCreateContextMenu below. Any other id
            // returns false, so the system keeps handling it.
            final MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean handled = true;
                    switch (item.getItemId()) {
                        case 0:
                            Utils.openMarketIntent(mActivity, String.format("market://details?id=%s", app.getPackageName()));
                            break;
                        case 1:
                            showAppDetails(app);
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    return handled;
                }
            };

            cardMenu.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.setHeaderTitle(app.getTitle());
                    menu.add(Menu.NONE, 0, Menu.NONE, getText(R.string.menu_open_play_store)).setOnMenuItemClickListener(menuListener);
                    menu.add(Menu.NONE, 1, Menu.NONE, getText(R.string.menu_view_details)).setOnMenuItemClickListener(menuListener);
                }
            });

            // A tap on the card menu icon opens the context menu, so no long press is needed.
            cardMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cardMenu.showContextMenu();
                }
            });

            // The icon URL is the image base followed by the package name and ".png"; for example,
            // package "a.b" loads SERVICE_IMAGES + "a.b.png".
            mImageLoader.displayImage(Constants.SERVICE_IMAGES+String.format("%s.png", app.getPackageName()), logo, mDisplayImageOptions);

            return rowView;
        }
    }
}
