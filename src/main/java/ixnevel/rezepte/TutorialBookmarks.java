/*
 * A tutorial activity whose only job, once closed, is to record that it was seen. The close button
 * and back both go through closeTutorial, which stores the flag read by wasShown and then
 * finishes. Every finish plays a zoom exit animation.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import smoothie.recipes.R;

/**
 * Tutorial screen for the bookmarks, shown once on the home screen when bookmarks exist. Closing
 * it by its button or by back stores "tutorial.bookmarks" as true so wasShown() reports it as seen.
 */
public class TutorialBookmarks extends AppCompatActivity implements View.OnClickListener{

    public static boolean wasShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorial.bookmarks", false);
    }

    private void closeTutorial(){
        // commit() writes synchronously, so a wasShown() check right after closing already returns
        // true.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("tutorial.bookmarks", true).commit();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity; closeTutorial then stores the flag.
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
        setContentView(R.layout.activity_tutorial_bookmarks);

        findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    public static void show(AppCompatActivity context) {
        context.startActivity(new Intent(context, TutorialBookmarks.class));
    }
}
