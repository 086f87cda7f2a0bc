package ixnevel.rezepte;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import recipesapi.RecipesApiServer;

/**
 * Shared by the tests and the start command: the stand-in recipes server on the port the app's
 * URL strings name, and a wait that runs the main looper while network answers arrive.
 */
public final class TestSupport {

    private static RecipesApiServer server;

    private TestSupport() {
    }

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            try {
                server = RecipesApiServer.start(RecipesApiServer.DEFAULT_PORT);
            } catch (BindException alreadyServing) {
                // Another sandbox of this JVM serves the port already.
            }
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
