// Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter class
// (com.google.ads.mediation.admob), which no registry here serves. Callers only use the class
// as the key of a network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
