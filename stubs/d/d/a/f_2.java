// Stand-in for the GDPR consent library's consent state (package d.d.a, short name f_2), which no
// registry here serves. a() returns the consent value it holds.
package d.d.a;

public class f_2 {

    private final e_2 consent;

    public f_2(e_2 consent) {
        this.consent = consent;
    }

    public e_2 a() {
        return consent;
    }
}
