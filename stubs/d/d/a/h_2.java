// Stand-in for the GDPR consent library's network entries (package d.d.a, short name h_2), which
// no registry here serves. The three constants are the services the app itself uses; the consent
// form lists them by name.
package d.d.a;

public final class h_2 {

    public static final h_2 a = new h_2("Google AdMob");
    public static final h_2 b = new h_2("Google Firebase Analytics");
    public static final h_2 c = new h_2("Google Firebase Crashlytics");

    private final String name;

    private h_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
