/*
 * Static helpers shared by every test in the JVM: one lazily started recipes server guarded by the
 * class lock, a list filled by a Firebase measurement interceptor, and a polling wait that drains
 * the main looper. Calls come in pairs: startServer before the network is used and stopServer
 * afterwards; recordEvents before the actions under test and events(context) after them.
 */
package ixnevel.rezepte;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import recipesapi.RecipesApiServer;

/**
 * Shared by the tests and the start command: the stand-in recipes server on the port the app's
 * URL strings name, a wait that runs the main looper while network answers arrive, and the
 * tracking events recorded through Firebase's own event hook.
 */
public final class TestSupport {

    /**
     * Stays null when another sandbox holds the port, and stopServer then does nothing.
     */
    private static RecipesApiServer server;
    /**
     * Synchronized, so the interceptor can add names while the test thread reads the list in
     * waitUntil.
     */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private TestSupport() {
    }

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            try {
                // A BindException is swallowed and server stays null, so the next call tries to
                // bind again.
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

    /** Records from now on the names of the events that pass Firebase's collection check. */
    public static void recordEvents(Context context) {
        // Clears the list first, so that names from an earlier recording are not mixed in.
        events.clear();
        AppMeasurementSdk.getInstance(context).setEventInterceptor((origin, name, params, time) -> events.add(name));
    }

    /** Stops recording once every event logged before has passed, and returns the events. */
    public static List<String> events(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("end", null);
        waitUntil(() -> events.contains("end"));
        AppMeasurementSdk.getInstance(context).setEventInterceptor(null);
        // remove(Object) takes out only the first "end". The caller gets the live shared list,
        // which the next recordEvents clears.
        events.remove("end");
        return events;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs every task now due on the main looper, so callbacks posted back from other
            // threads run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that becomes true
            // late still gets one last check.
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
