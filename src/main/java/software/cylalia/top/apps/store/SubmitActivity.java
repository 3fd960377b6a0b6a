/*
 * Sends the typed package name to the catalog's submit endpoint in a background task and shows
 * whether the answer was HTTP 200.
 */
package software.cylalia.top.apps.store;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.net.URLEncoder;

import software.cylalia.top.apps.store.util.Constants;

/** Sends a package name to the catalog as a suggestion for a new app. */
public class SubmitActivity extends AppCompatActivity {

    private EditText packageField;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);

        packageField = findViewById(R.id.submit_package);
        resultText = findViewById(R.id.submit_result);
        findViewById(R.id.submit_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = packageField.getText().toString().trim();
                // Blank input, including input of spaces only, shows an error and sends nothing.
                if (packageName.isEmpty()) {
                    packageField.setError(getString(R.string.submit_empty));
                    return;
                }
                new SubmitTask().execute(packageName);
            }
        });
    }

    private class SubmitTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... packageName) {
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                // The package name travels URL-encoded in the query, and the POST has no body.
                HttpPost post = new HttpPost(Constants.SERVICE_INTERFACE + "submit?packageName="
                        + URLEncoder.encode(packageName[0], "UTF-8"));
                // Any status other than 200, for example 404, counts as refused.
                return client.execute(post).getStatusLine().getStatusCode() == HttpStatus.SC_OK;
            } catch (IOException e) {
                // Network failures and encoding failures both count as refused.
                return false;
            } finally {
                // The connection manager is shut down on both the success and the failure path.
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Boolean accepted) {
            // Runs on the UI thread, so the result text can be set directly.
            resultText.setText(accepted ? R.string.submit_accepted : R.string.submit_refused);
        }
    }
}
