// Stand-in for the GDPR consent library's error description (package d.d.a.t, short name h_2),
// which no registry here serves. The stand-in form has no server to fail, so nothing creates
// one; the type exists for the callback that receives it.
package d.d.a.t;

public class h_2 {
}
