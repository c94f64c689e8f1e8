package app.data2;

/**
 * Result of writing an image to a path the caller chose. onSuccess carries nothing, since the
 * caller knows the path; onFailure carries no detail.
 */
public interface SaveCallback {
    void onSuccess();
    void onFailure();
}
