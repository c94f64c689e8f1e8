/*
 * Wraps construction of a WebTriggerParams builder for one trigger destination.
 */
package app.measurement;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public final class WebTriggerParamsFactory {
  /** Creates an instance of {@link WebTriggerParams.Builder}. */
  public static WebTriggerParams.Builder create(Uri triggerDestination) {
    return new WebTriggerParams.Builder(triggerDestination);
  }

}
