/*
 * Enumerates the editor's tool kinds, each with a fixed English label. The label is what
 * identifies a tool within this enum: matches compares labels, and getLocalizedLabel maps each
 * label to a string resource. A label changed in a constant must therefore also be changed in that
 * switch. allTypes lists every constant in declaration order, with UNKNOWN last.
 */
package app.editor;

import android.content.Context;

import com.solvenor.catcamera.R;

public enum ToolType {
    LAYOUT_TYPE("Layout"),
    RATIO_TYPE("Ratio"),
    BORDER_TYPE("Border"),
    CORNER_TYPE("Corner"),
    PHOTO_FRAME_TYPE("Photo Frames"),
    FILTER_TYPE("Filter"),
    BACKGROUND_TYPE("Background"),
    SHAPE_COLOR_TYPE("Shape Color"),
    STICKER_TYPE("Sticker"),
    MAN_STICKER_TYPE("Man Sticker"),
    WOMEN_STICKER_TYPE("Women Sticker"),
    TRANSPARENT_STICKER_TYPE("Transparent"),
    DRAW_TYPE("Draw"),
    TEXT_TYPE("Text"),
    TOOLS_TYPE("Tools"),
    EFFECT_TYPE("Effect"),
    BRUSH_TYPE("Brush"),
    OVERLAY_TYPE("Overlay"),
    TRANSFORM_TYPE("Transform"),
    ADD_MORE_TYPE("Add More"),
    /**
     * UNKNOWN has an empty label, so it matches no case in getLocalizedLabel and falls to the
     * default, which returns an empty string.
     */
    UNKNOWN("");

    public String label;

    ToolType(String label) {
        this.label = label;
    }

    /**
     * Builds a new array on every call, so a caller can change its copy without affecting other
     * callers. It holds the same constants in the same order as values().
     */
    public static ToolType[] allTypes() {
        return new ToolType[]{
                LAYOUT_TYPE,
                RATIO_TYPE,
                BORDER_TYPE,
                CORNER_TYPE,
                PHOTO_FRAME_TYPE,
                FILTER_TYPE,
                BACKGROUND_TYPE,
                SHAPE_COLOR_TYPE,
                STICKER_TYPE,
                MAN_STICKER_TYPE,
                WOMEN_STICKER_TYPE,
                TRANSPARENT_STICKER_TYPE,
                DRAW_TYPE,
                TEXT_TYPE,
                TOOLS_TYPE,
                EFFECT_TYPE,
                BRUSH_TYPE,
                OVERLAY_TYPE,
                TRANSFORM_TYPE,
                ADD_MORE_TYPE,
                UNKNOWN
        };
    }

    /**
     * Compares labels with equals rather than comparing identity. Because every label here is
     * different, the result agrees with ==. A null argument throws NullPointerException.
     */
    public boolean matches(ToolType another) {
        return this.label.equals(another.getLabel());
    }

    public String getLabel() {
        return label;
    }

    /**
     * A string switch compares with equals, so each case must match a label exactly, including
     * case and spaces. For example, PHOTO_FRAME_TYPE's label "Photo Frames" selects
     * R.string.photo_frames.
     */
    public String getLocalizedLabel(Context context) {
        switch (this.label) {
            case "Layout":
                return context.getResources().getString(R.string.layout);
            case "Ratio":
                return context.getResources().getString(R.string.ratio);
            case "Border":
                return context.getResources().getString(R.string.border);
            case "Corner":
                return context.getResources().getString(R.string.corner);
            case "Photo Frames":
                return context.getResources().getString(R.string.photo_frames);
            case "Filter":
                return context.getResources().getString(R.string.filter);
            case "Background":
                return context.getResources().getString(R.string.background);
            case "Shape Color":
                return context.getResources().getString(R.string.shape_color);
            case "Sticker":
                return context.getResources().getString(R.string.sticker);
            case "Man Sticker":
                return context.getResources().getString(R.string.man_sticker);
            case "Women Sticker":
                return context.getResources().getString(R.string.women_sticker);
            case "Transparent":
                return context.getResources().getString(R.string.transparent);
            case "Draw":
                return context.getResources().getString(R.string.draw);
            case "Text":
                return context.getResources().getString(R.string.text);
            case "Tools":
                return context.getResources().getString(R.string.tools);
            case "Effect":
                return context.getResources().getString(R.string.effect);
            case "Brush":
                return context.getResources().getString(R.string.brush);
            case "Overlay":
                return context.getResources().getString(R.string.overlay);
            case "Transform":
                return context.getResources().getString(R.string.transform);
            case "Add More":
                return context.getResources().getString(R.string.add_more);
            default:
                return "";
        }
    }

}
