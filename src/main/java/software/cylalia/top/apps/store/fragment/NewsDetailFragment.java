/*
 * Shows one NewsItem in a layout that switches between a detail view and a placeholder. showNews
 * sets up the shared image loader, writes the title, subtitle, time and content, and loads the
 * image from the news image service. It needs onAttach and onCreateView to have run first. A null
 * item shows only the placeholder.
 */
package software.cylalia.top.apps.store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import software.cylalia.top.apps.store.R;
import software.cylalia.top.apps.store.model.NewsItem;
import software.cylalia.top.apps.store.util.Constants;

public class NewsDetailFragment extends Fragment {

    /**
     * Stored in onAttach; used for the cache directory and the image loader setup.
     */
    private Context hostContext;
    /**
     * Inflated in onCreateView; showNews finds every view through it.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_news_detail, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }


    public void showNews(final NewsItem news) {
        if (news == null) {
            rootView.findViewById(R.id.detail_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.detail_placeholder).setVisibility(View.VISIBLE);
            return;
        }
        //start loading image to view
        File cacheDir = StorageUtils.getCacheDirectory(hostContext.getApplicationContext());

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(hostContext.getApplicationContext());
        configBuilder.diskCache(new UnlimitedDiscCache(cacheDir));
        configBuilder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        configBuilder.memoryCacheSize(2 * 1024 * 1024);

        ImageLoaderConfiguration config = configBuilder.build();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ((TextView) rootView.findViewById(R.id.news_title)).setText(news.getTitle());
        ((TextView) rootView.findViewById(R.id.news_title2)).setText(news.getTitle());
        ((TextView) rootView.findViewById(R.id.news_subtitle)).setText(news.getSubtitle());
        ((TextView) rootView.findViewById(R.id.news_insertTime)).setText(news.getInsertTime());
        ((TextView) rootView.findViewById(R.id.news_content)).setText(news.getContent());

        // A non-empty image name is appended to SERVICE_NEWS_IMAGES and loaded, e.g. "x.jpg" gives
        // SERVICE_NEWS_IMAGES + "x.jpg". An empty name skips the loader and sets the placeholder
        // as the background.
        ImageView imageView = rootView.findViewById(R.id.news_image);
        if (news.getImage().length() > 0) {
            imageLoader.displayImage(Constants.SERVICE_NEWS_IMAGES + String.format("%s", news.getImage()), imageView, displayOptions);
        } else {
            imageView.setBackgroundResource(R.drawable.placeholder);
        }

        // The detail layout is shown only after all fields are filled, the reverse of the null
        // case.
        rootView.findViewById(R.id.detail_placeholder).setVisibility(View.GONE);
        rootView.findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);

    }
}
