/*
 * Stand-in for the splash screen's ad loader: there is no ad to load, so it is ready and finished
 * at once.
 */
package ads;

import android.app.Activity;
import android.content.Context;

public class AdManager {
    private static AdManager instance;

    private boolean finished;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void load(Activity activity, String adUnitId, Listener listener) {
        finished = true;
        listener.onReady();
        listener.onFinished();
    }

    public boolean isFinished() {
        return finished;
    }

    public interface Listener {
        void onFinished();

        void onReady();
    }
}
