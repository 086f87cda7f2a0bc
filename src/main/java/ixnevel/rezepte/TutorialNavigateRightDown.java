/*
 * A one-time tutorial aimed at early launches, with its seen flag kept in the default shared
 * preferences. Once seen, show skips it unless forced. On launches after the third, show marks it
 * seen without showing it. Closing it with the button or the back key also marks it seen and
 * finishes with a zoom exit.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import smoothie.recipes.R;
import ixnevel.rezepte.dialogs.LaunchCounter;

public class TutorialNavigateRightDown extends AppCompatActivity  implements View.OnClickListener{

    public static boolean isShown(AppCompatActivity context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorial.navigate.right.down", false);
    }

    private static void markSeen(Context context) {
        // commit writes synchronously, so the seen flag is stored before the caller continues.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tutorial.navigate.right.down", true).commit();
    }

    private void closeTutorial(){
        markSeen(this);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the screen that comes back into view.
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeTutorial();
    }

    @Override
    public void onClick(View v) {
        closeTutorial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_navigate_right_down);

        findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    /**
     * Unlike the fast-access tutorial, the launch check runs even when skipFrequencyCheck is true.
     * E.g. forced at launch 4, it marks the tutorial seen and returns false; at launch 2 it starts
     * the tutorial and returns true.
     */
    public static boolean show(AppCompatActivity context, boolean skipFrequencyCheck) {
        if(!skipFrequencyCheck && isShown(context)) return false;
        if(LaunchCounter.getLaunchCount(context) > 3) {
            markSeen(context);
            return false;
        }
        context.startActivity(new Intent(context, TutorialNavigateRightDown.class));
        return true;
    }
}
