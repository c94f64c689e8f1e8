package app.data2;

/**
 * The built-in filters: display names and CGE effect configs, read in parallel by index (names is
 * at least as long as configs), and the prefix that turns a downloaded LUT file name (resolved in
 * getFilesDir() by the CGE image loader) into a config.
 */
public class FilterPresets {
    public static final String LUT_PREFIX = "@adjust lut ";

    public static final String[] names = {
            "Original",
            "Mono",
            "Bright",
            "Dark",
            "Contrast",
            "Vivid",
            "Fade",
            "Warm",
            "Cool",
            "Sharp",
            "Vignette",
    };

    /**
     * An empty config is no filter.
     */
    public static final String[] configs = {
            "",
            "@adjust saturation 0",
            "@adjust brightness 0.2",
            "@adjust brightness -0.2",
            "@adjust contrast 1.5",
            "@adjust saturation 1.6",
            "@adjust contrast 0.7 @adjust saturation 0.7",
            "@curve R(0, 0)(128, 150)(255, 255)B(0, 0)(128, 110)(255, 255)",
            "@curve R(0, 0)(128, 110)(255, 255)B(0, 0)(128, 150)(255, 255)",
            "@adjust sharpen 2",
            "@vignette 0.2 0.8",
    };
}
