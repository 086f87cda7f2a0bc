// Stand-in for the GDPR consent library's vendor entry (package d.d.a, short name m), which no
// registry here serves. The consent form lists the vendor with its type and privacy link.
package d.d.a;

import android.content.Context;

public class m {

    private final String name;
    private final String url;
    private final String type;

    public m(Context context, String name, String url, int typeRes, boolean option) {
        this.name = name;
        this.url = url;
        this.type = context.getString(typeRes);
    }

    @Override
    public String toString() {
        return name + " (" + type + "): " + url;
    }
}
