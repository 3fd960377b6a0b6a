package software.cylalia.top.apps.store.util;

import org.json.JSONException;
import org.json.JSONObject;

import software.cylalia.top.apps.store.model.App;

/**
 * Downloads one page of a list request (a JSON array of apps) off the main thread. Subclasses
 * show the result in onPostExecute; it is null when the download failed.
 */
public class AppListDownloadTask extends JsonDownloadTask<App> {

    @Override
    protected App parse(JSONObject json) throws JSONException {
        return App.fromJson(json);
    }
}
