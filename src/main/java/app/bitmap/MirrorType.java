package app.bitmap;

/**
 * The mirror layouts, in the order the mirror list shows them: a list position is the ordinal.
 * M9 to M12 are drawn by MirrorView itself, the others by a MirrorFilter.
 */
public enum MirrorType {
    M1, M2, M3, M4, M5, M6, M7, M8, M9, M10, M11, M12, M13, M14, M15, M16, M17, M18, M19;

    /**
     * The label shown under the layout's thumbnail.
     */
    public String getName() {
        return name();
    }
}
