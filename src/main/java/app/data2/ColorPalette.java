/*
 * Builds a fixed palette of hex colour strings, creating a new list on every call so callers can
 * change the returned list without affecting others.
 */
package app.data2;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {

    /**
     * Returns 66 entries in a fixed order: white first, then sixteen groups of four shades, each
     * group one hue, then black last. Callers that pick by position rely on this order: index 0 is
     * white and index 65 is black.
     */
    public static List<String> getColors() {
        List<String> colors = new ArrayList<>();
        // Each value is #RRGGBB with no alpha component, a form Color.parseColor accepts.
        colors.add("#FFFFFF");
        colors.add("#FF8A80");
        colors.add("#FF5252");
        colors.add("#FF1744");
        colors.add("#D50000");

        colors.add("#FF80AB");
        colors.add("#FF4081");
        colors.add("#F50057");
        colors.add("#C51162");

        colors.add("#EA80FC");
        colors.add("#E040FB");
        colors.add("#D500F9");
        colors.add("#AA00FF");

        colors.add("#B388FF");
        colors.add("#7C4DFF");
        colors.add("#651FFF");
        colors.add("#6200EA");

        colors.add("#8C9EFF");
        colors.add("#536DFE");
        colors.add("#3D5AFE");
        colors.add("#304FFE");

        colors.add("#82B1FF");
        colors.add("#448AFF");
        colors.add("#2979FF");
        colors.add("#2962FF");

        colors.add("#80D8FF");
        colors.add("#40C4FF");
        colors.add("#00B0FF");
        colors.add("#0091EA");

        colors.add("#84FFFF");
        colors.add("#18FFFF");
        colors.add("#00E5FF");
        colors.add("#00B8D4");

        colors.add("#A7FFEB");
        colors.add("#64FFDA");
        colors.add("#1DE9B6");
        colors.add("#00BFA5");

        colors.add("#B9F6CA");
        colors.add("#69F0AE");
        colors.add("#00E676");
        colors.add("#00C853");

        colors.add("#CCFF90");
        colors.add("#B2FF59");
        colors.add("#76FF03");
        colors.add("#64DD17");

        colors.add("#F4FF81");
        colors.add("#EEFF41");
        colors.add("#C6FF00");
        colors.add("#AEEA00");

        colors.add("#FFFF8D");
        colors.add("#FFFF00");
        colors.add("#FFEA00");
        colors.add("#FFD600");

        colors.add("#FFE57F");
        colors.add("#FFD740");
        colors.add("#FFC400");
        colors.add("#FFAB00");

        colors.add("#FFD180");
        colors.add("#FFAB40");
        colors.add("#FF9100");
        colors.add("#FF6D00");

        colors.add("#FF9E80");
        colors.add("#FF6E40");
        colors.add("#FF3D00");
        colors.add("#DD2C00");

        colors.add("#000000");

        return colors;
    }
}
