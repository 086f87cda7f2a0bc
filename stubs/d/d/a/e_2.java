// Stand-in for the GDPR consent library's consent value (package d.d.a, short name e_2), which no
// registry here serves. a() tells whether the value is a personal consent.
package d.d.a;

public enum e_2 {
    UNKNOWN,
    AUTOMATIC_PERSONAL_CONSENT,
    PERSONAL_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    NO_CONSENT;

    public boolean a() {
        return this == AUTOMATIC_PERSONAL_CONSENT || this == PERSONAL_CONSENT;
    }
}
