package com.solvenor.storyview.action;

import android.view.MotionEvent;

import com.solvenor.storyview.widget.StoryView;

/**
 * What a sticker handle does with the touches that land on it.
 */
public interface IconAction {
    void onActionDown(StoryView storyView, MotionEvent event);

    void onActionMove(StoryView storyView, MotionEvent event);

    void onActionUp(StoryView storyView, MotionEvent event);
}
