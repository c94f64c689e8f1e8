/*
 * Robolectric tests for BottomDetailBar built straight from an attribute set, as layout inflation
 * would build it. The first test checks that the title and both icons come from the attributes,
 * that each button calls its own listener method and that setButtonsVisible hides one side; the
 * second checks that action_visible set to false hides both buttons.
 */
package com.solvenor.catcamera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.solvenor.catcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomDetailBarTest {
    @Test
    public void iconsFromLayoutAttrsAndTapsReachListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The title comes from android:title and the icons from the app's own attributes.
        BottomDetailBar bar = new BottomDetailBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Filter")
                .addAttribute(R.attr.android_left_icon, "@drawable/ic_bar_cancel")
                .addAttribute(R.attr.android_right_icon, "@drawable/ic_bar_apply")
                .build());
        List<String> taps = new ArrayList<>();
        bar.setOnBottomDetailBarClickListener(new BottomDetailBar.BottomDetailBarListener() {
            @Override
            public void onLeftClicked() {
                taps.add("left");
            }

            @Override
            public void onRightClicked() {
                taps.add("right");
            }
        });

        assertEquals("Filter", bar.titleView.getText().toString());
        assertNotNull(bar.leftButton.getDrawable());
        assertNotNull(bar.rightButton.getDrawable());
        // Clicked right first, so the recorded order proves which button reached which method.
        bar.findViewById(R.id.edit_bottom_bar_right_button).performClick();
        bar.findViewById(R.id.edit_bottom_bar_left_button).performClick();
        assertEquals(List.of("right", "left"), taps);

        // Left hidden, right kept: left must become INVISIBLE rather than GONE, so it still holds
        // its space.
        bar.setButtonsVisible(false, true);
        assertEquals(View.INVISIBLE, bar.leftButton.getVisibility());
        assertEquals(View.VISIBLE, bar.rightButton.getVisibility());
    }

    @Test
    public void actionVisibleFalseInTheLayoutHidesBothButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomDetailBar bar = new BottomDetailBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.android_left_icon, "@drawable/ic_bar_cancel")
                .addAttribute(R.attr.android_right_icon, "@drawable/ic_bar_apply")
                .addAttribute(R.attr.android_action_visible, "false")
                .build());

        // Either INVISIBLE or GONE passes; only VISIBLE fails.
        assertNotEquals(View.VISIBLE, bar.leftButton.getVisibility());
        assertNotEquals(View.VISIBLE, bar.rightButton.getVisibility());
    }
}
