/*
 * Hosts a story view inside a content layout and keeps that view at an aspect ratio read from an
 * XML attribute, defaulting to 1:1. Each invalidate, including the one on every size change,
 * copies the content layout's constraints, sets the ratio on the story view and applies them back.
 * Clicks on the board go to the story view's sticker listener as a background click, and a chest
 * sticker is placed when the board is built.
 */
package com.solvenor.storyview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.solvenor.storyview.model.StoryRatio;

import java.util.Locale;

import com.solvenor.catcamera.R;
import com.solvenor.storyview.sticker.ChestSticker;

public class StoryBoard extends ConstraintLayout {
    public static final String TAG = "com.solvenor.storyview.widget.StoryBoard";
    public static final String DEFAULT_RATIO = "1:1";


    public StoryView storyView;
    public ConstraintLayout contentLayout;
    public StoryRatio storyRatio;

    public ConstraintSet constraintSet;

    public StoryBoard(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public StoryBoard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StoryBoard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Inflates the layout into this board, so both children are found among its own
        // descendants.
        View view = View.inflate(context, R.layout.view_story_board, this);
        storyView = view.findViewById(R.id.story_view);
        contentLayout = view.findViewById(R.id.content_layout);
        constraintSet = new ConstraintSet();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StoryBoard);
        String ratioString = array.getString(R.styleable.StoryBoard_ratio);
        array.recycle();
        if (ratioString == null || ratioString.isEmpty()) {
            ratioString = DEFAULT_RATIO;
        }
        // The attribute must be "w:h" with integer parts, e.g. "4:5" gives weights 4 and 5. A
        // value with no colon raises ArrayIndexOutOfBoundsException, and non-numeric parts raise
        // NumberFormatException.
        String[] weights = ratioString.split(":");
        storyRatio = new StoryRatio(Integer.valueOf(weights[0]), Integer.valueOf(weights[1]));
        // Goes through the overridden invalidate, so the ratio is applied to the story view right
        // after it is parsed.
        invalidate();
        setOnClickListener(clicked -> onStoryClick(clicked));
        placeChestSticker();
    }

    /**
     * Returns the same object as getStoryRatio.
     */
    public StoryRatio getPosterRatio() {
        return storyRatio;
    }

    public StoryRatio getStoryRatio() {
        return storyRatio;
    }

    public StoryView getStoryView() {
        return storyView;
    }

    /**
     * Called from init, so each board starts with one chest sticker on its story view.
     */
    public final void placeChestSticker() {
        ChestSticker chestSticker = new ChestSticker();
        storyView.placeSticker(chestSticker);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Reapplying on every invalidate keeps the story view's ratio in step with any change to
        // storyRatio.
        applyRatioLabel();
    }

    /**
     * Does nothing when the story view has no sticker listener.
     */
    public final void onStoryClick(View view) {
        if (storyView.getOnStickerOperationListener() != null) {
            storyView.getOnStickerOperationListener().onBackgroundClicked();
        }

    }

    public StoryBoard withStoryRatio(StoryRatio storyRatio) {
        // Only stores the ratio; it reaches the layout on the next invalidate, e.g. a size change.
        this.storyRatio = storyRatio;
        return this;
    }

    /** Applies the current ratio as the dimension ratio of the story view. */
    public final void applyRatioLabel() {
        // Any call made before init assigns the ratio returns here, before constraintSet or
        // contentLayout are used.
        if (storyRatio == null) {
            return;
        }
        // The weights 16 and 9 give "16:9", the format setDimensionRatio takes; Locale.US keeps
        // the digits ASCII.
        String ratioLabel = String.format(Locale.US, "%d:%d", storyRatio.getWidthWeight(), storyRatio.getHeightWeight());
        // Cloning copies the content layout's current constraints, so only the story view's ratio
        // changes when they are applied back.
        constraintSet.clone(contentLayout);
        constraintSet.setDimensionRatio(R.id.story_view, ratioLabel);
        constraintSet.applyTo(contentLayout);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

}
