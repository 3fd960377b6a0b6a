/*
 * Shows the apps that the connected watch reports and lets the user start or remove them. On each
 * connect, onNodeConnected sends a GET_PACKAGES message. The watch's answer comes back as a data
 * item whose "apps" array loadApps turns into AppInfo rows, with the icons decoded off the main
 * thread. Taps and the context menu send the app's package name to the watch. Disconnecting clears
 * the list and shows the no-watch text instead. The helper is connected in onStart and
 * disconnected in onStop.
 */
package software.cylalia.top.apps.store;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;

import java.util.ArrayList;
import java.util.List;

import draleria.wearshared.PhoneAndWearConnectListener;
import draleria.wearshared.WearableApiHelper;
import draleria.wearshared.util.AppInfo;
import software.cylalia.top.apps.store.wear.WearableService;

/**
 * Lists the Wear apps installed on the connected watch: asks the watch's WearableService for them
 * (GET_PACKAGES) whenever the watch connects, and shows the list from the data item it answers
 * with. Tapping an app starts it on the watch; its context menu removes it.
 */
public class AppManagerActivity extends AppCompatActivity
        implements PhoneAndWearConnectListener.OnChangeListener, DataClient.OnDataChangedListener {

    /**
     * The item id that onContextItemSelected checks for.
     */
    private static final int MENU_REMOVE = 1;

    /**
     * The adapter's backing list, replaced only on the UI thread in loadApps and
     * onNodeDisconnected.
     */
    private final List<AppInfo> apps = new ArrayList<>();
    private WearableApiHelper wearableApiHelper;
    private ArrayAdapter<AppInfo> adapter;
    private ListView listView;
    private TextView noWatchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        setTitle(R.string.action_app_manager);
        noWatchText = findViewById(R.id.no_watch_text);
        listView = findViewById(R.id.app_manager_list);

        // text1 is set to the app name instead of ArrayAdapter's default toString text.
        adapter = new ArrayAdapter<AppInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                AppInfo app = getItem(position);
                TextView title = row.findViewById(android.R.id.text1);
                title.setText(app.getAppName());
                Drawable icon = app.getIcon();
                if (icon != null) {
                    // setCompoundDrawables draws the icon within its own bounds, so they are set
                    // to 40 dp. At density 2.0 that gives 80x80 px.
                    int size = (int) (40 * getResources().getDisplayMetrics().density);
                    icon.setBounds(0, 0, size, size);
                }
                // A null icon also clears any icon left on a recycled row.
                title.setCompoundDrawables(icon, null, null, null);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.app_manager_details,
                        app.getVersionName(), Formatter.formatShortFileSize(getContext(), app.getTotalSize())));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendToWatch(WearableService.START_APP_PATH, apps.get(position));
            }
        });
        registerForContextMenu(listView);

        // The data listener is set once here, while registerPhone runs again on every onStart.
        wearableApiHelper = new WearableApiHelper(this);
        wearableApiHelper.setDataChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new phone listener each time: it checks for the watch at once, so the list is asked for again.
        wearableApiHelper.registerPhone(this);
        wearableApiHelper.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop, so no listener call comes in while the activity is
        // stopped.
        wearableApiHelper.disconnect();
        super.onStop();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_REMOVE, 0, R.string.app_manager_remove);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REMOVE) {
            // The menu info gives the row position, which indexes apps the same way the adapter
            // does.
            int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            sendToWatch(WearableService.REMOVE_APP_PATH, apps.get(position));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void sendToWatch(String path, AppInfo app) {
        // The payload is only the package name's bytes, and neither callback is used.
        wearableApiHelper.putMessage(path, app.getPackageName().getBytes(), null, null);
    }

    @Override
    public void onNodeConnected(Node node) {
        noWatchText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // An empty payload, because the path alone asks for the list.
        wearableApiHelper.putMessage(WearableService.GET_PACKAGES_PATH, new byte[0], null, null);
    }

    @Override
    public void onNodeDisconnected() {
        apps.clear();
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.GONE);
        noWatchText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        for (DataEvent event : dataEventBuffer) {
            String path = event.getDataItem().getUri().getPath();
            // Only changes under GET_PACKAGES_PATH followed by "/" are taken, and deleted items
            // are ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED && path != null
                    && path.startsWith(WearableService.GET_PACKAGES_PATH + "/")) {
                ArrayList<DataMap> dataMaps = DataMapItem.fromDataItem(event.getDataItem())
                        .getDataMap().getDataMapArrayList("apps");
                // A data item without an "apps" array yields an empty list, so the shown list is
                // cleared.
                loadApps(dataMaps != null ? dataMaps : new ArrayList<DataMap>());
            }
        }
    }

    /** Reads the apps and their icons off the main thread (getBitmapFromAsset blocks), then shows them. */
    private void loadApps(final List<DataMap> dataMaps) {
        // Each matching event starts its own thread, and whichever finishes last sets the list.
        new Thread() {
            @Override
            public void run() {
                final List<AppInfo> loaded = new ArrayList<>();
                for (DataMap dataMap : dataMaps) {
                    Asset iconAsset = dataMap.getAsset("icon");
                    // An app without an icon asset, or one whose bitmap comes back null, gets no
                    // icon.
                    Bitmap icon = iconAsset != null ? wearableApiHelper.getBitmapFromAsset(iconAsset) : null;
                    loaded.add(new AppInfo(dataMap, icon != null ? new BitmapDrawable(getResources(), icon) : null));
                }
                // The list and adapter are changed only on the UI thread, after all icons have
                // been decoded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apps.clear();
                        apps.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }
}
