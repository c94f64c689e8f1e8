/*
 * Stand-in for the ad configuration service: no configuration is fetched; the result names the
 * device's own country and no full-screen time.
 */
package ads;

import android.content.Context;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class InterstitialAds {
    public static final InterstitialAds INSTANCE = new InterstitialAds();

    public void fetchAdConfig(Context context, boolean refresh, boolean debug,
                              Function2<String, Long, Unit> onResult) {
        onResult.invoke(Locale.getDefault().getCountry(), 0L);
    }
}
