package app.callback;

/**
 * Progress of one file download, reported on the main thread: onStart, onProgress (0-100), then
 * onComplete or onError. A screen overrides the steps it uses.
 */
public interface DownloadCallback {
    default void onStart() {
    }

    void onProgress(int percent);

    default void onComplete() {
    }

    /**
     * @param networkError true when the network was the cause (the screens then only show a
     *                     toast); false for any other failure, such as a missing remote file
     */
    default void onError(boolean networkError, String message) {
    }
}
