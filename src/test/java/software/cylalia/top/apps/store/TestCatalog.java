package software.cylalia.top.apps.store;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import catalog.CatalogServer;

/**
 * Starts the catalog stand-in once on 127.0.0.1 and points Constants at it through the
 * catalog.host property, before any test reads Constants.
 */
final class TestCatalog {

    private static CatalogServer server;

    private TestCatalog() {
    }

    static synchronized CatalogServer start() throws IOException {
        if (server == null) {
            server = CatalogServer.start(0, Paths.get("stubs/server/catalog/catalog.txt"));
            System.setProperty("catalog.host", "127.0.0.1:" + server.port());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        return server;
    }

    /** Runs the main looper until the condition holds; background tasks finish on their own. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
