// Stand-in for the GDPR consent library's form setup (package d.d.a, short name n), which no
// registry here serves. It holds the networks, vendors and privacy link the form shows; the
// other setters keep their values, which the stand-in form does not read.
package d.d.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class n {

    final List<Object> partners = new ArrayList<>();
    String privacyUrl;

    private boolean optionA;
    private boolean optionB;
    private boolean optionC;
    private boolean optionD;
    private boolean optionE;
    private boolean optionF;
    private String[] publisherIds;
    private boolean disagreeAllowed;
    private c_2 disagreeChoice;

    public n(Activity activity, h_2 network1, m vendor1, m vendor2, h_2 network2, h_2 network3) {
        partners.addAll(Arrays.asList(network1, vendor1, vendor2, network2, network3));
    }

    public void a(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void a(boolean value) {
        optionA = value;
    }

    public void b(boolean value) {
        optionB = value;
    }

    public void c(boolean value) {
        optionC = value;
    }

    public void d(boolean value) {
        optionD = value;
    }

    public void e(boolean value) {
        optionE = value;
    }

    public void f(boolean value) {
        optionF = value;
    }

    public void a(String[] publisherIds) {
        this.publisherIds = publisherIds;
    }

    public void a(boolean allowed, c_2 choice) {
        disagreeAllowed = allowed;
        disagreeChoice = choice;
    }
}
