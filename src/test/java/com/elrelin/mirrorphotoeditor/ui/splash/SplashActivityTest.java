/*
 * Drives the splash screen through two starts under Robolectric, swapping RxJava's computation
 * scheduler for a TestScheduler and its I/O scheduler for the trampoline so that delayed and
 * background work run when the test says. The first start is expected to launch home and then the
 * language picker. A language is then picked and confirmed in the real picker, and after that a
 * second start launches only home. start() builds the activity, moves the clock five seconds,
 * drains the main looper and requires the splash to be finishing. The @Before and @After hooks
 * must bracket every test so the scheduler handlers don't leak into other classes.
 */
package com.elrelin.mirrorphotoeditor.ui.splash;

import static com.elrelin.mirrorphotoeditor.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.azmobile.languagepicker.activity.LanguageActivity;
import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.Host;
import com.elrelin.mirrorphotoeditor.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskStack.class)
public class SplashActivityTest {
    /** The splash timer's clock, moved by the test instead of waiting five seconds. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void takeTheClock() {
        // Installed before any activity is built, so a timer started on the computation scheduler
        // runs on this clock and only fires when advanceTimeBy moves it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void giveTheClockBack() {
        // Clears both handlers, so tests that run later get the real schedulers back.
        RxJavaPlugins.reset();
    }

    @Test
    public void firstStartShowsTheLanguageScreenOverHomeAndTheSecondGoesStraightHome() {
        SplashActivity splash = start();
        // The task's top comes first: the language screen over home.
        Intent language = shadowOf(splash).getNextStartedActivity();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());

        // Both screens are built from the very intents the splash sent, so any extras it put on
        // them reach the real activities.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, language).setup().get();
        // Lets posted work run so the picker's list has laid out its rows before row 0 is looked
        // up.
        idle();
        RecyclerView list = picker.findViewById(R.id.rc_language);
        // Choosing the first row and pressing Done is what the second start depends on to skip the
        // picker.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.btnDone).performClick();
        assertTrue(picker.isFinishing());
        assertTrue(main.binding.contentMain.btnMirror.isShown());

        SplashActivity again = start();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Only one activity is started this time: after home the queue is empty.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds on the test clock fires the splash timer without the thread ever sleeping.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        // Drains the main looper so whatever the timer handed to it has run before isFinishing is
        // checked.
        idle();
        assertTrue(splash.isFinishing());
        return splash;
    }
}
