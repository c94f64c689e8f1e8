/*
 * Starts one activity from the "start" property and then follows every activity it launches,
 * saving a screenshot of each one. Each round of the main loop moves the main looper clock on by
 * 100 ms, which runs delayed work, and sleeps 50 ms of real time so that background threads can
 * post back. Any started intent that names a component becomes the new front activity. The front
 * activity is shot once more when the time runs out. Shot numbers rise across the whole run, so
 * the files sort in the order the screens appeared.
 */
package com.elrelin.mirrorphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: does the host's part and starts a launcher activity under Robolectric.
 * Properties: start (the activity, default the mirror splash), extras (name=value,... as strings),
 * seconds (how long the main looper runs, default 10). Each activity that comes to the front is
 * written as a PNG to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskStack.class)
public class StartApp {
    private final File screens = new File("target/screens");
    private int shots = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.mediaStore();
        Host.grantPhotoPermissions();
        Host.textureSize();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app,
                System.getProperty("start", "com.elrelin.mirrorphotoeditor.ui.splash.SplashActivity"));
        // Values cannot contain commas, but they can contain '=', because only the first '='
        // splits the name from the value. Entries without '=' are skipped, including the single
        // empty entry produced by the default "".
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        screens.mkdirs();
        Activity front = open(intent);
        // The deadline is wall-clock time, so "seconds" bounds the real running time, not the
        // looper's clock.
        long end = System.currentTimeMillis() + Long.getLong("seconds", 10) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents with no component, such as implicit share intents, are skipped because open
            // needs a class name to build the activity.
            if (next != null && next.getComponent() != null) {
                front = open(next);
            }
            Thread.sleep(50);
        }
        shoot(front);
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle();
        shoot(activity);
        return activity;
    }

    private void shoot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A zero width means the decor view was never laid out, and Bitmap.createBitmap would
        // throw for a zero size, so that screen is not shot.
        if (root.getWidth() == 0) {
            return;
        }
        // For example, the third screen, from MainActivity, is written as 03-MainActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        Host.png(Host.render(root), file);
        System.out.println("Screen: " + file + (activity.isFinishing() ? " (finishing)" : ""));
    }
}
