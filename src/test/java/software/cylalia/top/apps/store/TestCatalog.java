package software.cylalia.top.apps.store;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import catalog.CatalogServer;

/**
 * Starts the catalog stand-in once on 127.0.0.1 and points Constants at it through the
 * catalog.host property, before any test reads Constants.
 */
final class TestCatalog {

    private static final Path DATA = Paths.get("stubs/server/catalog/catalog.txt");
    private static CatalogServer server;

    private TestCatalog() {
    }

    static synchronized CatalogServer start() throws IOException {
        if (server == null) {
            server = CatalogServer.start(0, DATA);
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

    /**
     * Opens the screen and leaves it while its downloads are still queued, then runs them with the
     * stand-in stopped, so that each fails, and lets their results reach the main thread.
     */
    static void leaveThenFailDownloads(ActivityController<?> screen) throws Exception {
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        screen.setup().pause().stop().destroy();
        int port = server.port();
        server.stop();
        try {
            queued.forEach(Runnable::run);
        } finally {
            server = CatalogServer.start(port, DATA);
        }
        waitFor(() -> true);
    }
}
