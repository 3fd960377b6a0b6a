/*
 * Downloads the catalog's news in the device language and lists each item's title, subtitle and
 * time. Tapping a row passes that NewsItem to NewsDetailActivity.
 */
package software.cylalia.top.apps.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import software.cylalia.top.apps.store.model.NewsItem;
import software.cylalia.top.apps.store.util.Constants;
import software.cylalia.top.apps.store.util.JsonDownloadTask;

/** Lists the catalog's news; tapping one opens it in NewsDetailActivity. */
public class NewsActivity extends AppCompatActivity {

    private NewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        adapter = new NewsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                intent.putExtra("news", adapter.getItem(position));
                startActivity(intent);
            }
        });

        new JsonDownloadTask<NewsItem>() {
            @Override
            protected NewsItem parse(JSONObject json) throws JSONException {
                // getString throws when any of the five keys is missing.
                return new NewsItem(json.getString("title"), json.getString("subtitle"),
                        json.getString("insertTime"), json.getString("content"), json.getString("image"));
            }

            @Override
            protected void onPostExecute(List<NewsItem> news) {
                // A null list means the download failed, and only a toast is shown.
                if (news == null) {
                    Toast.makeText(NewsActivity.this, getText(R.string.connection_error), Toast.LENGTH_LONG).show();
                } else {
                    adapter.addAll(news);
                }
            }
        }.execute(Constants.SERVICE_INTERFACE + "news?lang=" + Locale.getDefault().getLanguage());
    }

    private static class NewsAdapter extends ArrayAdapter<NewsItem> {

        NewsAdapter(Context context) {
            // The layout is also passed to the superclass, but getView inflates rows itself.
            super(context, R.layout.news_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and all three texts are overwritten, so no old text stays.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.news_item, parent, false);
            NewsItem news = getItem(position);
            ((TextView) row.findViewById(R.id.news_item_title)).setText(news.getTitle());
            ((TextView) row.findViewById(R.id.news_item_subtitle)).setText(news.getSubtitle());
            ((TextView) row.findViewById(R.id.news_item_time)).setText(news.getInsertTime());
            return row;
        }
    }
}
