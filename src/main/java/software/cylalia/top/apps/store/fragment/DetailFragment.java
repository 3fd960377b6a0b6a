/*
 * Fills a detail view with one App: showDetail sets up the shared image loader, writes the text
 * fields, loads the logo and screenshot, and makes the install button either uninstall the app or
 * open its store listing. It relies on onAttach having stored the host context and onCreateView
 * having inflated rootView. A null app swaps the detail layout for a placeholder. Opening the
 * store also sends a background POST to the service.
 */
package software.cylalia.top.apps.store.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import software.cylalia.top.apps.store.ImagePagerActivity;
import software.cylalia.top.apps.store.R;
import software.cylalia.top.apps.store.model.App;
import software.cylalia.top.apps.store.util.Constants;
import software.cylalia.top.apps.store.util.Utils;

public class DetailFragment extends Fragment {

    /**
     * Inflated in onCreateView; showDetail finds all of its views through it.
     */
    private View rootView;
    /**
     * Stored in onAttach; used for the cache directory, the loader setup, the installed-app lookup
     * and the intents.
     */
    private Context hostContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                      Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_detail, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }


    public void showDetail(final App app) {

        if (app == null) {
            rootView.findViewById(R.id.detail_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.detail_placeholder).setVisibility(View.VISIBLE);
            return;
        }
        //start loading image to view
        File cacheDir = StorageUtils.getCacheDirectory(hostContext);

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder( hostContext.getApplicationContext());
        configBuilder.diskCache(new UnlimitedDiscCache(cacheDir));
        configBuilder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        configBuilder.memoryCacheSize(2 * 1024 * 1024);

        ImageLoaderConfiguration config = configBuilder.build();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        // Loading, an empty URI and a failure all show the placeholder drawable, and images are
        // cached in memory and on disk.
        DisplayImageOptions displayOptions = new  DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Installed package names decide below whether the button installs or uninstalls.
        final ArrayList<String> installedPackages = Utils.getInstalledApps(hostContext);
        TextView textView = rootView.findViewById(R.id.detail_title);
        textView.setText(app.getTitle());
        textView = rootView.findViewById(R.id.detail_developer);
        textView.setText(app.getDeveloper());
        RatingBar ratingBar = rootView.findViewById(R.id.detail_score);
        // The score is converted to float for the rating bar.
        ratingBar.setRating(app.getScore().floatValue());
        textView = rootView.findViewById(R.id.detail_review);
        textView.setText(String.valueOf(app.getReviewCount()));
        textView = rootView.findViewById(R.id.detail_price);

        // A price of exactly 0 shows the free label; any other price is formatted in the default
        // locale's currency, e.g. 1.99 shows as $1.99 in a US locale.
        textView.setText(app.getPrice() == 0
                ? getString(R.string.text_free)
                : NumberFormat.getCurrencyInstance().format(app.getPrice()));

        textView = rootView.findViewById(R.id.detail_description);
        textView.setText(app.getDescription());

        ImageView logo = rootView.findViewById(R.id.detail_logo);
        // The logo URL is the big-image base plus the package name and .png, e.g. package a.b
        // gives SERVICE_IMAGES_BIG + "a.b.png".
        imageLoader.displayImage(Constants.SERVICE_IMAGES_BIG + String.format("%s.png", app.getPackageName()), logo, displayOptions);

        Log.println(Log.WARN, "Foo", app.getScreenshotUrl());
        final ImageView image = rootView.findViewById(R.id.screenshot);
        imageLoader.displayImage(app.getScreenshotUrl(), image, displayOptions);
        // Tapping the screenshot opens ImagePagerActivity with the same URL in the "screenshot"
        // extra.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostContext.getApplicationContext(), ImagePagerActivity.class);
                intent.putExtra("screenshot", app.getScreenshotUrl());
                startActivity(intent);
            }
        });

        TextView installButton = rootView.findViewById(R.id.detail_install);

        View.OnClickListener listener;

        // For an installed package the button asks the system to delete package:<name>; otherwise
        // it opens the store listing.
        if (installedPackages.contains(app.getPackageName())) {
            installButton.setText(getString(R.string.detail_uninstall));
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri packageUri = Uri.parse(String.format("package:%s", app.getPackageName()));
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    startActivity(uninstallIntent);
                }
            };
        } else {
            installButton.setText(getString(R.string.detail_install));
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For id 42 the path is submitredirect?id=42. The POST runs on its own thread
                    // because Android rejects network calls on the main thread. IO failures are
                    // ignored, and the store intent starts without waiting for the request.
                    final String url = String.format("submitredirect?id=%s", app.getId());
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DefaultHttpClient client = new DefaultHttpClient();
                                HttpPost httpPost = new HttpPost(Constants.SERVICE_INTERFACE + url);
                                client.execute(httpPost);
                                // Shutting down the connection manager releases the connections
                                // this one-off client opened.
                                client.getConnectionManager().shutdown();
                            } catch (IOException ignored) {

                            }
                        }
                    });
                    t.start();


                    Utils.openMarketIntent(getActivity(), String.format("market://details?id=%s", app.getPackageName()));
                }
            };
        }

        installButton.setOnClickListener(listener);

        // The placeholder is hidden only after every field is set, the reverse of the null case.
        rootView.findViewById(R.id.detail_placeholder).setVisibility(View.GONE);
        rootView.findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);

    }
}
