/*
 * Runs the app's real entry point: the recipes server starts first, the launcher activity is built
 * from the manifest's launch intent, and the main looper is pumped until the category grid fills.
 * Then the visible texts of the activity and of any dialog still open are printed, and the window
 * is drawn into a PNG before the server stops.
 */
package ixnevel.rezepte;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import smoothie.recipes.R;

/**
 * The start command (see README): serves the stand-in recipes API, launches the manifest's
 * launcher activity under Robolectric, waits for the category grid, prints the texts on screen
 * and saves target/app-start.png. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // This must run before buildActivity, because any request the activity makes during
        // setup() needs the server already listening on its port.
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // This resolves the MAIN/LAUNCHER activity of the merged manifest; with no such activity,
        // launch is null and the next line throws a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity, and it gives
        // buildActivity the typed class it requires.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The grid counts as loaded only when it is visible and holds at least two child views, so
        // a single child does not end the wait.
        TestSupport.waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 1);

        System.out.println("== Screen of " + launcher.getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        // getShownDialogs also returns dialogs already dismissed, so isShowing keeps only the ones
        // still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== Dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }

        View root = activity.getWindow().getDecorView();
        // The qualifiers give 360x640 dp at xhdpi (2x), so the bitmap is 720x1280 px; a decor view
        // that was never laid out has size 0, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws FileNotFoundException.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved " + png.getAbsolutePath());
        TestSupport.stopServer();
    }

    /**
     * Walks the tree depth first, parent before children. An INVISIBLE or GONE view cuts off its
     * whole subtree, and TextView subclasses such as Button also print their labels.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
