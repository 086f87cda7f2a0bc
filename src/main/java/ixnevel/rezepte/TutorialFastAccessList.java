/*
 * A full-screen tutorial shown once, whose seen state is a boolean in the default shared
 * preferences. show starts it when forced, or when it has not been seen and the app has launched
 * at least five times. Closing it with the button or the back key sets the flag and finishes with
 * a zoom exit.
 */
package ixnevel.rezepte;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import smoothie.recipes.R;
import ixnevel.rezepte.dialogs.LaunchCounter;

public class TutorialFastAccessList extends AppCompatActivity implements View.OnClickListener{

    public static boolean isShown(AppCompatActivity context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorial.fast.access.list", false);
    }

    private void closeTutorial(){
        // commit writes synchronously, so the flag is stored before the screen finishes.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("tutorial.fast.access.list", true).commit();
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
        setContentView(R.layout.activity_tutorial_fast_access_list);

        findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    public static boolean show(AppCompatActivity context, boolean skipFrequencyCheck) {
        // E.g. unseen with 4 launches returns false, while at 5 launches the tutorial starts and
        // true is returned. skipFrequencyCheck bypasses both the seen flag and the launch count.
        if(!skipFrequencyCheck && (isShown(context) || LaunchCounter.getLaunchCount(context) < 5)) return false;
        context.startActivity(new Intent(context, TutorialFastAccessList.class));
        return true;
    }
}
