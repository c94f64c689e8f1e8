/*
 * Gives named, typed access to the single PrefsManager store, with one key constant per stored
 * item. Each method fetches the PrefsManager singleton and forwards one key. All getters and
 * setters throw RuntimeException until PrefsManager.init has run, while the has-checks just report
 * false. Absent keys read back as the store's defaults: an empty string for the JSON entries,
 * false for the flags and 0 for the rate.
 */
package app.data2;

public class AppPreferences {
    public static final String BACKGROUND_JSON = "background_json";

    /**
     * RATED holds a boolean and RATE holds an int; AppHelper.rateApp writes -1 to RATE.
     */
    public static final String RATED = "rated";
    public static final String RATE = "rate";

    public static final String FILTER_JSON = "filter_json";

    public static final String FRAME_JSON = "frame_json";

    public static final String LOAD_LANGUAGE_KEY = "load_language_key";

    public static final String MAN_MAKE_UP_JSON = "man_make_up_json";

    public static final String OVERLAY_JSON = "overlay_json";

    public static final String STICKER_JSON = "sticker_json";

    public static final String WOMEN_MAKE_UP_JSON = "women_make_up_json";

    public static final String FRAME_MIRROR_JSON = "frame_mirror_json";

    public static final String MAIN_OPENED = "main_opened";

    /**
     * Checks whether or not an entry exists.
     * @return true if an entry exists
     */
    public static boolean hasBackgroundJson() {
        // Returns false instead of throwing when PrefsManager is not initialised, because contains
        // checks for a null store first.
        return PrefsManager.getInstance().contains(BACKGROUND_JSON);
    }

    public static boolean hasFilterJson() {
        return PrefsManager.getInstance().contains(FILTER_JSON);
    }

    public static boolean hasFrameJson() {
        return PrefsManager.getInstance().contains(FRAME_JSON);
    }

    public static boolean hasOverlayJson() {
        return PrefsManager.getInstance().contains(OVERLAY_JSON);
    }

    public static boolean hasStickerJson() {
        return PrefsManager.getInstance().contains(STICKER_JSON);
    }

    /**
     * Retrieves the stored value.
     * @return the stored value
     */
    public static String getBackgroundJson() {
        // Never returns null: an absent key yields an empty string, the String default in
        // PrefsManager.get.
        return PrefsManager.getInstance().get(BACKGROUND_JSON, String.class);
    }

    public static String getFilterJson() {
        return PrefsManager.getInstance().get(FILTER_JSON, String.class);
    }

    public static String getFrameJson() {
        return PrefsManager.getInstance().get(FRAME_JSON, String.class);
    }

    public static boolean isLoadLanguage() {
        return PrefsManager.getInstance().get(LOAD_LANGUAGE_KEY, Boolean.class);
    }

    public static String getManMakeUpJson() {
        return PrefsManager.getInstance().get(MAN_MAKE_UP_JSON, String.class);
    }

    public static String getOverlayJson() {
        return PrefsManager.getInstance().get(OVERLAY_JSON, String.class);
    }

    public static int getRate() {
        // Returns 0 when RATE has never been written.
        return PrefsManager.getInstance().get(RATE, Integer.class);
    }

    public static boolean isRated() {
        // Unboxes the Boolean from get, so an absent key reads as false.
        return PrefsManager.getInstance().get(RATED, Boolean.class);
    }

    public static String getStickerJson() {
        return PrefsManager.getInstance().get(STICKER_JSON, String.class);
    }

    public static String getWomenMakeUpJson() {
        return PrefsManager.getInstance().get(WOMEN_MAKE_UP_JSON, String.class);
    }

    /**
     * Inserts or updates the stored value.
     */
    public static void setBackgroundJson(String backgroundJson) {
        // Passing null stores nothing, because PrefsManager.put matches no type branch for null.
        // The editor then applies with no change, and any earlier value stays.
        PrefsManager.getInstance().put(BACKGROUND_JSON, backgroundJson);
    }

    public static void setFilterJson(String filterJson) {
        PrefsManager.getInstance().put(FILTER_JSON, filterJson);
    }

    public static void setFrameJson(String frameJson) {
        PrefsManager.getInstance().put(FRAME_JSON, frameJson);
    }

    public static void setManMakeUpJson(String manMakeUpJson) {
        PrefsManager.getInstance().put(MAN_MAKE_UP_JSON, manMakeUpJson);
    }

    public static void setOverlayJson(String overlayJson) {
        PrefsManager.getInstance().put(OVERLAY_JSON, overlayJson);
    }

    public static void setRate(int value) {
        // The int is boxed to Integer, so put takes its putInt branch, which matches the Integer
        // read in getRate.
        PrefsManager.getInstance().put(RATE, value);
    }

    public static void setRated(boolean value) {
        PrefsManager.getInstance().put(RATED, value);
    }

    public static void setStickerJson(String stickerJson) {
        PrefsManager.getInstance().put(STICKER_JSON, stickerJson);
    }

    public static void setWomenMakeUpJson(String womenMakeUpJson) {
        PrefsManager.getInstance().put(WOMEN_MAKE_UP_JSON, womenMakeUpJson);
    }

    public static void setLoadLanguage(boolean value) {
        PrefsManager.getInstance().put(LOAD_LANGUAGE_KEY, value);
    }

    /**
     * Records that the home screen has been opened.
     */
    public static void setMainOpened(boolean value) {
        PrefsManager.getInstance().put(MAIN_OPENED, value);
    }
}
