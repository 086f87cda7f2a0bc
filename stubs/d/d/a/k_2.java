// Stand-in for the GDPR consent library's user location (package d.d.a, short name k_2), which
// no registry here serves. Only the value the app passes exists.
package d.d.a;

public enum k_2 {
    IN_EAA_OR_UNKNOWN
}
