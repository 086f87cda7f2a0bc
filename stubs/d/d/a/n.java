// Stand-in for the GDPR consent library's form setup (package d.d.a, short name n), which no
// registry here serves. It holds the networks, vendors and privacy link the form shows; the
// stand-in form has no use for the other settings, so their setters take them and do nothing.
package d.d.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class n {

    final List<Object> partners = new ArrayList<>();
    String privacyUrl;

    public n(Activity activity, h_2 network1, m vendor1, m vendor2, h_2 network2, h_2 network3) {
        partners.addAll(Arrays.asList(network1, vendor1, vendor2, network2, network3));
    }

    public void a(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }

    public void d(boolean value) {
    }

    public void e(boolean value) {
    }

    public void f(boolean value) {
    }

    public void a(String[] publisherIds) {
    }

    public void a(boolean allowed, c_2 choice) {
    }
}
