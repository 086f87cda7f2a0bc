/*
 * Callback that receives one String result through onResult.
 */
package ixnevel.rezepte;

public interface StringCallback {
    void onResult(String result);
}
