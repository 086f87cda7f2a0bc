// Stand-in for the app-store licence checker (com.google.android.vending.licensing, short name
// a_2), which no registry here serves. Callers only release it through a(); no licence server
// exists here, so there is nothing to hold or to answer.
package com.google.android.vending.licensing;

public class a_2 {

    public void a() {
    }
}
