// Stand-in for the GDPR consent library's kind of "disagree" choice (package d.d.a, short name
// c_2), which no registry here serves. Only the value the app passes exists.
package d.d.a;

public enum c_2 {
    GDPR_DIALOG_DISAGREE_BUY_ADFREE_VERSION
}
