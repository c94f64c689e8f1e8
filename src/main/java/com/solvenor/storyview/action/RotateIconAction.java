package com.solvenor.storyview.action;

import android.view.MotionEvent;

import com.solvenor.storyview.widget.StoryView;

/**
 * Corner handle of the chest, hip and face shapes: dragging it resizes the shape about its centre,
 * and lifting it reports the final size.
 */
public class RotateIconAction implements IconAction {
    @Override
    public void onActionDown(StoryView storyView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StoryView storyView, MotionEvent event) {
        storyView.zoomByTouch(event);
    }

    @Override
    public void onActionUp(StoryView storyView, MotionEvent event) {
        storyView.notifyShapeSize();
    }
}
