package com.solvenor.storyview.resources;

import com.solvenor.catcamera.R;

/**
 * The story view's resources, read from R.
 */
public class IconResources {

    public static class IconIds {
        public static final int DEFAULT_ICON = R.drawable.ic_story_handle;
    }

    public static class layout {
        public static final int view_story_board = R.layout.view_story_board;
    }

    public static class id {
        public static final int story_view = R.id.story_view;
        public static final int content_layout = R.id.content_layout;
    }

    public static class styleable {
        public static final int[] StoryBoard = R.styleable.StoryBoard;
        public static final int StoryBoard_ratio = R.styleable.StoryBoard_ratio;
    }
}
