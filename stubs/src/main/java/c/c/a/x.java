// Stand-in for the interstitial ad helper (ads are not rebuilt): it loads and shows nothing.
package c.c.a;

import android.content.Context;

public class x {
    public x(Context context) {
    }

    public x a(boolean enabled) {
        return this;
    }

    public x a(String adUnitId) {
        return this;
    }

    public x b(boolean enabled) {
        return this;
    }

    /** Loads the ad. */
    public void a() {
    }

    /** Closes the ad. */
    public void b() {
    }
}
