// Stand-in for the GDPR consent library's manager (package d.d.a, short name d_2), which no
// registry here serves. A small working replacement: f() is the single instance, a(Context)
// keeps the application context, a(activity, setup) opens a consent form while no choice is
// stored (else hands the stored choice to the activity's callback), the choice is kept in the
// default shared preferences, b() reads it (UNKNOWN before any) and d() resets it.
package d.d.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class d_2 {

    /**
     * Receives the result of the consent form.
     */
    public interface c_2 {
        void a(d.d.a.t.h_2 error);

        void a(f_2 status, boolean userPrefersAdFree);
    }

    private static final String CONSENT_KEY = "gdpr_consent_status";
    private static final d_2 instance = new d_2();

    private Context context;

    private d_2() {
    }

    public static d_2 f() {
        return instance;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    public void a(Activity activity, n setup) {
        a(activity, setup, k_2.IN_EAA_OR_UNKNOWN);
    }

    public void a(final Activity activity, n setup, k_2 location) {
        if (context == null) {
            a(activity);
        }
        final e_2 stored = b().a();
        if (stored == e_2.UNKNOWN) {
            showForm(activity, setup);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    report(activity, stored);
                }
            });
        }
    }

    public f_2 b() {
        if (context == null) {
            return new f_2(e_2.UNKNOWN);
        }
        String stored = prefs().getString(CONSENT_KEY, null);
        return new f_2(stored == null ? e_2.UNKNOWN : e_2.valueOf(stored));
    }

    public void d() {
        if (context != null) {
            prefs().edit().remove(CONSENT_KEY).commit();
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void showForm(final Activity activity, n setup) {
        StringBuilder message = new StringBuilder();
        message.append("Diese App ist kostenlos, weil sie Werbung zeigt. Dafür verarbeiten wir und unsere Partner Daten auf deinem Gerät:\n");
        for (Object partner : setup.partners) {
            message.append("\n• ").append(partner);
        }
        if (setup.privacyUrl != null) {
            message.append("\n\nDatenschutzerklärung: ").append(setup.privacyUrl);
        }
        new AlertDialog.Builder(activity)
                .setTitle("Datenschutz und Werbung")
                .setMessage(message.toString())
                .setCancelable(false)
                .setPositiveButton("Personalisierte Werbung", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(activity, e_2.PERSONAL_CONSENT);
                    }
                })
                .setNeutralButton("Nur nicht-personalisierte Werbung", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(activity, e_2.NON_PERSONAL_CONSENT_ONLY);
                    }
                })
                .setNegativeButton("Werbefreie Version kaufen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(activity, e_2.NO_CONSENT);
                    }
                })
                .show();
    }

    private void choose(Activity activity, e_2 consent) {
        prefs().edit().putString(CONSENT_KEY, consent.name()).commit();
        report(activity, consent);
    }

    private void report(Activity activity, e_2 consent) {
        if (activity instanceof c_2) {
            // Only the ad-free choice stores NO_CONSENT, so it also tells that the user prefers the
            // ad-free version.
            ((c_2) activity).a(new f_2(consent), consent == e_2.NO_CONSENT);
        }
    }
}
