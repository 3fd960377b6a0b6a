package software.cylalia.top.apps.store.util;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GETs a URL off the main thread and parses the JSON array it answers with, one item per object.
 * The result is null when the request fails, the status is not 200 or the JSON does not parse.
 */
public abstract class JsonDownloadTask<T> extends AsyncTask<String, Void, List<T>> {

    protected abstract T parse(JSONObject json) throws JSONException;

    @Override
    protected List<T> doInBackground(String... uri) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(uri[0]));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            JSONArray jsonArray = new JSONArray(out.toString("UTF-8"));
            List<T> items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(parse(jsonArray.getJSONObject(i)));
            }
            return items;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
