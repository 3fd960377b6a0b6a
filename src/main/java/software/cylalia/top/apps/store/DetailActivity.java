/*
 * Shows the app passed in the serializable "app" extra through the DetailFragment that the layout
 * contains.
 */
package software.cylalia.top.apps.store;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import software.cylalia.top.apps.store.fragment.DetailFragment;
import software.cylalia.top.apps.store.model.App;

/** Shows the app passed as the serializable extra "app" in DetailFragment. */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        App app = (App) getIntent().getSerializableExtra("app");
        // The fragment comes from the layout, so it can be found only after setContentView.
        DetailFragment detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.app_detail_frag);
        detailFragment.showDetail(app);
    }
}
