package app.ui;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;

import java.util.List;

// Gson type token for a list of sticker categories
public class BuiltInCategoryToken extends TypeToken<List<StickerCategory>> {

    /**
     * Only stored. Gson takes the list type from the generic supertype, not from this field.
     */
    public final StickerFragment fragment;

    public BuiltInCategoryToken(StickerFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
