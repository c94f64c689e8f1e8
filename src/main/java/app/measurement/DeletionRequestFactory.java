package app.measurement;

import android.adservices.measurement.DeletionRequest;

/**
 * Each call returns a new, separate builder; none are shared or cached.
 */
public final class DeletionRequestFactory {
  /** Creates an instance of {@link DeletionRequest.Builder}. */
  public static DeletionRequest.Builder create() {
    return new DeletionRequest.Builder();
  }

}
