/*
 * Returns a stored A/B variant label, storing "v0" on first request together with the version code
 * installed at that moment.
 */
package ixnevel.rezepte.i;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class AbVariantHelper {

    public static synchronized String getAbVariant(Context context){
        String variant = PreferenceManager.getDefaultSharedPreferences(context).getString("ab_variant", null);
        // Empty or absent counts as first use; synchronized keeps concurrent first calls from both
        // writing.
        if (TextUtils.isEmpty(variant)){
            variant = "v0";
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ab_variant", variant).commit();
            int vcode = AppUtils.getVersionCode(context);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("first_install_vcode", vcode).commit();
        }
        return variant;
    }
}
