/*
 * Shows one news item: onCreate reads the serialized NewsItem from the "news" extra and passes it
 * to the NewsDetailFragment declared in the layout. The home button navigates up to the declared
 * parent within the same task.
 */
package software.cylalia.top.apps.store;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

import software.cylalia.top.apps.store.fragment.NewsDetailFragment;
import software.cylalia.top.apps.store.model.NewsItem;

public class NewsDetailActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // Null when the extra is missing, in which case showNews shows its placeholder.
        NewsItem news = (NewsItem) getIntent().getSerializableExtra("news");

        // The fragment is declared in this layout, so setContentView must run before the lookup.
        NewsDetailFragment detailFragment = (NewsDetailFragment) getSupportFragmentManager().findFragmentById(R.id.news_detail_frag);
        detailFragment.showNews(news);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Uses the parent activity declared for this activity in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
