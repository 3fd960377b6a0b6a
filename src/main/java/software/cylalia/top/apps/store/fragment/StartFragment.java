/*
 * Shows a start page of app categories in a grid with section headers. onCreateView configures the
 * shared image loader, the adapter and the click listeners, shows a loading screen and starts
 * DownloadTask. DownloadTask fetches a JSON array of categories off the UI thread, parses each
 * into an AppsContainer of App objects and hands the list to AppGridAdapter on the UI thread. The
 * adapter flattens all categories into one list of apps and maps each app back to its category, so
 * header ids and header views come from the category of the app at a position. Tapping an app
 * opens its details; tapping a header whose key maps to an API section opens the full list for
 * that section.
 */
package software.cylalia.top.apps.store.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.cylalia.top.apps.store.AppListActivity;
import software.cylalia.top.apps.store.DetailActivity;
import software.cylalia.top.apps.store.MainActivity;
import software.cylalia.top.apps.store.R;
import software.cylalia.top.apps.store.model.App;
import software.cylalia.top.apps.store.util.BackStackEntry;
import software.cylalia.top.apps.store.util.Constants;

public class StartFragment extends Fragment implements StickyGridHeadersGridView.OnHeaderClickListener
{
    private View mView;

    private StickyGridHeadersGridView mGridView;
    private AppGridAdapter mAdapter;

    private DownloadTask mRefreshTask;

    private Activity mActivity;

    private DisplayImageOptions mDisplayImageOptions;

    private ImageLoader mImageLoader;

    private RelativeLayout mLoadingScreen;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        mView = inflater.inflate( R.layout.fragment_start, container, false );

        // Depends on mActivity, which onAttach sets before the view is created.
        File cacheDir = StorageUtils.getCacheDirectory ( mActivity );
        // ImageLoader is a process-wide singleton; this configures it with an unbounded disk cache
        // in the app cache directory and a 2 MB (2 * 1024 * 1024 bytes) LRU memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder ( mActivity.getApplicationContext ( ) )
                .diskCache ( new UnlimitedDiscCache ( cacheDir ) )
                .memoryCache ( new LruMemoryCache ( 2 * 1024 * 1024 ) )
                .memoryCacheSize ( 2 * 1024 * 1024 ).build ( );

        mImageLoader = ImageLoader.getInstance ( );
        mImageLoader.init ( config );

        mDisplayImageOptions = new DisplayImageOptions.Builder ( ).showImageOnLoading ( R.drawable.placeholder )
                .showImageForEmptyUri ( R.drawable.placeholder ).showImageOnFail ( R.drawable.placeholder )
                .cacheInMemory ( true ).cacheOnDisk ( true ).build ( );

        mGridView = mView.findViewById ( R.id.gridview );
        // Headers scroll away with their rows instead of pinning to the top.
        mGridView.setAreHeadersSticky ( false );

        mAdapter = new AppGridAdapter ( mActivity );
        mGridView.setAdapter ( mAdapter );

        mGridView.setOnItemClickListener ( new AdapterView.OnItemClickListener ( )
        {
            @Override
            public void onItemClick( AdapterView< ? > parent, View v, int position, long id )
            {
                // The position indexes the adapter's flattened list, so it spans every category;
                // the App goes into the Intent as an extra for DetailActivity.
                App selectedApp = ( App ) mAdapter.getItem ( position );

                Intent myIntent = new Intent ( mActivity, DetailActivity.class );
                myIntent.putExtra ( "app", selectedApp );

                mActivity.startActivity ( myIntent );
            }
        } );

        mGridView.setOnHeaderClickListener ( this );

        mLoadingScreen = mView.findViewById ( R.id.loadingScreen );

        // The loading screen stays up, with the grid hidden, until the first download that
        // succeeds; onPostExecute swaps them.
        mLoadingScreen.setVisibility ( View.VISIBLE );
        mGridView.setVisibility ( View.GONE );

        refreshApps ( );

        return mView;
    }

    /**
     * Triggers the download of the apps
     */
    private void refreshApps( )
    {
        // A task still pending or running is cancelled first, because the adapter's addAll appends
        // rather than replaces and two finished downloads would duplicate every app.
        if ( mRefreshTask != null && ( mRefreshTask.getStatus ( ) == AsyncTask.Status.PENDING || mRefreshTask.getStatus ( ) == AsyncTask.Status.RUNNING ) )
            mRefreshTask.cancel ( true );

        mRefreshTask = new DownloadTask ( );

        // The language code goes into the query, so for "en" the request is SERVICE_INTERFACE +
        // "getstartpage?lang=en".
        String lang = Locale.getDefault ( ).getLanguage ( );

        mRefreshTask.execute ( Constants.SERVICE_INTERFACE.concat ( "getstartpage?lang=".concat ( lang ) ) );
    }

    /**
     * Download the information to populate the grid.
     *
     */
    private class DownloadTask extends AsyncTask< String, String, List< AppsContainer > >
    {
        /**
         * Returns the parsed categories, or null on any failure: a non-200 status becomes an
         * IOException with the reason phrase, which the catch below handles like any network
         * error.
         */
        @Override
        protected List< AppsContainer > doInBackground( String... uri )
        {
            HttpClient httpclient = new DefaultHttpClient ( );
            List< AppsContainer > apps = null;

            try
            {
                HttpResponse response = httpclient.execute ( new HttpGet ( uri[ 0 ] ) );
                StatusLine statusLine = response.getStatusLine ( );

                if ( statusLine.getStatusCode ( ) == HttpStatus.SC_OK )
                {
                    // The whole body is buffered in memory, and toString decodes it with the
                    // platform default charset.
                    ByteArrayOutputStream out = new ByteArrayOutputStream ( );
                    response.getEntity ( ).writeTo ( out );
                    out.close ( );

                    apps = new LinkedList< AppsContainer > ( );
                    // Expects an array of objects, each with string "key" and "name", an int
                    // "order" and an "apps" array of app objects.
                    JSONArray jsonArray = new JSONArray ( out.toString ( ) );

                    for ( int i = 0; i < jsonArray.length ( ); i++ )
                    {
                        JSONObject jsonObjCat = jsonArray.getJSONObject ( i );

                        String key = jsonObjCat.getString ( "key" );
                        String name = jsonObjCat.getString ( "name" );
                        // The order later becomes the header id that groups this category's apps
                        // in the grid.
                        int order = jsonObjCat.getInt ( "order" );

                        JSONArray jsonAppArray = jsonObjCat.getJSONArray ( "apps" );

                        List< App > appsList = new LinkedList< App > ( );

                        for ( int j = 0; j < jsonAppArray.length ( ); j++ )
                        {
                            appsList.add ( App.fromJson ( jsonAppArray.getJSONObject ( j ) ) );
                        }

                        apps.add ( new AppsContainer ( key, name, order, appsList ) );
                    }
                }
                else
                {
                    // The content stream is closed so the connection is released before the error
                    // is thrown.
                    response.getEntity ( ).getContent ( ).close ( );
                    throw new IOException ( statusLine.getReasonPhrase ( ) );
                }
            }
            catch ( ClientProtocolException e )
            {
                e.printStackTrace ( );
            }
            catch ( IOException e )
            {
                e.printStackTrace ( );
            }
            catch ( JSONException e )
            {
                e.printStackTrace ( );
                // Drops any categories parsed before the malformed entry, so a partial page is
                // never shown.
                apps = null;
            }

            // Runs after success and after each caught exception, so the connection manager is
            // shut down on those paths.
            httpclient.getConnectionManager ( ).shutdown ( );
            return apps;
        }

        @Override
        protected void onPostExecute( List< AppsContainer > apps )
        {
            super.onPostExecute ( apps );
            // Null means the download or parsing failed; a toast reports it and the loading screen
            // stays visible.
            if ( apps == null )
            {
                Toast.makeText ( mActivity, getText ( R.string.connection_error ), Toast.LENGTH_LONG ).show ( );
            }

            else
            {
                mAdapter.addAll ( apps );
                mAdapter.notifyDataSetChanged ( );

                if ( mLoadingScreen != null && mGridView != null )
                {
                    // Only the first successful load swaps the loading screen for the grid; later
                    // loads just add data.
                    if ( mLoadingScreen.getVisibility ( ) == View.VISIBLE )
                    {
                        mLoadingScreen.setVisibility ( View.GONE );
                        mGridView.setVisibility ( View.VISIBLE );
                    }
                }
            }
        }
    }

    @Override
    public void onAttach( Activity activity )
    {
        // Stored before anything else so onCreateView, the listeners and the task callbacks can
        // use the activity.
        this.mActivity = activity;
        super.onAttach ( activity );
    }

    @Override
    public void onDestroyView( )
    {
        // Once a task is cancelled, AsyncTask skips onPostExecute, so a late result never touches
        // the destroyed views.
        if ( mRefreshTask != null )
            mRefreshTask.cancel ( true );
        super.onDestroyView ( );
    }

    /**
     * One category from the start page: key selects the API section, name is the header text,
     * order is the header id, and apps are its entries.
     */
    private class AppsContainer
    {

        public AppsContainer( String key, String name, int order, List< App > apps )
        {
            this.key = key;
            this.name = name;
            this.order = order;
            this.apps = apps;
        }

        public String key;
        public String name;
        public int order;
        public List< App > apps;
    }

    /**
     * The grid adapter that backs the items and the sticky headers. apps holds every category's
     * apps in download order, and appToCat maps each App to its category through App's equals and
     * hashCode, so an App equal to one already mapped is reassigned to the later category.
     */
    private class AppGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter
    {

        private Activity context;
        private ArrayList< App > apps;
        private HashMap< App, AppsContainer > appToCat;

        public AppGridAdapter( Activity context )
        {
            this.context = context;
            this.apps = new ArrayList< App > ( );
            this.appToCat = new HashMap< App, AppsContainer > ( );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
            View view = inflater.inflate ( R.layout.app_card, parent, false );

            App app = apps.get ( position );

            TextView appName = view.findViewById ( R.id.app_name );
            appName.setText ( app.getTitle ( ) );

            TextView statusLine = view.findViewById ( R.id.app_status );

            // A price of exactly 0 shows the free label; any other price is formatted as currency
            // for the default locale, e.g. 1.99 as "$1.99" under a US locale.
            if ( app.getPrice ( ) == 0 )
                statusLine.setText ( getText ( R.string.text_free ) );
            else
            {
                NumberFormat defaultFormat = NumberFormat.getCurrencyInstance ( );
                statusLine.setText ( defaultFormat.format ( app.getPrice ( ) ) );
            }

            RatingBar ratingBar = view.findViewById ( R.id.app_rating );
            ratingBar.setRating ( app.getScore ( ).floatValue ( ) );

            ImageView imageView = view.findViewById ( R.id.app_icon );

            // The icon URL is SERVICE_IMAGES_BIG + packageName + ".png"; the placeholder shows
            // while it loads, on failure or for an empty URI.
            mImageLoader.displayImage ( Constants.SERVICE_IMAGES_BIG +
                    String.format ( "%s.png", app.getPackageName ( ) ), imageView,
                    mDisplayImageOptions );

            return view;
        }

        /**
         * Appends each category's apps in turn, so a category's apps stay next to each other. With
         * two categories of 3 and 2 apps, positions 0 to 2 map to the first and 3 to 4 to the
         * second.
         */
        public void addAll( List< AppsContainer > newApps )
        {
            for ( int i = 0; i < newApps.size ( ); i++ )
            {
                AppsContainer ac = newApps.get ( i );
                for ( int j = 0; j < ac.apps.size ( ); j++ )
                    appToCat.put ( ac.apps.get ( j ), ac );

                apps.addAll ( ac.apps );
            }
            notifyDataSetChanged ( );
        }

        @Override
        public int getCount( )
        {
            return apps.size ( );
        }

        @Override
        public Object getItem( int position )
        {
            return apps.get ( position );
        }

        /**
         * Goes from position to App to category through appToCat; the header methods below depend
         * on this mapping.
         */
        public AppsContainer getAppsContainer( int position )
        {
            App app = ( App ) getItem ( position );
            return appToCat.get ( app );
        }

        @Override
        public long getItemId( int position )
        {
            return position;
        }

        /**
         * The category's order is the header id; the grid library uses it to group positions under
         * headers.
         */
        @Override
        public long getHeaderId( int position )
        {
            AppsContainer cat = getAppsContainer ( position );
            return cat.order;
        }

        @Override
        public View getHeaderView( int position, View convertView, ViewGroup parent )
        {
            AppsContainer cat = getAppsContainer ( position );
            HeaderViewHolder holder;

            // A new header view gets a holder whose views are looked up once and kept in the
            // view's tag; a recycled view reuses that holder.
            if ( convertView == null )
            {
                LayoutInflater inflater = ( LayoutInflater ) context.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
                convertView = inflater.inflate ( R.layout.app_header, parent, false );
                holder = new HeaderViewHolder ( );
                holder.textView = convertView.findViewById ( R.id.text_header );
                holder.moreView = convertView.findViewById ( R.id.more_header );

                convertView.setTag ( holder );
            }
            else
                holder = ( HeaderViewHolder ) convertView.getTag ( );

			// Rebinding the category on every call lets onHeaderClick read the right category from
			// the header's tag, even from a recycled view.
			holder.appsContainer = cat;

            holder.textView.setText ( cat.name );

            // The "more" link shows only for keys that map to an API section.
            if ( getApiSection ( cat.key ) == -1 )
                holder.moreView.setVisibility ( View.GONE );
            else
                holder.moreView.setVisibility ( View.VISIBLE );

            return convertView;
        }
    }

    /**
     * Gets the API Section that corresponds to the key.
     */
    private int getApiSection( String key )
    {
        // Starts at -1, which also covers "promoted" and any key not listed. Examples: "new" gives
        // 1, "recommended" 3 and "top" 5.
        int section = -1;

        switch ( key )
        {
            case "promoted":
                section = -1;
                break;

            case "recommended":
                section = 3;
                break;

            case "new":
                section = 1;
                break;

            case "top":
                section = 5;
                break;
        }

        return section;
    }

    @Override
    public void onHeaderClick( AdapterView< ? > parent, View view, long id )
    {
        // The header view's tag is the HeaderViewHolder set in getHeaderView, and its category is
        // the one last bound there.
        HeaderViewHolder holder = ( HeaderViewHolder ) view.getTag ( );
        AppsContainer ac = holder.appsContainer;
        int section = getApiSection ( ac.key );

        if ( section != -1 )
        {
            String command = MainActivity.buildListUrl ( section, 0L, 0 );

            // The current activity class and extras are pushed onto the shared back stack before
            // the list screen starts.
            MainActivity.backStack.push ( new BackStackEntry (
                    mActivity.getClass ( ), mActivity.getIntent ( ).getExtras ( ) ) );

            Intent intent = new Intent ( mActivity, AppListActivity.class );
            // The list screen receives the built command, the section and the category name.
            intent.putExtras ( AppListActivity.buildArguments ( command, section, 0L, ac.name, true ) );

            startActivity ( intent );
        }
    }

    /**
     * Caches a header's views and the category it currently shows, so the click handler can find
     * that category.
     */
    protected class HeaderViewHolder
    {
        public TextView textView;
        public TextView moreView;
        public AppsContainer appsContainer;
    }
}
