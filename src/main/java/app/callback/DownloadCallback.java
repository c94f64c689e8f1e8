package app.callback;

/**
 * Progress of one file download, reported on the main thread: onStart, onProgress (0-100), then
 * onComplete or onError. The screens name the same steps differently, so each step also reaches
 * its other names: onStart → onStarted; onComplete → onCompleted → onSuccess; onError → onFailed →
 * onFinished. A screen overrides the names it uses.
 */
public interface DownloadCallback {
    default void onStart() {
        onStarted();
    }

    default void onStarted() {
    }

    void onProgress(int percent);

    default void onComplete() {
        onCompleted();
    }

    default void onCompleted() {
        onSuccess();
    }

    default void onSuccess() {
    }

    /**
     * @param networkError true when the network was the cause (the screens then only show a
     *                     toast); false for any other failure, such as a missing remote file
     */
    default void onError(boolean networkError, String message) {
        onFailed(networkError, message);
    }

    default void onFailed(boolean networkError, String message) {
        onFinished(networkError, message);
    }

    default void onFinished(boolean networkError, String message) {
    }
}
