/*
 * Shows a non-cancelable disclaimer whose two buttons open the privacy and terms pages through
 * AppUtils. Only the accept button stores the flag that showIfRequired checks, so the disclaimer
 * comes back on every call until it is accepted.
 */
package ixnevel.rezepte.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import smoothie.recipes.R;

import ixnevel.rezepte.i.AppUtils;

/**
 * The disclaimer with links to the privacy policy and the terms. Accepting it is stored, so
 * showIfRequired() shows it only until then.
 */
public class DisclaimerDialog {

    private static final String ACCEPTED_KEY = "disclaimer.accepted";

    private final Activity activity;

    public DisclaimerDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the disclaimer if it was not accepted yet; returns whether it showed.
     */
    public boolean showIfRequired() {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(ACCEPTED_KEY, false)) {
            return false;
        }
        // show() returns at once, so true means only that the dialog appeared, not that it was
        // accepted.
        show();
        return true;
    }

    public void show() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_disclaimer, null);
        // The link buttons sit inside the custom view, so tapping them leaves the dialog open.
        contentView.findViewById(R.id.disclaimerPrivacyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openDataPrivacy(activity);
            }
        });
        contentView.findViewById(R.id.disclaimerTermsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openTerms(activity);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.disclaimer_title);
        builder.setView(contentView);
        // Back presses and outside taps cannot dismiss the dialog, which leaves accepting as the
        // only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.disclaimer_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit() writes synchronously, so a following showIfRequired() already returns
                // false.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(ACCEPTED_KEY, true).commit();
            }
        });
        builder.show();
    }
}
