/*
 * Reports a load's outcome: a response string on success, or a failure with no detail.
 */
package app.data2;

public interface LoadCallback {
    void onSuccess(String response);
    void onFailure();
}
