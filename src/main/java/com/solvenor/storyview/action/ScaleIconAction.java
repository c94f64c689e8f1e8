package com.solvenor.storyview.action;

import android.view.MotionEvent;

import com.solvenor.storyview.widget.StoryView;

/**
 * Corner handle of the waist shape: dragging it stretches the shape along its own edges, and
 * lifting it reports the final size.
 */
public class ScaleIconAction implements IconAction {
    @Override
    public void onActionDown(StoryView storyView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StoryView storyView, MotionEvent event) {
        storyView.stretchByTouch(event);
    }

    @Override
    public void onActionUp(StoryView storyView, MotionEvent event) {
        storyView.notifyCurrentShapeSize();
    }
}
