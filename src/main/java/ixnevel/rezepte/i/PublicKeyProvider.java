/*
 * Keeps the preference that switches all ad placements on or off, and maps a package name to a
 * fixed key string. getPublicKey compares the name against a set of package literals and returns
 * the key string paired with the match, or a fallback string when none matches. setAdsEnabled
 * writes the ad switch and isAdsEnabled reads it; AdsConfig checks isAdsEnabled before deciding
 * whether any banner, promo card or interstitial may show. Both use the default shared
 * preferences, so the value persists across launches until it is written again.
 */
package ixnevel.rezepte.i;

import android.content.Context;
import android.preference.PreferenceManager;

public class PublicKeyProvider {
    /**
     * Preference key holding the master ad switch; only setAdsEnabled writes it in this file.
     */
    private static String adsEnabledKey = "pref_ads_enabled";

    /**
     * Each branch calls equals on the literal, so a null packageName matches no branch and reaches
     * the fallback without throwing; the first matching literal decides the result.
     */
    public static String getPublicKey(String packageName) {
        if ("smoothie.recipes".equals(packageName)) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkW8v+fyokptot/5+uu43KQkPLNk1UFkhap4CMHxCVlkw0S8rpWMbfXGDtBb2XwvM1ISrjWFozUsCPrqMIZ4h63BOKTmY/wmuhZPqxmQBMkR1cdFZIDZdddXou8ZvWKYC2ZobzH+R13K5JnjDnyof0U03lai8xgJhXh4qNHdGmzSsjTJVYiNyviWsy3+RLGVxgCnkl9VE5XST2TQjNEJ5KqzK3dcYWCANUxhE39ASbbUY58ZzYctPNENN1DPZatcVKxhecow0cgsfr/VA6lYBzNpEqIpHSzUA/pIG7y/YRSUKEC9QW1mO1u5UjX2Rc1/sLT1BUs0Dn60wUuS3YKDTFQIDAQAB";
        }
        else if ("grill.rezepte.bbq".equals(packageName)) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj7koN+tBJ8Hok+7kMaN5QoGR3Wu7UVp2WnZFMN7n+WbwFzSQvB5y5nRXJXkqxXpOUy2rUsY6cRsfXruBZ9J0zEIXEVF7vgxBZ4ShIlAyxjewXuIgBfhy5YPTln72Aa+oLrTrAEagOowfuZ5WZjabrrt7P44u3IWDLlYxZUAfGzAVpJzWK7b37z/VeDR4IEIQ1qTe6s82YsHF5705LK3/RPo8OM2LufR8K+KYRnOZTG7pLhOPfXYyFbOdYjeENPX6bbxUl+HSsTjojnc2PAY8h4ydY7+n+LHgwXechZ2ZBLs0x9YB5n2ZjTReULkEkl2UKuhnHjUu/caChxme121EbQIDAQAB";
        }
        else if ("kuchen.backen.rezepte".equals(packageName)) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArRImRlPma2E5G3Xp/kKzDHccKAJiT4P6NXnXJG8cQ1XebhdK3KPslRCGGiCR8Yf8AVdFfubYD8kYhu7g89AUeCW2iE+OkTmOOCBXtKBEW8Wm4g5918YksXgMceGxa+4rxhgCMwPQtsVylK0jNurb8o6Gct5HVizMIdwlpG/JXnw5sahZ+BH4VKKeP7tgNnqhRsNmoMDl0kRfUmCZm4vaLT/VPagc/SPwhos3W/GpgDteCIbUdvJVo8hOL+l/MINX67svsSFx9Tjs6TiiBGlBSqhGJNIvdli2wG7gcKNOklHYXbnR36k+o9auYqwL3Q/wKj+3alPxHguwd49IT5fmAQIDAQAB";
        }
        else if ("party.rezepte.sylvester.geburtstag".equals(packageName)) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkm7bkaOrSCg2bn2aqOfaLTHpSz4EK6yfN6Ch54V/6TuQRmvARI0qNJh1ENkOVCrHbyrISFquI312QbjmvTmymlkLvqzWuCVQClEj3+zqu7iwUM99CAPMQzwE9cz82QNQWXr3XTcVmCMUKI3R1KMzQGExu+ZtqtNTGo/uWJ0u3JPgh3MZIOwVM1xa8OUFEVl75Qir/sBIiNG88kpBRFKiP6sG5MYacBWweYVTjFm++ryhswYP4CAJGaly4+JprZsU2mbwKYudFMFr646FRfn77BT7tsQhAXkGUgL0FqS4HdnnDCoz6waFDaubFfBflFXNMokMrhVCV/zi2wR4CWwzhQIDAQAB";
        }
        else if ("pasta.nudel.rezepte".equals(packageName)) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjlGLNxin/4FXD3ckm3pO1uR8kCxTGrvxhtsz0fPhtJK0etpog9vdkj2q5eFnz3cf370u7u4SwlfZOWEOxpgcJp3nJtJDwEftPFlT/TZ4QVaeI//13mLMzgxKVxHeFPfIuCdovYFIQVHeqKGBcwAICudb5/F1vWliCGr4HLJWRw6YkBdWC4LxSHYv9+U04hpVaQPdgt6lltYICifqXirQ1Nh0RhQloLFdKCZMWAksUOd23kuEkc4RM8eCr4wIBvOrYeZ0Y8ICJYni1Kp0rNRdFne3YQxgihzuT6HBNXMnBzCi33SYQmaWeJha/ccU+0j8GrckfwIDPGjAI021qfbkfwIDAQAB";
        }
        else if ("salat.rezepte".equals(packageName)) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtGoiCx/Nl3ivH1f95Wgiqzv9dl1kOtKi2KK/YfZu1B7uaciDHrqGaD5cPPXKVps1X4sVQioEM8Dmn3CdWsAG0FT8XRgY53N/FYF9UxXXkCHNOvkF6wPByeg/4huyX3xBKhOobVs1bDI905sNPfRmTgST/DjXEiBH/ZlrfZd4Y8hJN47psUXi6YLcRRva27TXfVt/c4SH8X8AVNH8zOeerqL/mvQxTDTlFepWpfuY4TqU/1KcfSFx4PMxRIUDNkugD9REFtiGYqzwp8hBSyObZKT78NS9XHdMYagUOkXXFrkBhKgc5iKgO23F1mDf8IzLHkATyezCcETjQxGNsWVIbwIDAQAB";
        }
            // Returned for every package name that matches none of the literals above, including
            // null.
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvuPUEMM8qibQ7SzRBYfR2p0SjmiZkpokO1mckJcmKMyiiuBuDsfMlqcQPGdn27hqsc9tNbTrbzJ+9qRLFi9X3hKI8hT5Gne20cYZFaCoNx5AhHblSgpWJq6hu4mt6I3uDAm4eRJKxcF8tw5WccDhnyBUsUhAwCU5Akh6cBbPJemS48yuOd0jY3h1jY0cDNwciZ9X5ZeOBbStxVOaPJ7D1cRlcNyvlO76mcR3AXEuk/cHM6842L0ynqLNr85p3RoB1AdTe5KKjNUr5jZPBMMm25CQW+zn/wTBx6xyzln9Py1qFYjiRly31qnH+on0RiDWUH4BlqsK4lFseJ8mjs87pwIDAQAB";
    }

    /**
     * commit writes synchronously, so an isAdsEnabled call made right after returns the new value;
     * passing false makes every AdsConfig placement query return false.
     */
    public static void setAdsEnabled(Context ctx, boolean enabled){
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(adsEnabledKey, enabled).commit();
    }

    public static boolean isAdsEnabled(Context ctx){
        // Defaults to true, so ads are on for a fresh install until setAdsEnabled(false) is
        // called.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(adsEnabledKey, true);
    }
}
