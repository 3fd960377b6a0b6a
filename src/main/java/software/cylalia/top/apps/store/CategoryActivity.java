/*
 * Lists the categories of one type from the catalog service and opens the apps of a tapped
 * category. The type extra picks navType: 7 for "Game", 6 for anything else, including a missing
 * extra. The download fills categories and the adapter in the same order, so a tapped position
 * indexes both. openCategory pushes this screen and its extras onto MainActivity.backStack before
 * starting AppListActivity.
 */
package software.cylalia.top.apps.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import software.cylalia.top.apps.store.util.ActivityRegistry;
import software.cylalia.top.apps.store.util.BackStackEntry;
import software.cylalia.top.apps.store.util.Constants;
import software.cylalia.top.apps.store.util.JsonDownloadTask;

/**
 * Lists the categories of the "type" extra (App or Game); tapping one opens its apps in
 * AppListActivity, navType 6 for apps and 7 for games.
 */
public class CategoryActivity extends AppCompatActivity {

    private final List<JSONObject> categories = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int navType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        setTitle(R.string.title_choose_category);
        // Registering lets ActivityRegistry.findAlive return this screen when Up is pressed in
        // AppListActivity.
        ActivityRegistry.register(this);

        String type = getIntent().getStringExtra("type");
        navType = "Game".equals(type) ? 7 : 6;

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(categories.get(position));
            }
        });

        new JsonDownloadTask<JSONObject>() {
            @Override
            protected JSONObject parse(JSONObject json) {
                return json;
            }

            @Override
            protected void onPostExecute(List<JSONObject> result) {
                // A null result means the download failed, and only a toast is shown.
                if (result == null) {
                    Toast.makeText(CategoryActivity.this, getText(R.string.connection_error), Toast.LENGTH_LONG).show();
                    return;
                }
                categories.addAll(result);
                for (JSONObject category : result) {
                    adapter.add(category.optString("name"));
                }
            }
        }.execute(Constants.SERVICE_INTERFACE + "categories?type=" + type + "&lang=" + Locale.getDefault().getLanguage());
    }

    private void openCategory(JSONObject category) {
        long id = category.optLong("id");
        String name = category.optString("name");
        // The entry keeps this intent's extras, so this screen can be restarted with the same type
        // if it is gone.
        MainActivity.backStack.push(new BackStackEntry(CategoryActivity.class, getIntent().getExtras()));

        Intent intent = new Intent(this, AppListActivity.class);
        // The list starts at page 0 with scrolling on, so further pages load as it scrolls.
        intent.putExtras(AppListActivity.buildArguments(MainActivity.buildListUrl(navType, id, 0), navType, id, name, true));
        startActivity(intent);
    }
}
