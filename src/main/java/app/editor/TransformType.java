package app.editor;

/**
 * The transform tools: TransformToolsView reports one of these per tap, and the photo editor crops,
 * flips or rotates its image by it.
 */
public enum TransformType {
    CROP,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    ROTATE
}
